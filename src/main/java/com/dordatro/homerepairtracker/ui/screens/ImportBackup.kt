/*
 * Restores tasks from a chosen backup file. It reads the text from the Uri and parses it as JSON.
 * Only when both steps succeed does it replace every task in the view model, and it reports the
 * outcome in a snackbar.
 */
package com.dordatro.homerepairtracker.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState

import com.dordatro.homerepairtracker.utils.BackupUtils
import com.dordatro.homerepairtracker.viewmodel.TaskViewModel

internal suspend fun importBackup(
    context: Context,
    uri: Uri,
    viewModel: TaskViewModel,
    snackbarHostState: SnackbarHostState
) {
    val content = BackupUtils.readFromUri(context = context, uri = uri)
    if (content != null) {
        val tasks = BackupUtils.importFromJson(content)
        if (tasks != null) {
            // This is the only view model call, so an unreadable or invalid file leaves the
            // current tasks alone, but an empty parsed list is still applied.
            viewModel.replaceAllTasks(tasks = tasks)
            // For example, a file with three tasks shows "Restored 3 tasks".
            snackbarHostState.showSnackbar(message = "Restored ${tasks.size} tasks")
        } else {
            snackbarHostState.showSnackbar(message = "Invalid backup file")
        }
    } else {
        snackbarHostState.showSnackbar(message = "Could not read file")
    }
}
