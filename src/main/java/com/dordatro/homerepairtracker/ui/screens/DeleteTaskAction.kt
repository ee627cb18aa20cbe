/*
 * Click handlers that delete one task through the view model and then announce it in a snackbar.
 * Each is a zero-argument function object, so it fits any () -> Unit callback. The confirm variant
 * also resets the shared MutableState<Task?> to null.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.viewmodel.TaskViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Deletes at once and leaves showDeleteConfirm as it is.
 */
internal class DeleteTaskAction(
    val viewModel: TaskViewModel,
    val task: Task,
    val scope: CoroutineScope,
    val snackbarHostState: SnackbarHostState
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.deleteTask(task = task)
        // The snackbar runs in a launched coroutine because showSnackbar suspends until the
        // message is dismissed, while invoke has to return at once.
        scope.launch {
            snackbarHostState.showSnackbar(message = "Task deleted")
        }
    }
}

// Confirm button of the delete dialog: deletes the task, closes the dialog and reports it.
internal class ConfirmDeleteTaskAction(
    val viewModel: TaskViewModel,
    val task: Task,
    val scope: CoroutineScope,
    val showDeleteConfirm: MutableState<Task?>,
    val snackbarHostState: SnackbarHostState
) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.deleteTask(task = task)
        showDeleteConfirm.value = null
        scope.launch {
            snackbarHostState.showSnackbar(message = "Task deleted")
        }
    }
}
