/*
 * Shows either the task list or the task editor inside one Compose tree. A single saved string
 * state picks between them, and an id carried by the launching intent opens straight into that
 * task's editor.
 */
package com.dordatro.homerepairtracker

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.dordatro.homerepairtracker.notifications.NotificationScheduler
import com.dordatro.homerepairtracker.ui.screens.TaskEditScreen
import com.dordatro.homerepairtracker.ui.screens.TaskListScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A tapped reminder carries its task's id: that task opens in the editor.
        val reminderTaskId = intent.getStringExtra(NotificationScheduler.EXTRA_TASK_ID)
        setContent {
            // rememberSaveable uses reminderTaskId only when it has no saved value, so after the
            // activity is recreated the screen the user had open wins over the intent's id.
            MaterialTheme {
                // null shows the task list, "" the editor for a new task, any other value that task's editor.
                var editing by rememberSaveable { mutableStateOf(reminderTaskId) }
                when (val taskId = editing) {
                    // Both list callbacks only change editing: an id opens that task and the empty
                    // string opens a blank editor. The editor's onBack sets it back to null.
                    null -> TaskListScreen(onEditTask = { editing = it }, onAddTask = { editing = "" })
                    else -> TaskEditScreen(taskId = taskId.ifEmpty { null }, onBack = { editing = null })
                }
            }
        }
    }
}
