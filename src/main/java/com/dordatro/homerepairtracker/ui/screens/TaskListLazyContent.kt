/*
 * Emits one TaskItemCard per filtered task, each wired with callback objects that capture that
 * task. Edit forwards the task's id to onEditTask. Delete calls the view model directly.
 * Request-delete only stores the task in showDeleteConfirm. Scope and snackbarHostState are shared
 * by every row's delete callback.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.ui.components.TaskItemCard
import com.dordatro.homerepairtracker.viewmodel.TaskViewModel

import kotlinx.coroutines.CoroutineScope

// Content of the task list's LazyColumn: one card per filtered task.
internal class TaskListLazyContent(
    val filteredTasks: List<Task>,
    val onEditTask: (String) -> Unit,
    val viewModel: TaskViewModel,
    val scope: CoroutineScope,
    val snackbarHostState: SnackbarHostState,
    val showDeleteConfirm: MutableState<Task?>
) : Function1<LazyListScope, Unit> {
    override operator fun invoke(listScope: LazyListScope) {
        // Keying rows by task id keeps each row's state with its task when the list is filtered or
        // reordered, and ids must be unique because the lazy list throws on duplicate keys.
        listScope.items(
            items = filteredTasks,
            key = { it.id }
        ) { task ->
            TaskItemCard(
                task = task,
                onEdit = EditTaskAction(onEditTask, task),
                onDelete = DeleteTaskAction(viewModel, task, scope, snackbarHostState),
                onRequestDelete = RequestDeleteTaskAction(task, showDeleteConfirm)
            )
        }
    }
}

/**
 * Edit callback bound to one task, and it passes only the task's id, not the Task object.
 */
internal class EditTaskAction(
    val onEditTask: (String) -> Unit,
    val task: Task
) : Function0<Unit> {
    override operator fun invoke() {
        onEditTask(task.id)
    }
}
