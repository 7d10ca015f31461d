/*
 * Drives MainActivity on a 360 by 800 dp screen through several flows: the first-run agreement and
 * its links, switching tabs, the toolbar's settings and white-noise buttons, intent extras that
 * open or reset the timer, and landscape behaviour. launch stores the agreement flag and CLOCK as
 * the default tab before each start, so every test begins on the clock tab. When agreement is
 * stored, launch also waits for the dialog to close. tapLink finds a link inside the laid-out
 * agreement text, and tapTab aims beside the screen centre at the menu button's height. Only the
 * link test turns on native graphics.
 */
package com.welredex.main

import android.app.Application
import android.content.Intent
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.compose.ui.unit.dp
import com.welredex.MainActivity
import com.welredex.R
import com.welredex.data.datastore.PreferencesManager
import com.welredex.timer.waitFor
import com.welredex.ui.components.AgreementDialog
import com.welredex.ui.components.TabType
import com.welredex.ui.theme.ThemeMode
import com.welredex.viewmodel.TimerState
import com.welredex.viewmodel.TimerViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MainScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Each launch writes both values first, so a test does not depend on what earlier tests left
     * in the store.
     */
    private val prefs = PreferencesManager(context)

    private fun launch(agreed: Boolean = true, extra: String? = null): ActivityScenario<MainActivity> {
        runBlocking {
            prefs.setHasAgreedToTerms(agreed)
            prefs.setDefaultTab(TabType.CLOCK)
        }
        val intent = Intent(context, MainActivity::class.java)
        // The extra name becomes a key with the value true; for example, extra = "open_timer"
        // starts the activity with open_timer = true.
        extra?.let { intent.putExtra(it, true) }
        return ActivityScenario.launch<MainActivity>(intent).also {
            // The stored agreement closes the dialog once the store is read on its own thread.
            if (agreed) waitFor(rule) { !shows(text(R.string.agreement_title)) }
        }
    }

    private fun text(id: Int) = context.getString(id)
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun timerTabShown() = shows(text(R.string.pomodoro_timer))

    /** Taps the agreement text on the given link. */
    private fun tapLink(link: String) {
        // Rebuilds the exact formatted agreement text so that onNodeWithText matches it whole. The
        // unmerged tree finds the text node itself rather than a merged parent.
        val message = context.getString(R.string.agreement_message, text(R.string.privacy_policy), text(R.string.terms_of_service))
        val node = rule.onNodeWithText(message, useUnmergedTree = true)
        val layout = mutableListOf<TextLayoutResult>()
        // Invoking GetTextLayoutResult fills the list with the node's current text layout, which
        // gives character positions.
        node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        // Uses the box of the link's second character, one past its start, so the tap lands inside
        // the link. For example, a link starting at index 40 is tapped at character 41.
        val box = layout[0].getBoundingBox(message.indexOf(link) + 1)
        node.performTouchInput { click(box.center) }
        rule.waitForIdle()
    }

    /** Taps the toolbar's tab bar: 200dp wide, centred, level with the menu button. */
    private fun tapTab(tab: TabType) {
        // The menu button's bounds give the toolbar's vertical centre, which is also the tab
        // bar's.
        val menu = rule.onNodeWithContentDescription(text(R.string.menu_description)).fetchSemanticsNode().boundsInRoot
        rule.onRoot().performTouchInput {
            // The bar is 200dp wide and centred, so each tab's centre lies 50dp to either side of
            // the screen centre; CLOCK is the left tab.
            val half = 50.dp.toPx()
            click(Offset(centerX + if (tab == TabType.CLOCK) -half else half, menu.center.y))
        }
        rule.waitForIdle()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, to tap the links in the text
    fun firstRunAgreementLinksOpenTheViewersAndAgreeIsRemembered() {
        launch(agreed = false).use {
            assertTrue(shows(text(R.string.agreement_title)))
            // Each pair is a link and the opening paragraph its viewer shows.
            for ((link, page) in listOf(R.string.privacy_policy to R.string.privacy_policy_intro, R.string.terms_of_service to R.string.terms_of_service_intro)) {
                tapLink(text(link))
                assertTrue(shows(text(page)))
                // The viewer is the latest dialog. Pressing back on it closes only the viewer, and
                // the next assertion checks that the agreement dialog is still there.
                rule.runOnUiThread { ShadowDialog.getLatestDialog().onBackPressed() }
                rule.waitForIdle()
                assertTrue(!shows(text(page)) && shows(text(R.string.agreement_title)))
            }
            rule.onNodeWithText(text(R.string.agree)).performClick()
            waitFor(rule) { !shows(text(R.string.agreement_title)) }
            // Reads the store to confirm that tapping Agree saved the flag.
            assertTrue(runBlocking { prefs.hasAgreedToTerms.first() })
        }
        // This start bypasses launch and writes nothing, so the dialog closing proves the
        // agreement saved above is read back.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(rule) { !shows(text(R.string.agreement_title)) }
            rule.onNodeWithContentDescription(text(R.string.menu_description)).assertExists()
        }
    }

    @Test
    fun disagreeFinishesTheActivity() {
        launch(agreed = false).use {
            rule.onNodeWithText(text(R.string.disagree)).performClick()
            rule.waitForIdle()
            // Disagree finishes the activity; isFinishing is checked while the activity is still
            // reachable.
            it.onActivity { activity -> assertTrue(activity.isFinishing) }
        }
        // The caller's own handling runs too
        var disagreed = false
        launch().use {
            // Shows AgreementDialog on its own, so the only way disagreed can become true is
            // through the caller's onDisagree.
            it.onActivity { activity -> activity.setContent { AgreementDialog(onAgree = {}, onDisagree = { disagreed = true }, themeMode = ThemeMode.Light) } }
            rule.onNodeWithText(text(R.string.disagree)).performClick()
            rule.waitForIdle()
            assertTrue(disagreed)
        }
    }

    @Test
    fun tabsSwitchAndTheToolbarOpensSettingsAndWhiteNoise() {
        launch().use {
            // launch stores CLOCK as the default tab, so the timer title is absent at first.
            assertTrue(!timerTabShown())
            tapTab(TabType.TIMER)
            assertTrue(timerTabShown())
            tapTab(TabType.CLOCK)
            assertTrue(!timerTabShown())

            rule.onNodeWithContentDescription(text(R.string.menu_description)).performClick()
            rule.waitForIdle()
            assertTrue(shows(text(R.string.settings)))
            // Back from settings must close settings and leave the activity resumed, not finish
            // it.
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
            assertTrue(!shows(text(R.string.settings)))
            assertEquals(Lifecycle.State.RESUMED, it.state)

            rule.onNodeWithContentDescription(text(R.string.white_noise_description)).performClick()
            // Passes once any node carries the white-noise title as its description.
            assertTrue(rule.onAllNodesWithContentDescription(text(R.string.white_noise_title)).fetchSemanticsNodes().isNotEmpty())
        }
    }

    @Test
    fun openTimerOrTheTimerNotificationOpensTheTimerTabAndResetStopsTheTimerButNotTheRingtone() {
        launch(extra = "open_timer").use {
            assertTrue(timerTabShown())
            // The tab chosen since stays after a return from settings
            tapTab(TabType.CLOCK)
            rule.onNodeWithContentDescription(text(R.string.menu_description)).performClick()
            rule.waitForIdle()
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
            assertTrue(!shows(text(R.string.settings)) && !timerTabShown())
        }
        // Cleared so that the state checked below cannot come from a timer stored earlier.
        runBlocking { prefs.clearTimerState() }
        launch(extra = "from_timer_notification").use {
            lateinit var timer: TimerViewModel
            it.onActivity { activity -> timer = ViewModelProvider(activity)[TimerViewModel::class.java] }
            assertTrue(timerTabShown())
            // With the stored timer cleared, the notification extra on its own brings the timer to
            // FINISHED.
            assertEquals(TimerState.FINISHED, timer.uiState.value.state)
            // The ringtone's stop path brings the open activity back with reset_timer.
            val reset = Intent(context, MainActivity::class.java).putExtra("reset_timer", true)
            // Delivers reset to the running activity's onNewIntent without launching it again.
            it.onActivity { activity -> InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, reset) }
            waitFor(rule) { timer.uiState.value.state == TimerState.INITIAL }
            assertTrue(timerTabShown())
            // No service was started during the reset, which is how the test shows the ringtone is
            // left alone.
            assertNull(shadowOf(context).nextStartedService)
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    fun landscapeTapTogglesTheToolbarAndKeepsTheScreenOn() {
        launch().use {
            fun menu() = rule.onAllNodesWithContentDescription(text(R.string.menu_description))
            // In landscape the toolbar starts hidden, and each centre tap toggles it: after tap 0
            // one menu is expected, after tap 1 none.
            menu().assertCountEquals(0)
            repeat(2) { tap ->
                rule.onRoot().performTouchInput { click(center) }
                menu().assertCountEquals(1 - tap)
            }
            // The landscape screen must have FLAG_KEEP_SCREEN_ON set on its window.
            it.onActivity { activity ->
                assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
            }
        }
    }
}
