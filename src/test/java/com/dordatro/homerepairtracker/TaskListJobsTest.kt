package com.dordatro.homerepairtracker

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskListJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheTitleAndSavedTasks() {
        saved(task("Fix leaking tap"))
        rule.waitForText("Fix leaking tap")
        rule.onNodeWithText("Home Repair Tracker").assertExists()
    }
}
