package com.welredex

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on this machine: Robolectric plays Android's part and launches MainActivity
 * through the launcher intent, as a launcher would. It saves a picture of the first screen to
 * target/start-screen.png and prints the texts on it. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).use {
            rule.waitForIdle()
            // Each window (the activity, then any dialog) is a root; dialogs are drawn centred on top.
            val windows = rule.onAllNodes(isRoot()).fetchSemanticsNodes().indices
                .map { rule.onAllNodes(isRoot())[it].captureToImage().asAndroidBitmap() }
            val screen = windows.first().copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(screen)
            windows.drop(1).forEach { dialog ->
                canvas.drawColor(Color.argb(96, 0, 0, 0))
                canvas.drawBitmap(dialog, (screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f, null)
            }
            val file = File("target/start-screen.png")
            file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved ${file.absolutePath}")
            rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
                root.children.flatMap { allNodes(it) }.forEach { node ->
                    node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
                    node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("image: $it") }
                }
            }
        }
    }

    private fun allNodes(node: androidx.compose.ui.semantics.SemanticsNode): List<androidx.compose.ui.semantics.SemanticsNode> =
        listOf(node) + node.children.flatMap { allNodes(it) }
}
