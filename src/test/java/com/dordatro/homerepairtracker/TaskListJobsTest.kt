/*
 * Drives MainActivity through each job a user can do, under Robolectric. Each test seeds the
 * repository directly with saved, acts only through Compose nodes found by text or content
 * description, and checks both the screen and the stored rows through storedTitles. Jobs that
 * leave the app, such as the file picker, sharing a PDF or opening the tip jar, are answered or
 * inspected through the shadow activity's queue of started intents. The support helpers
 * waitForText and eventually bridge the gap to the app's background writes before the plain
 * asserts run.
 */
package com.dordatro.homerepairtracker

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.dordatro.homerepairtracker.data.TaskStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TaskListJobsTest {
    /**
     * The fresh-application wrapper runs while the rule is built, before the activity starts, so
     * this test's view model is made for this test's application.
     */
    @get:Rule
    val rule = withFreshApplication(createAndroidComposeRule<MainActivity>())

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Menu items sit behind the Menu icon, so they can be clicked only after it is opened;
     * onNodeWithText fails if the text matches more than one node.
     */
    private fun menu(item: String) {
        rule.onNodeWithContentDescription("Menu").performClick()
        click(item)
    }

    @Test
    fun startShowsTheTitleAndSavedTasks() {
        saved(task("Fix leaking tap"))
        rule.waitForText("Fix leaking tap")
        rule.onNodeWithText("Home Repair Tracker").assertExists()
    }

    @Test
    fun addTask() {
        // The database is polled rather than checked once, because the save reaches it on a
        // background thread.
        rule.onNodeWithContentDescription("Add task").performClick()
        rule.onNodeWithText("Title").performTextInput("Paint fence")
        click("Save")
        rule.waitForText("Paint fence")
        eventually { storedTitles() == listOf("Paint fence") }
    }

    @Test
    fun editTask() {
        saved(task("Fix gutter"))
        rule.waitForText("Fix gutter")
        click("Fix gutter")
        rule.waitForText("Edit Task")
        rule.onNodeWithText("Title").performTextReplacement("Fix gutters")
        // Status opens a list of choices, and Waiting is picked from it before saving.
        click("Status")
        click("Waiting")
        click("Save")
        rule.waitForText("Fix gutters")
        // Waiting shown on the list row proves the new status was stored and read back.
        rule.onNodeWithText("Waiting").assertExists()
        eventually { storedTitles() == listOf("Fix gutters") }
    }

    @Test
    fun deleteAsksFirstAndCancelKeepsTheTask() {
        saved(task("Clean drains"))
        rule.waitForText("Clean drains")
        rule.onNodeWithContentDescription("Delete").performClick()
        // Cancel must close the dialog without writing anything, so the direct assert below needs
        // no polling.
        click("Cancel")
        rule.onNodeWithText("Delete task?").assertDoesNotExist()
        assertEquals(listOf("Clean drains"), storedTitles())
        rule.onNodeWithContentDescription("Delete").performClick()
        // Here Delete is matched as text, which only the dialog's button has; the row's icon
        // carries it as a content description, which onNodeWithText does not match.
        click("Delete")
        // The test relies on the snackbar as the sign that the delete has finished.
        rule.waitForText("Task deleted")
        rule.onNodeWithText("Clean drains").assertDoesNotExist()
        assertEquals(emptyList<String>(), storedTitles())
    }

    @Test
    fun longPressDeletesAtOnce() {
        saved(task("Clean drains"))
        rule.waitForText("Clean drains")
        // A long press removes the task without any confirmation dialog.
        rule.onNodeWithText("Clean drains").performTouchInput { longClick() }
        rule.waitForText("Task deleted")
        assertEquals(emptyList<String>(), storedTitles())
    }

    @Test
    fun cloneTask() {
        // The source task is COMPLETED, so the copy's NOT_STARTED status shows that cloning resets
        // it.
        saved(task("Seal window", status = TaskStatus.COMPLETED))
        rule.waitForText("Seal window")
        click("Seal window")
        rule.waitForText("Clone")
        click("Clone")
        rule.waitForText("Task cloned")
        eventually { storedTitles().size == 2 }
        // The copy is found by its " (Copy)" suffix, and single fails if there is none or more
        // than one.
        val copy = runBlocking { app.repository.allTasks.first() }.single { it.title == "Seal window (Copy)" }
        assertEquals(TaskStatus.NOT_STARTED, copy.status)
    }

    @Test
    fun searchFiltersAndClosingClears() {
        saved(task("Fix roof"), task("Paint door"))
        rule.waitForText("Paint door")
        rule.onNodeWithContentDescription("Search").performClick()
        // Once search is open, the search field is the only node with a set-text action; typing in
        // capitals checks that matching ignores case.
        rule.onNode(hasSetTextAction()).performTextInput("ROOF")
        rule.onNodeWithText("Paint door").assertDoesNotExist()
        rule.onNodeWithText("Fix roof").assertExists()
        // Pressing Search again closes the field, and the full list returns, so closing also
        // clears the query.
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNodeWithText("Paint door").assertExists()
    }

    private fun answerPicker(file: File) {
        // Takes the next intent the activity started for a result and answers it with a file URI,
        // as if the user had picked that file in the system picker.
        val activity = shadowOf(rule.activity)
        val request = activity.nextStartedActivityForResult.intent
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun exportThenImportBackup() {
        // Both tasks ask for reminders but one is COMPLETED, which is what the alarm count at the
        // end tests.
        saved(task("Fix roof", notifyMe = true), task("Paint door", notifyMe = true, status = TaskStatus.COMPLETED))
        rule.waitForText("Paint door")
        val backup = File(app.cacheDir, "backup.json")
        menu("Export Backup")
        answerPicker(backup)
        rule.waitForText("Backup saved successfully")
        assertTrue(backup.readText().contains("Paint door"))
        rule.mainClock.advanceTimeBy(5_000) // the next snackbar waits until this one is gone

        // Emptying the database through the repository shows no snackbar, so the next one to
        // appear is the import's.
        runBlocking { app.repository.deleteAllTasks() }
        eventually { storedTitles().isEmpty() }
        menu("Import Backup")
        answerPicker(backup)
        rule.waitForText("Restored 2 tasks")
        rule.waitForText("Paint door")
        assertEquals(setOf("Fix roof", "Paint door"), storedTitles().toSet())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The shadow lists the alarms the app set through AlarmManager; polling waits for the
        // rescheduling that follows the import.
        eventually { alarms.scheduledAlarms.isNotEmpty() }
        assertEquals("the completed task gets no reminder", 1, alarms.scheduledAlarms.size)
    }

    @Test
    fun importOfANonBackupFileIsRefused() {
        saved(task("Fix roof"))
        val notBackup = File(app.cacheDir, "notes.txt").apply { writeText("not a backup") }
        menu("Import Backup")
        answerPicker(notBackup)
        rule.waitForText("Invalid backup file")
        // A refused file must leave the existing task untouched.
        assertEquals(listOf("Fix roof"), storedTitles())
    }

    @Test
    fun sharePdfListsTheTasks() {
        saved(task("Fix roof"), task("Paint door"))
        rule.waitForText("Paint door")
        menu("Share / Print PDF")
        // Lets the PDF be built and the share intent be started before the shadow's queue is read.
        rule.waitForIdle()
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent carries the PDF's
        // content URI in EXTRA_STREAM.
        val uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            .getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        // ISO_8859_1 maps each byte to one char, so the PDF's bytes reach the string unchanged;
        // the "(...) Tj" operators come from the ShadowPdfDocument stub.
        val pdf = app.contentResolver.openInputStream(uri)!!.use { String(it.readBytes(), Charsets.ISO_8859_1) }
        assertTrue(pdf.startsWith("%PDF"))
        assertTrue(pdf.contains("(Fix roof) Tj") && pdf.contains("(Paint door) Tj"))
    }

    @Test
    fun tipJarOpensItsAddress() {
        menu("Tip Jar")
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The expected address comes from the same string resource the app uses.
        assertEquals(app.getString(R.string.tip_jar_url), intent.dataString)
    }

    @Test
    fun aboutOpensAndCloses() {
        menu("About")
        rule.waitForText("Keeps track of home repair tasks, their status and their reminders.")
        click("OK")
        rule.onNodeWithText("Keeps track of home repair tasks, their status and their reminders.").assertDoesNotExist()
    }
}
