/*
 * Robolectric tests of the reminder cycle. Saving a task with notify on sets an alarm; firing the
 * alarm posts a notification and reschedules; snoozing sets a separate alarm; boot sets alarms
 * again; completing a task cancels its alarm; and tapping the reminder opens the editor. Alarms
 * and notifications are checked through Robolectric's shadows of AlarmManager and
 * NotificationManager.
 */
package com.dordatro.homerepairtracker

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.dordatro.homerepairtracker.data.NotificationFrequency
import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.data.TaskStatus
import com.dordatro.homerepairtracker.notifications.NotificationScheduler
import com.dordatro.homerepairtracker.viewmodel.TaskViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderJobsTest {
    @get:Rule
    val rule = withFreshApplication(createEmptyComposeRule())

    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val scheduler get() = NotificationScheduler(app)

    /**
     * An alarm belongs to a task when its PendingIntent request code equals requestCodeFor for
     * that id and snooze flag. The result is null when there is no such alarm or more than one.
     */
    private fun alarmFor(taskId: String, isSnooze: Boolean = false) = alarms.scheduledAlarms.singleOrNull {
        shadowOf(it.operation).requestCode == NotificationScheduler.requestCodeFor(taskId, isSnooze)
    }

    /** A saved task with its reminder set, as the editor's Save leaves it. */
    private fun remindedTask(): Task {
        // Monthly at 7:15 with notify on, saved through the view model so the alarm is set by the
        // same path that Save uses.
        TaskViewModel(app).addTask("Service boiler", "Yearly check", null, TaskStatus.NOT_STARTED, true,
            NotificationFrequency.MONTHLY, 7, 15, "")
        eventually { alarms.scheduledAlarms.isNotEmpty() }
        return kotlinx.coroutines.runBlocking { app.repository.getTasksWithNotifications() }.single()
    }

    private fun fireReminder(task: Task): Notification {
        // fireAlarm sends the alarm's PendingIntent, which must post exactly one notification.
        alarms.fireAlarm(alarmFor(task.id)!!)
        eventually { notifications.allNotifications.isNotEmpty() }
        return notifications.allNotifications.single()
    }

    @Test
    fun savingWithNotifyOnSetsTheAlarmAtTheNextTime() {
        val task = remindedTask()
        assertEquals(scheduler.calculateNextTrigger(task), alarmFor(task.id)!!.triggerAtTime)
        // The same settings but COMPLETED, so the alarm count must stay at one.
        TaskViewModel(app).addTask("Replace filter", "", null, TaskStatus.COMPLETED, true,
            NotificationFrequency.MONTHLY, 7, 15, "")
        eventually { storedTitles().size == 2 }
        // The sleep and the looper idle give background work for the second task time to run
        // before the count is checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("a task saved as completed gets no reminder", 1, alarms.scheduledAlarms.size)
    }

    @Test
    fun reminderPostsTheNotificationAndSetsTheNextOccurrence() {
        val task = remindedTask()
        val notification = fireReminder(task)
        assertEquals("home_repair_channel", app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId)?.id)
        assertEquals("Reminder: Service boiler", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf("Snooze 15 min", "Snooze 30 min", "Snooze 1 hr"), notification.actions.map { it.title })
        // After firing, the task's alarm moves from the next trigger to the following one.
        eventually { alarmFor(task.id)?.triggerAtTime == scheduler.calculateFollowingTrigger(task) }
    }

    @Test
    fun snoozeDismissesAndRemindsThatManyMinutesLater() {
        val task = remindedTask()
        val before = System.currentTimeMillis()
        // actions[1] is "Snooze 30 min". Sending it must remove the notification and set an alarm
        // with the snooze request code.
        fireReminder(task).actions[1].actionIntent.send()
        eventually { notifications.allNotifications.isEmpty() }
        val snooze = alarmFor(task.id, isSnooze = true)!!
        // The trigger must lie between 30 minutes after the send began and 30 minutes after this
        // check.
        assertTrue(snooze.triggerAtTime in before + 30 * 60_000L..System.currentTimeMillis() + 30 * 60_000L)
    }

    @Test
    fun bootSetsAlarmsAgainForOpenTasksOnly() {
        val open = task("Check smoke alarm", notifyMe = true)
        val done = task("Replace filter", notifyMe = true, status = TaskStatus.COMPLETED)
        // One task is open with notify on, one is completed with notify on, and one has notify
        // off; only the first must get an alarm after boot.
        saved(open, done, task("Oil hinges"))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        eventually { alarms.scheduledAlarms.isNotEmpty() }
        // Gives any late alarms time to appear before the count of one is checked.
        Thread.sleep(200)
        assertEquals(1, alarms.scheduledAlarms.size)
        assertEquals(scheduler.calculateNextTrigger(open), alarmFor(open.id)!!.triggerAtTime)
    }

    @Test
    fun completingATaskCancelsItsAlarm() {
        val task = remindedTask()
        TaskViewModel(app).updateTask(task.copy(status = TaskStatus.COMPLETED))
        eventually { alarmFor(task.id) == null }
    }

    @Test
    fun tappingTheReminderOpensTheTaskInTheEditor() {
        val task = remindedTask()
        // The notification's content intent becomes MainActivity's start intent, so the task id it
        // carries must open the editor.
        val tap = shadowOf(fireReminder(task).contentIntent).savedIntent
        ActivityScenario.launch<MainActivity>(tap).use {
            rule.waitForText("Edit Task")
            rule.waitForText("Service boiler")
            // Clone appears only once the stored task has loaded, so this shows that the editor
            // found the task and is not a blank form.
            rule.onNodeWithText("Clone").assertExists()
        }
    }
}
