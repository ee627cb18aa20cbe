/*
 * Request stores one task in the shared MutableState<Task?> and hide resets it to null, and
 * neither of them deletes anything.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.runtime.MutableState

import com.dordatro.homerepairtracker.data.Task

internal class RequestDeleteTaskAction(
    val task: Task,
    val showDeleteConfirm: MutableState<Task?>
) : Function0<Unit> {
    override operator fun invoke() {
        // A second request replaces the stored task, so only one task is held at a time.
        showDeleteConfirm.value = task
    }
}

internal class HideDeleteConfirmAction(
    val showDeleteConfirm: MutableState<Task?>
) : Function0<Unit> {
    override operator fun invoke() {
        showDeleteConfirm.value = null
    }
}
