/*
 * Handles a snooze action tapped on a reminder: it dismisses the shown notification and asks
 * NotificationScheduler for one more alarm after the chosen delay, leaving the task's regular
 * alarm untouched.
 */
package com.dordatro.homerepairtracker.notifications

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Handles "Snooze" action tapped from a notification. Dismisses the notification then re-fires. */
class SnoozeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_SNOOZE) return

        val taskId      = intent.getStringExtra(NotificationScheduler.EXTRA_TASK_ID) ?: return
        val taskTitle   = intent.getStringExtra(NotificationScheduler.EXTRA_TASK_TITLE) ?: "Home Repair Task"
        val taskDesc    = intent.getStringExtra(NotificationScheduler.EXTRA_TASK_DESC) ?: ""
        // 15 minutes is used if the minutes extra is missing.
        val snoozeMins  = intent.getIntExtra(NotificationScheduler.EXTRA_SNOOZE_MINUTES, 15)

        // Dismiss the original notification
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // NotificationReceiver posted the notification under taskId.hashCode(), so cancelling that
        // id removes it.
        nm.cancel(taskId.hashCode())

        // Schedule the snoozed alarm
        NotificationScheduler(context).scheduleSnooze(taskId, taskTitle, taskDesc, snoozeMins)
    }

    companion object {
        const val ACTION_SNOOZE = "com.dordatro.homerepairtracker.ACTION_SNOOZE"
    }
}
