/*
 * Key function that uses each task's id as its key.
 */
package com.dordatro.homerepairtracker.ui.screens

import com.dordatro.homerepairtracker.data.Task

private class TaskIdKey : (Task) -> String {
    override fun invoke(task: Task): String {
        return task.id
    }
}
