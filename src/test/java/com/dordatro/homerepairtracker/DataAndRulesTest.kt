/*
 * Robolectric tests of the data rules: saving through TaskViewModel, the repository's reminder
 * query, backup round trips and failures, and the trigger times from NotificationScheduler. The
 * tests run against the application's real database and scheduler code.
 */
package com.dordatro.homerepairtracker

import android.net.Uri
import com.dordatro.homerepairtracker.data.NotificationFrequency
import com.dordatro.homerepairtracker.data.TaskRepository
import com.dordatro.homerepairtracker.data.TaskStatus
import com.dordatro.homerepairtracker.notifications.NotificationScheduler
import com.dordatro.homerepairtracker.utils.BackupUtils
import com.dordatro.homerepairtracker.viewmodel.TaskViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DataAndRulesTest {

    @Test
    fun taskAddedThroughTheViewModelIsInTheDatabase() {
        // The padded title, hour 30 and minute -5 are given on purpose: the assertions below
        // expect a trimmed title, hour 23 and minute 0.
        TaskViewModel(app).addTask("  Fix fence ", "Two boards", 1_700_000_000_000, TaskStatus.WAITING, false,
            NotificationFrequency.YEARLY, 30, -5, "Buy nails")
        eventually { storedTitles().isNotEmpty() }
        // A second TaskRepository reads the same database file; first() takes the read that
        // collecting the counter's current value starts.
        val stored = runBlocking { TaskRepository(app).allTasks.first() }.single()
        assertEquals("Fix fence", stored.title)
        assertEquals(1_700_000_000_000, stored.completionDate)
        assertEquals(TaskStatus.WAITING, stored.status)
        assertEquals(NotificationFrequency.YEARLY, stored.notificationFrequency)
        assertEquals(23 to 0, stored.notificationHour to stored.notificationMinute)
        assertEquals("Buy nails", stored.notes)
    }

    @Test
    fun tasksWithNotificationsLeavesOutThoseWithNotifyOff() {
        saved(task("Clean chimney", notifyMe = true), task("Oil hinges"))
        assertEquals(listOf("Clean chimney"), runBlocking { app.repository.getTasksWithNotifications() }.map { it.title })
    }

    @Test
    fun backupKeepsEveryFieldAndRefusesWhatItCannotUse() {
        val tasks = listOf(task("Fix roof", notifyMe = true), task("Paint door").copy(completionDate = 42L))
        // Data class equality checks every field, including both a null and a set completion date.
        assertEquals(tasks, BackupUtils.importFromJson(BackupUtils.exportToJson(tasks)))
        // Replacing the status name with one that no constant has must make the whole import fail.
        assertNull(BackupUtils.importFromJson(BackupUtils.exportToJson(tasks).replace("NOT_STARTED", "LOST")))
        // The folder does not exist, so reading gives null and writing gives false.
        val missing = Uri.fromFile(File(app.cacheDir, "no-such-folder/backup.json"))
        assertNull(BackupUtils.readFromUri(app, missing))
        assertFalse(BackupUtils.writeToUri(app, missing, "[]"))
    }

    @Test
    fun nextTriggerIsTheComingHourAndMinute() {
        // passed is one minute ago, so that time has already gone by today. With now at 10:30 and
        // the task set to 10:29, the trigger is 10:29 tomorrow, inside (now, now + 24 h].
        val now = System.currentTimeMillis()
        val passed = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        val trigger = Calendar.getInstance().apply {
            timeInMillis = NotificationScheduler(app).calculateNextTrigger(
                task("Fix roof").copy(notificationHour = passed[Calendar.HOUR_OF_DAY], notificationMinute = passed[Calendar.MINUTE])
            )
        }
        // A time already passed today falls tomorrow.
        assertEquals(passed[Calendar.MINUTE], trigger[Calendar.MINUTE])
        assertEquals(true, trigger.timeInMillis > now && trigger.timeInMillis <= now + 24 * 3600_000L)
    }

    @Test
    fun followingTriggerIsOnePeriodOnAtTheSameTime() {
        val quarterly = task("Fix roof").copy(notificationFrequency = NotificationFrequency.QUARTERLY, notificationHour = 9, notificationMinute = 0)
        // Today at 09:00:00.000 plus three months, whether or not 9:00 has passed today.
        val expected = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            add(Calendar.MONTH, 3)
        }
        assertEquals(expected.timeInMillis, NotificationScheduler(app).calculateFollowingTrigger(quarterly))
    }
}
