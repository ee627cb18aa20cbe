/*
 * Arms and cancels the AlarmManager alarms that deliver reminder broadcasts to
 * NotificationReceiver, and computes when they fire. Each task has two alarm slots told apart by
 * requestCodeFor. The regular slot is set by scheduleNotification at the next daily time from
 * calculateNextTrigger, and the snooze slot by scheduleSnooze a given number of minutes ahead.
 * NotificationReceiver reuses calculateFollowingTrigger and the regular slot to move a recurring
 * reminder forward, and cancelNotification clears both slots. Every alarm goes through
 * setExactAlarm, which falls back to an inexact alarm when exact ones are refused.
 */
package com.dordatro.homerepairtracker.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dordatro.homerepairtracker.data.NotificationFrequency
import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.data.TaskStatus
import java.util.Calendar

/**
 * Schedules exact alarms for task reminders.
 * Uses [AlarmManager.setExactAndAllowWhileIdle], falling back to an inexact alarm.
 */
class NotificationScheduler(private val context: Context) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Schedule a one-shot alarm for the next occurrence of this task notification.
     */
    fun scheduleNotification(task: Task) {
        // Tasks without notifyMe, and completed or cancelled tasks, get no alarm.
        if (!task.notifyMe || task.status == TaskStatus.COMPLETED || task.status == TaskStatus.CANCELLED) return

        // NotificationReceiver reads these extras back to build the notification without loading
        // the task, and passes them on to the snooze actions.
        val intent = Intent(context, NotificationReceiver::class.java).apply {
            action = ACTION_NOTIFY
            putExtra(EXTRA_TASK_ID,     task.id)
            putExtra(EXTRA_TASK_TITLE,  task.title)
            putExtra(EXTRA_TASK_DESC,   task.description)
            putExtra(EXTRA_IS_SNOOZE,   false)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCodeFor(task.id, false),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The first alarm always falls on the next occurrence of the time of day, whatever the
        // frequency; the frequency matters only when NotificationReceiver computes the following
        // trigger.
        val triggerTime = calculateNextTrigger(task)
        setExactAlarm(triggerTime, pendingIntent)
    }

    /**
     * Schedule a single snoozed reminder [delayMinutes] from now.
     * Does NOT re-schedule the regular cycle.
     */
    fun scheduleSnooze(taskId: String, title: String, description: String, delayMinutes: Int) {
        val intent = Intent(context, NotificationReceiver::class.java).apply {
            action = ACTION_NOTIFY
            putExtra(EXTRA_TASK_ID,    taskId)
            putExtra(EXTRA_TASK_TITLE, title)
            putExtra(EXTRA_TASK_DESC,  description)
            putExtra(EXTRA_IS_SNOOZE,  true)
        }
        // The snooze request code differs from the regular one, so a snooze alarm sits beside the
        // regular alarm instead of replacing it.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCodeFor(taskId, true),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The 60_000L literal makes the product a Long; 15 minutes adds 900000 ms to the current
        // time.
        val triggerTime = System.currentTimeMillis() + delayMinutes * 60_000L
        setExactAlarm(triggerTime, pendingIntent)
    }

    fun cancelNotification(taskId: String) {
        // The cancel intent carries only the action, which suffices because PendingIntent matching
        // ignores extras; trying both request codes removes the regular and the snooze alarm.
        listOf(false, true).forEach { isSnooze ->
            val intent = Intent(context, NotificationReceiver::class.java).apply {
                action = ACTION_NOTIFY
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCodeFor(taskId, isSnooze),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(pendingIntent)
        }
    }

    private fun setExactAlarm(triggerTime: Long, pendingIntent: PendingIntent) {
        try {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                pendingIntent
            )
        } catch (e: SecurityException) {
            // The exact call throws SecurityException when the app may not set exact alarms, so
            // the same trigger is set as an inexact alarm the system may deliver later.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
        }
    }

    /** Determine the next notification time from notificationHour/Minute. */
    fun calculateNextTrigger(task: Task): Long {
        // Hour and minute are clamped, so 25 becomes 23; with 09:00 set and the clock at 14:30,
        // today's 09:00 has passed and the result is 09:00 tomorrow, and a time equal to now also
        // moves a day.
        val now = Calendar.getInstance()
        val cal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, task.notificationHour.coerceIn(0, 23))
            set(Calendar.MINUTE,      task.notificationMinute.coerceIn(0, 59))
            set(Calendar.SECOND,      0)
            set(Calendar.MILLISECOND, 0)
        }
        // If today's time has already passed, move to tomorrow.
        if (cal.timeInMillis <= now.timeInMillis) cal.add(Calendar.DAY_OF_YEAR, 1)
        return cal.timeInMillis
    }

    /** Compute the trigger for the NEXT occurrence after [task]'s notification frequency. */
    fun calculateFollowingTrigger(task: Task): Long {
        // The start is today at the configured time plus one period, so a daily 09:00 reminder
        // firing today yields 09:00 tomorrow; monthly from 31 January lands on the last day of
        // February.
        val cal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, task.notificationHour.coerceIn(0, 23))
            set(Calendar.MINUTE,      task.notificationMinute.coerceIn(0, 59))
            set(Calendar.SECOND,      0)
            set(Calendar.MILLISECOND, 0)
            when (task.notificationFrequency) {
                NotificationFrequency.DAILY     -> add(Calendar.DAY_OF_YEAR, 1)
                NotificationFrequency.WEEKLY    -> add(Calendar.WEEK_OF_YEAR, 1)
                NotificationFrequency.MONTHLY   -> add(Calendar.MONTH, 1)
                NotificationFrequency.QUARTERLY -> add(Calendar.MONTH, 3)
                NotificationFrequency.YEARLY    -> add(Calendar.YEAR, 1)
                else -> {}
            }
        }
        // If still in the past (e.g. device was off), keep advancing
        val now = System.currentTimeMillis()
        // After a long gap one period may still be in the past, so whole periods are added until
        // the time is after now.
        while (cal.timeInMillis <= now) {
            when (task.notificationFrequency) {
                NotificationFrequency.DAILY     -> cal.add(Calendar.DAY_OF_YEAR, 1)
                NotificationFrequency.WEEKLY    -> cal.add(Calendar.WEEK_OF_YEAR, 1)
                NotificationFrequency.MONTHLY   -> cal.add(Calendar.MONTH, 1)
                NotificationFrequency.QUARTERLY -> cal.add(Calendar.MONTH, 3)
                NotificationFrequency.YEARLY    -> cal.add(Calendar.YEAR, 1)
                else -> {}
            }
        }
        return cal.timeInMillis
    }

    companion object {
        const val ACTION_NOTIFY        = "com.dordatro.homerepairtracker.ACTION_NOTIFY"
        const val EXTRA_TASK_ID        = "task_id"
        const val EXTRA_TASK_TITLE     = "task_title"
        const val EXTRA_TASK_DESC      = "task_desc"
        const val EXTRA_IS_SNOOZE      = "is_snooze"
        const val EXTRA_SNOOZE_MINUTES = "snooze_minutes"

        /**
         * Masking the sign bit keeps the base non-negative, and the snooze code is base plus one,
         * so a task's two slots never share a code.
         */
        fun requestCodeFor(taskId: String, isSnooze: Boolean): Int {
            val base = taskId.hashCode() and 0x7FFFFFFF
            return if (isSnooze) base + 1 else base
        }
    }
}
