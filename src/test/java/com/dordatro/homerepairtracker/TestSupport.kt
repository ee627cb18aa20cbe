/*
 * Shared helpers for the Robolectric tests. They use the running HomeRepairApp's repository
 * directly to seed and read tasks. Because the app does its work on other threads, they poll the
 * main looper until the UI or the database catches up.
 */
package com.dordatro.homerepairtracker

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.dordatro.homerepairtracker.data.NotificationFrequency
import com.dordatro.homerepairtracker.data.Task
import com.dordatro.homerepairtracker.data.TaskStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.util.UUID

val app: HomeRepairApp get() = ApplicationProvider.getApplicationContext()

/**
 * Each task gets a random id, so two tasks with the same title still make two rows; both long
 * fields are set to System.currentTimeMillis().
 */
fun task(title: String, notifyMe: Boolean = false, status: TaskStatus = TaskStatus.NOT_STARTED) = Task(
    UUID.randomUUID().toString(), title, "About $title", null, status, notifyMe,
    NotificationFrequency.WEEKLY, 8, 30, "", System.currentTimeMillis(), System.currentTimeMillis()
)

/**
 * runBlocking returns only after the insert does, so the rows exist before any screen check.
 */
fun saved(vararg tasks: Task) = runBlocking { app.repository.insertTasks(tasks.toList()) }

/**
 * first() takes the flow's current list and stops collecting, giving a one-time snapshot of the
 * titles.
 */
fun storedTitles() = runBlocking { app.repository.allTasks.first() }.map { it.title }

/** Runs the main looper until [condition] holds: the app's writes go through background threads. */
fun eventually(condition: () -> Boolean) {
    // 100 rounds of 50 ms make up the five seconds named in the failure; idling first lets work
    // posted back to the main thread run before the condition is read.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    fail("condition not met in 5 s")
}

fun ComposeTestRule.waitForText(text: String) =
    eventually { waitForIdle(); onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/**
 * Robolectric makes a new Application for each test, but AndroidViewModelFactory keeps the first one it was given
 * in a static, and would build each later test's TaskViewModel on the first test's database. Wrap the rule that
 * starts the activity in this, so that the factory is dropped before that.
 */
fun <R> withFreshApplication(rule: R): R = rule.also {
    // If the class has no field of this name, getDeclaredField throws NoSuchFieldException and the
    // rule cannot be built.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}
