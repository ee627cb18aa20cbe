/*
 * Callback that closes the menu, then starts the import launcher with a list of MIME types. The
 * list admits files typed as JSON or as any text type.
 */
package com.dordatro.homerepairtracker.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class ImportBackupAction(
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        importLauncher.launch(arrayOf("application/json", "text/*"))
    }
}
