/*
 * Checks that a launcher start respects stored preferences. The agreement flag, default tab and
 * theme are written before launch. The test then waits first for the timer title text and then for
 * the rendered window to show the dark timer background. Both checks are given to waitFor as
 * conditions, because the stored values can reach the screen after the activity starts drawing.
 */
package com.welredex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welredex.data.datastore.PreferencesManager
import com.welredex.timer.waitFor
import com.welredex.ui.components.TabType
import com.welredex.ui.theme.ThemeMode
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun launcherShowsTheStoredDefaultTabInTheStoredTheme() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // runBlocking finishes all three writes before the launch, so the activity's first read of
        // the store can see them.
        runBlocking {
            PreferencesManager(context).run {
                // Storing the agreement keeps the agreement dialog from covering the page being
                // checked.
                setHasAgreedToTerms(true)
                setDefaultTab(TabType.TIMER)
                setThemeMode(ThemeMode.Dark)
            }
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            // The stored values reach the screen once the store is read on its own thread.
            waitFor(rule) { rule.onAllNodesWithText(context.getString(R.string.pomodoro_timer)).fetchSemanticsNodes().isNotEmpty() }
            waitFor(rule) {
                // onActivity runs its block on the main thread and returns only when that block is
                // done, so pixel holds the fresh sample when the comparison below reads it.
                var pixel = 0
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    // The window is redrawn on each poll, so the sample reflects the theme at that
                    // attempt and not at an earlier one.
                    val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(picture))
                    pixel = picture.getPixel(1, view.height / 2)
                }
                // The timer page's dark background, at the left edge halfway down.
                pixel == 0xFF191919.toInt()
            }
        }
    }
}
