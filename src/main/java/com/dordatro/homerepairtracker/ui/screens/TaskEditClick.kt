/*
 * Click handler that passes its task's id, not the task itself, to the edit callback.
 */
package com.dordatro.homerepairtracker.ui.screens

import com.dordatro.homerepairtracker.data.Task

private class TaskEditClick(
    private val onEditTask: (String) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        onEditTask(task.id)
    }
}
