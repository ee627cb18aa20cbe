/*
 * Serializes the given tasks to JSON, writes the text to the chosen Uri and reports success or
 * failure in a snackbar.
 */
package com.dordatro.homerepairtracker.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState

import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.utils.BackupUtils

internal suspend fun exportBackup(
    context: Context,
    uri: Uri,
    snackbarHostState: SnackbarHostState,
    allTasks: List<Task>
) {
    val content = BackupUtils.exportToJson(tasks = allTasks)
    val result = BackupUtils.writeToUri(context = context, uri = uri, content = content)
    // Only the boolean result of the write picks the message, and an empty task list is not
    // rejected here.
    snackbarHostState.showSnackbar(
        message = if (result) "Backup saved successfully" else "Failed to save backup"
    )
}
