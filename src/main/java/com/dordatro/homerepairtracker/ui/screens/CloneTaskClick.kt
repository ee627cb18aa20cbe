/*
 * Click handler that clones the task through the view model, then announces it with a snackbar.
 */
package com.dordatro.homerepairtracker.ui.screens

import androidx.compose.material3.SnackbarHostState
import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.viewmodel.TaskViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CloneTaskClick(
    private val viewModel: TaskViewModel,
    private val task: Task,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        viewModel.cloneTask(task)
        // showSnackbar suspends, so it runs in its own coroutine and the click returns at once.
        scope.launch {
            snackbarHostState.showSnackbar("Task cloned")
        }
    }
}
