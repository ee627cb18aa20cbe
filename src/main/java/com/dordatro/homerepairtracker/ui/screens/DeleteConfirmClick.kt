/*
 * Click handler that writes its task into the given nullable state, replacing any task already
 * there.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.runtime.MutableState
import com.dordatro.homerepairtracker.data.Task

private class DeleteConfirmClick(
    private val task: Task,
    private val showDeleteConfirm: MutableState<Task?>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = task
    }
}
