/*
 * Callback that closes the menu, then starts the export launcher with a backup file name from
 * BackupUtils. The name is generated fresh on each call and passed as the launcher's String input.
 */
package com.dordatro.homerepairtracker.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.dordatro.homerepairtracker.utils.BackupUtils

internal class ExportBackupAction(
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        exportLauncher.launch(BackupUtils.generateBackupFileName())
    }
}
