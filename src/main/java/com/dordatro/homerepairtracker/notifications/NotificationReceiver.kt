/*
 * Turns a reminder alarm broadcast into a visible notification and, for regular alarms that are
 * not snoozes, arms the next alarm in the task's cycle. onReceive reads the task id, title and
 * description from the extras NotificationScheduler put on the alarm intent. It builds a
 * notification that opens MainActivity when tapped and carries three snooze actions from
 * snoozePending, then posts it under an id derived from the task id. It then reloads the task on a
 * background coroutine and, if it still wants reminders and is neither completed nor cancelled,
 * sets a new alarm at the time from calculateFollowingTrigger.
 */
package com.dordatro.homerepairtracker.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dordatro.homerepairtracker.HomeRepairApp
import com.dordatro.homerepairtracker.MainActivity
import com.dordatro.homerepairtracker.data.TaskStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives the AlarmManager broadcast and shows the notification,
 * then schedules the next occurrence (recurring reminders).
 */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != NotificationScheduler.ACTION_NOTIFY) return

        // Without a task id there is nothing to show or reschedule, so the broadcast is dropped; a
        // missing title or description falls back to defaults instead.
        val taskId    = intent.getStringExtra(NotificationScheduler.EXTRA_TASK_ID) ?: return
        val taskTitle = intent.getStringExtra(NotificationScheduler.EXTRA_TASK_TITLE) ?: "Home Repair Task"
        val taskDesc  = intent.getStringExtra(NotificationScheduler.EXTRA_TASK_DESC) ?: ""
        val isSnooze  = intent.getBooleanExtra(NotificationScheduler.EXTRA_IS_SNOOZE, false)

        val tapIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK
            // makes the tap open a fresh MainActivity task carrying the task id.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra(NotificationScheduler.EXTRA_TASK_ID, taskId)
        }
        val tapPending = PendingIntent.getActivity(
            context, taskId.hashCode(), tapIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, "home_repair_channel")
            .setSmallIcon(android.R.drawable.ic_menu_edit)
            .setContentTitle("Reminder: $taskTitle")
            .setContentText(taskDesc.ifBlank { "You have a pending home repair task." })
            .setStyle(NotificationCompat.BigTextStyle().bigText(
                taskDesc.ifBlank { "You have a pending home repair task." }))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(tapPending)
            .setAutoCancel(true)
            .addAction(0, "Snooze 15 min", snoozePending(context, taskId, taskTitle, taskDesc, 15))
            .addAction(0, "Snooze 30 min", snoozePending(context, taskId, taskTitle, taskDesc, 30))
            .addAction(0, "Snooze 1 hr",   snoozePending(context, taskId, taskTitle, taskDesc, 60))
            .build()

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is the task id's hash, the same value SnoozeReceiver cancels, so a snooze tap
        // dismisses this notification and a later reminder for the same task replaces it instead
        // of stacking.
        nm.notify(taskId.hashCode(), notification)

        // Reschedule next occurrence (not for snoozes)
        if (!isSnooze) {
            val app   = context.applicationContext as? HomeRepairApp ?: return
            CoroutineScope(Dispatchers.IO).launch {
                // The task is read again from the repository instead of relying on the extras, so
                // a task completed, cancelled or switched off since the alarm was set gets no
                // further alarm.
                val task = app.repository.getTaskById(taskId) ?: return@launch
                if (task.notifyMe &&
                    task.status != TaskStatus.COMPLETED &&
                    task.status != TaskStatus.CANCELLED) {
                    val nextTrigger = NotificationScheduler(context).calculateFollowingTrigger(task)
                    val alarmIntent = Intent(context, NotificationReceiver::class.java).apply {
                        action = NotificationScheduler.ACTION_NOTIFY
                        putExtra(NotificationScheduler.EXTRA_TASK_ID, task.id)
                        putExtra(NotificationScheduler.EXTRA_TASK_TITLE, task.title)
                        putExtra(NotificationScheduler.EXTRA_TASK_DESC, task.description)
                        putExtra(NotificationScheduler.EXTRA_IS_SNOOZE, false)
                    }
                    // This uses the same request code as scheduleNotification, so it is the same
                    // regular alarm slot: FLAG_UPDATE_CURRENT replaces it and cancelNotification
                    // can still cancel it.
                    val pi = PendingIntent.getBroadcast(
                        context,
                        NotificationScheduler.requestCodeFor(task.id, false),
                        alarmIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    try {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTrigger, pi)
                    } catch (e: SecurityException) {
                        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTrigger, pi)
                    }
                }
            }
        }
    }

    private fun snoozePending(
        context: Context,
        taskId: String,
        title: String,
        desc: String,
        minutes: Int
    ): PendingIntent {
        val snoozeIntent = Intent(context, SnoozeReceiver::class.java).apply {
            action = SnoozeReceiver.ACTION_SNOOZE
            putExtra(NotificationScheduler.EXTRA_TASK_ID, taskId)
            putExtra(NotificationScheduler.EXTRA_TASK_TITLE, title)
            putExtra(NotificationScheduler.EXTRA_TASK_DESC, desc)
            putExtra(NotificationScheduler.EXTRA_SNOOZE_MINUTES, minutes)
        }
        // Intents that differ only in extras match one PendingIntent, so adding the minutes keeps
        // the three snooze actions apart; with one shared code all three would carry the last
        // duration.
        return PendingIntent.getBroadcast(
            context,
            taskId.hashCode() + minutes, // unique request code per snooze duration
            snoozeIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
