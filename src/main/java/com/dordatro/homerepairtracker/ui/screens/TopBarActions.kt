/*
 * Builds the top bar's action buttons: a search button, a menu button, and a dropdown of backup,
 * PDF, tip jar and about entries. Each click is a small action object made by a private helper
 * from the states, launchers, scope and context passed in, so the composable only wires them up.
 * The menu's visibility lives in showMenu, which the menu button's action, the dismiss request and
 * every entry's action all receive. Labels and icons come from one-line helpers at the end.
 */
package com.dordatro.homerepairtracker.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import com.dordatro.homerepairtracker.data.Task
import kotlinx.coroutines.CoroutineScope

/**
 * An extension on RowScope, so the buttons lay out in the caller's row, such as a top app bar's
 * actions slot.
 */
@Composable
internal fun RowScope.TopBarActions(
    showSearch: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    showMenu: MutableState<Boolean>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    scope: CoroutineScope,
    context: Context,
    snackbarHostState: SnackbarHostState,
    tasks: State<List<Task>>,
    showAbout: MutableState<Boolean>,
) {
    // remember has no keys here, so the action keeps the states it captured on first composition;
    // passing new state objects later won't reach it.
    IconButton(
        onClick = remember { searchToggle(showSearch, searchQuery) },
        content = icon(searchIcon())
    )
    IconButton(
        onClick = remember { menuOpen(showMenu) },
        content = icon(menuIcon())
    )
    // expanded reads showMenu.value, so the menu opens or closes on recomposition whenever that
    // state changes.
    DropdownMenu(
        expanded = showMenu.value,
        onDismissRequest = remember { menuDismiss(showMenu) }
    ) {
        // Not remembered, so a new action is built on every recomposition with the current
        // launcher and state.
        DropdownMenuItem(
            text = text(exportMenuText()),
            onClick = exportClick(exportLauncher, showMenu)
        )
        DropdownMenuItem(
            text = text(importMenuText()),
            onClick = importClick(importLauncher, showMenu)
        )
        // tasks goes in as a State rather than its value, so the list isn't read here while the
        // menu is built.
        DropdownMenuItem(
            text = text(sharePdfMenuText()),
            onClick = sharePdfClick(scope, showMenu, context, snackbarHostState, tasks)
        )
        // Splits the data items above from the tip jar and about.
        HorizontalDivider()
        DropdownMenuItem(
            text = text(tipJarMenuText()),
            onClick = tipJarClick(context, showMenu)
        )
        // Remembered like the top buttons, so it keeps the first showMenu and showAbout it was
        // given.
        DropdownMenuItem(
            text = text(aboutMenuText()),
            onClick = remember { aboutClick(showMenu, showAbout) }
        )
    }
}

// Each click helper hands on the action of the same arguments.
private fun searchToggle(showSearch: MutableState<Boolean>, searchQuery: MutableState<String>): () -> Unit =
    SearchToggleAction(showSearch, searchQuery)

private fun menuOpen(showMenu: MutableState<Boolean>): () -> Unit = OpenMenuAction(showMenu)

private fun menuDismiss(showMenu: MutableState<Boolean>): () -> Unit = CloseMenuAction(showMenu)

private fun exportClick(
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    showMenu: MutableState<Boolean>,
): () -> Unit = ExportBackupAction(exportLauncher, showMenu)

private fun importClick(
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    showMenu: MutableState<Boolean>,
): () -> Unit = ImportBackupAction(importLauncher, showMenu)

private fun sharePdfClick(
    scope: CoroutineScope,
    showMenu: MutableState<Boolean>,
    context: Context,
    snackbarHostState: SnackbarHostState,
    tasks: State<List<Task>>,
): () -> Unit = SharePdfAction(scope, showMenu, context, snackbarHostState, tasks)

private fun tipJarClick(context: Context, showMenu: MutableState<Boolean>): () -> Unit =
    TipJarAction(context, showMenu)

private fun aboutClick(showMenu: MutableState<Boolean>, showAbout: MutableState<Boolean>): () -> Unit =
    AboutAction(showMenu, showAbout)

// The icon's name without its theme ("Filled.Search" -> "Search") is its content description.
private fun icon(imageVector: ImageVector): @Composable () -> Unit =
    { Icon(imageVector, contentDescription = imageVector.name.substringAfter('.')) }

/**
 * Wraps a fixed label as composable content for slots such as DropdownMenuItem's text.
 */
private fun text(label: String): @Composable () -> Unit = { Text(label) }

/**
 * Icons.Default is the Filled set, which is why icon() strips a theme prefix from the vector's
 * name.
 */
private fun searchIcon(): ImageVector = Icons.Default.Search

private fun menuIcon(): ImageVector = Icons.Default.Menu

/**
 * Menu labels are plain strings rather than string resources, so they are not localized.
 */
private fun exportMenuText() = "Export Backup"

private fun importMenuText() = "Import Backup"

private fun sharePdfMenuText() = "Share / Print PDF"

private fun tipJarMenuText() = "Tip Jar"

private fun aboutMenuText() = "About"
