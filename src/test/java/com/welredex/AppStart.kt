/*
 * Captures the first screen of a launcher start under Robolectric. The activity window and each
 * visible dialog window are composited into one bitmap, which is written as a PNG. Then the
 * Compose semantics tree is walked to print its texts and content descriptions. Native graphics
 * mode lets view.draw produce real pixels, and the qualifiers fix the screen at 360 by 740 dp.
 */
package com.welredex

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start on this machine: Robolectric plays Android's part and launches MainActivity
 * through the launcher intent, as a launcher would. It saves a picture of the first screen to
 * target/start-screen.png and prints the texts on it. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class AppStart {
    /**
     * The empty rule starts no activity of its own; it attaches to whichever activity
     * ActivityScenario launches.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The !! fails the test at once if no launcher activity is declared.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an activity.
        ActivityScenario.launch<MainActivity>(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).use {
            rule.waitForIdle()
            // The activity's window, then each dialog's window drawn centred on top of it.
            lateinit var screen: Bitmap
            it.onActivity { activity -> screen = draw(activity.window.decorView) }
            val canvas = Canvas(screen)
            ShadowDialog.getShownDialogs().filter { dialog -> dialog.isShowing }.forEach { dialog ->
                val window = draw(dialog.window!!.decorView)
                // Each dialog first dims everything beneath it with black at alpha 96 of 255. Its
                // window is then centred; for example, a 300px wide dialog on a 1000px wide screen
                // lands at x = 350.
                canvas.drawColor(Color.argb(96, 0, 0, 0))
                canvas.drawBitmap(window, (screen.width - window.width) / 2f, (screen.height - window.height) / 2f, null)
            }
            val file = File("target/start-screen.png")
            file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved ${file.absolutePath}")
            // Walking starts at each root's children, so text on a root node itself is not
            // printed.
            rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
                root.children.flatMap { allNodes(it) }.forEach { node ->
                    node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
                    node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("image: $it") }
                }
            }
        }
    }

    /**
     * The size comes from the laid-out view. A view with zero width or height would make
     * createBitmap throw, which is why waitForIdle runs first.
     */
    private fun draw(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /**
     * Pre-order: the node itself, then each child's whole subtree in turn.
     */
    private fun allNodes(node: androidx.compose.ui.semantics.SemanticsNode): List<androidx.compose.ui.semantics.SemanticsNode> =
        listOf(node) + node.children.flatMap { allNodes(it) }
}
