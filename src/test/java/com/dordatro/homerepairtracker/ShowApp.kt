/*
 * Renders the app once so a person can inspect it. The rule wrapped in withFreshApplication starts
 * MainActivity, and the support helpers store tasks straight into the repository. The screen is
 * then read twice: as Compose semantics, and as pixels drawn from the window's decor view. The
 * NATIVE graphics mode is what lets view.draw put real pixels into the bitmap under Robolectric.
 */
package com.dordatro.homerepairtracker

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.dordatro.homerepairtracker.data.TaskStatus
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start here (not a test: surefire's default includes skip it):
 * mvn -q test -Dtest=ShowApp -Dsurefire.failIfNoSpecifiedTests=false
 * Saves two example tasks, starts MainActivity, prints the texts on its screen and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowApp {
    @get:Rule
    val rule = withFreshApplication(createAndroidComposeRule<MainActivity>())

    @Test
    fun show() {
        saved(task("Fix leaking kitchen tap", notifyMe = true), task("Repaint the fence", status = TaskStatus.IN_PROCESS))
        // Once the second title is visible, the list has caught up with the insert, so the dump
        // below is not taken from an empty screen.
        rule.waitForText("Repaint the fence")
        // Walks the tree depth first, parent before children, taking a node's Text entries and
        // then its content descriptions, so icons appear only through their descriptions.
        fun texts(node: SemanticsNode): List<String> =
            (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                (node.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()) +
                node.children.flatMap { texts(it) }
        println("Texts on screen: " + texts(rule.onRoot().fetchSemanticsNode()))
        val file = File("target/app-screen.png")
        // Drawing a view must happen on the UI thread.
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            // createBitmap throws if the view has not been laid out yet and its width or height is
            // still 0.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality value 100 has no effect; the path is relative to the
            // directory the test runs in.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${file.absolutePath}")
    }
}
