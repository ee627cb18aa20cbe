/*
 * Mediates between the UI and the app-wide repository, keeping scheduled notifications in step
 * with the stored tasks. Every write runs in a coroutine on viewModelScope, changing the
 * repository first and then scheduling or cancelling by task id. Reads come through the tasks
 * StateFlow or the suspending lookup by id.
 */
package com.dordatro.homerepairtracker.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dordatro.homerepairtracker.HomeRepairApp
import com.dordatro.homerepairtracker.data.NotificationFrequency
import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.data.TaskStatus
import com.dordatro.homerepairtracker.notifications.NotificationScheduler
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class TaskViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The Application must be a HomeRepairApp, or this cast throws a ClassCastException when the
     * view model is built.
     */
    private val repository = (application as HomeRepairApp).repository
    private val scheduler = NotificationScheduler(application)

    /**
     * Emits an empty list until the repository's first value arrives. It keeps collecting upstream
     * for 5000 ms after the last subscriber leaves, so a brief gap such as a configuration change
     * does not restart the query.
     */
    val tasks: StateFlow<List<Task>> = repository.allTasks
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    fun addTask(
        title: String,
        description: String,
        completionDate: Long?,
        status: TaskStatus,
        notifyMe: Boolean,
        frequency: NotificationFrequency,
        notificationHour: Int,
        notificationMinute: Int,
        notes: String
    ) {
        viewModelScope.launch {
            val task = Task(
                id = UUID.randomUUID().toString(),
                title = title.trim(),
                description = description.trim(),
                completionDate = completionDate,
                status = status,
                notifyMe = notifyMe,
                notificationFrequency = frequency,
                notificationHour = notificationHour.coerceIn(0, 23),
                notificationMinute = notificationMinute.coerceIn(0, 59),
                notes = notes.trim(),
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            repository.insertTask(task)
            // Scheduling here depends only on notifyMe, whatever status was passed in.
            if (notifyMe) {
                scheduler.scheduleNotification(task)
            }
        }
    }

    fun updateTask(task: Task) {
        viewModelScope.launch {
            val updated = task.copy(updatedAt = System.currentTimeMillis())
            repository.updateTask(updated)
            // Completed or cancelled tasks lose their notification even when notifyMe stays true.
            // For example, notifyMe true with status COMPLETED takes the cancel branch.
            if (updated.notifyMe && updated.status != TaskStatus.COMPLETED && updated.status != TaskStatus.CANCELLED) {
                scheduler.scheduleNotification(updated)
            } else {
                scheduler.cancelNotification(updated.id)
            }
        }
    }

    fun deleteTask(task: Task) {
        viewModelScope.launch {
            repository.deleteTask(task)
            scheduler.cancelNotification(task.id)
        }
    }

    fun cloneTask(task: Task) {
        viewModelScope.launch {
            // All other fields, including the notification settings, are copied from the source
            // task. Only the id, title, status and timestamps change.
            val cloned = task.copy(
                id = UUID.randomUUID().toString(),
                title = "${task.title} (Copy)",
                status = TaskStatus.NOT_STARTED,
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            repository.insertTask(cloned)
            if (cloned.notifyMe) {
                scheduler.scheduleNotification(cloned)
            }
        }
    }

    suspend fun getTaskById(id: String): Task? = repository.getTaskById(id)

    fun replaceAllTasks(tasks: List<Task>) {
        viewModelScope.launch {
            // Cancel all existing notifications
            repository.getTasksWithNotifications().forEach { scheduler.cancelNotification(it.id) }
            // The cancel pass above must run before this delete, because it finds the ids to
            // cancel by querying the stored tasks.
            repository.deleteAllTasks()
            repository.insertTasks(tasks)
            // Imported tasks keep their own ids and timestamps. Each one with notifyMe set is
            // scheduled, whatever its status.
            tasks.filter { it.notifyMe }.forEach { scheduler.scheduleNotification(it) }
        }
    }
}
