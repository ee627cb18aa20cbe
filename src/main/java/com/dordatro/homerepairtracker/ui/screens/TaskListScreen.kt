/*
 * Lists the stored tasks with a search filter, an add button, top-bar actions and dialogs for
 * delete confirmation and About. Several small MutableState objects are created here and handed to
 * action classes and content builders that change them, and the dialogs at the end are shown
 * purely from that state. Backups go through system document pickers, whose results start
 * exportBackup or importBackup in this screen's coroutine scope.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordatro.homerepairtracker.R
import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.viewmodel.TaskViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskListScreen(
    onEditTask: (String) -> Unit,
    onAddTask: () -> Unit,
    viewModel: TaskViewModel = viewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Collected as a State object so that TopBarActions and the export callback read the latest
    // list when they run.
    val tasks = viewModel.tasks.collectAsState()
    val showSearch = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val showMenu = remember { mutableStateOf(false) }
    val showAbout = remember { mutableStateOf(false) }
    // Holds the task waiting for confirmation; null means no dialog.
    val showDeleteConfirm = remember { mutableStateOf<Task?>(null) }
    // The picker returns null when the user cancels, and then nothing is exported. The export uses
    // tasks.value, the full list rather than the search result.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch { exportBackup(context, uri, snackbarHostState, tasks.value) }
    }
    // A null uri means the picker was cancelled; otherwise importBackup runs in the screen's
    // scope.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importBackup(context, uri, viewModel, snackbarHostState) }
    }
    // A case-insensitive substring match over title, description and notes, so "ROOF" matches the
    // title "Fix roof". An empty query keeps every task, because every string contains "".
    val filteredTasks = tasks.value.filter { task ->
        listOf(task.title, task.description, task.notes).any { it.contains(searchQuery.value, ignoreCase = true) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                // Called, not passed: the Compose compiler does not turn a class's @Composable invoke into the
                // slot's function type.
                title = { TaskListTitleContent(showSearch, searchQuery)() },
                actions = {
                    TopBarActions(
                        showSearch, searchQuery, showMenu, exportLauncher, importLauncher,
                        scope, context, snackbarHostState, tasks, showAbout
                    )
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddTask) { Icon(Icons.Default.Add, contentDescription = "Add task") }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            content = TaskListLazyContent(filteredTasks, onEditTask, viewModel, scope, snackbarHostState, showDeleteConfirm)
        )
    }

    // Dismissing and Cancel both go through HideDeleteConfirmAction; the dialog shows the task
    // held in showDeleteConfirm.
    showDeleteConfirm.value?.let { task ->
        AlertDialog(
            onDismissRequest = HideDeleteConfirmAction(showDeleteConfirm),
            title = { Text("Delete task?") },
            text = { Text("\"${task.title}\" will be deleted.") },
            confirmButton = {
                TextButton(onClick = ConfirmDeleteTaskAction(viewModel, task, scope, showDeleteConfirm, snackbarHostState)) {
                    Text("Delete")
                }
            },
            dismissButton = { TextButton(onClick = HideDeleteConfirmAction(showDeleteConfirm)) { Text("Cancel") } }
        )
    }

    // Shown while showAbout is true; both ways of closing it go through HideAboutAction.
    if (showAbout.value) {
        AlertDialog(
            onDismissRequest = HideAboutAction(showAbout),
            title = { Text(stringResource(R.string.app_name)) },
            text = { Text("Keeps track of home repair tasks, their status and their reminders.") },
            confirmButton = { TextButton(onClick = HideAboutAction(showAbout)) { Text("OK") } }
        )
    }
}
