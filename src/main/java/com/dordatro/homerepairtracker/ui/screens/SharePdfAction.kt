/*
 * Closes the menu, then in a coroutine builds a PDF of the current task list. On success it offers
 * the PDF to other apps through a share chooser; if building fails it shows a snackbar.
 */
package com.dordatro.homerepairtracker.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.utils.PdfUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SharePdfAction(
    private val scope: CoroutineScope,
    private val showMenu: MutableState<Boolean>,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val tasks: State<List<Task>>,
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        // showSnackbar is a suspend function, so the share and failure paths both run inside this
        // coroutine.
        scope.launch {
            // tasks.value is read when the coroutine runs, so the PDF holds the list as it is at
            // that moment; a null file is the failure case.
            val file = PdfUtils.createTaskListPdf(context, tasks.value)
            if (file != null) {
                // The authority string must match a configured FileProvider, or getUriForFile
                // throws IllegalArgumentException.
                val fileUri: Uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )

                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/pdf"
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    // This flag lets the receiving app read the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                context.startActivity(Intent.createChooser(shareIntent, "Share / Print PDF"))
            } else {
                snackbarHostState.showSnackbar("Failed to create PDF")
            }
        }
    }
}
