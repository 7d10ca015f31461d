/*
 * Drives the settings screen of MainActivity under Robolectric through Compose semantics. Each
 * test seeds the preference store, launches the activity and opens settings from the menu. It then
 * clicks, swipes or presses back and checks both the screen and the values read back from
 * PreferencesManager. Small helpers resolve string resources, so nodes are found by the same text
 * the app shows, and each interaction helper waits for Compose to go idle before the next
 * assertion. The about page is reached from settings and leads to the legal pages, the permission
 * list and the outgoing contact, rate and share intents.
 */
package com.welredex.settings

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welredex.MainActivity
import com.welredex.R
import com.welredex.data.datastore.PreferencesManager
import com.welredex.data.model.TimeFormat
import com.welredex.timer.waitFor
import com.welredex.ui.components.TabType
import com.welredex.ui.theme.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Built on the application context, so it reads and writes the same store the activity uses,
     * and tests can assert on stored values directly.
     */
    private val prefs = PreferencesManager(context)

    // The store outlives each test, so every value the settings page shows is written first.
    private fun launch(): ActivityScenario<MainActivity> {
        // runBlocking makes every write land before the activity starts, so its first read of the
        // store already sees these values.
        runBlocking {
            prefs.setHasAgreedToTerms(true)
            prefs.setDefaultTab(TabType.CLOCK)
            prefs.setTimeFormat(TimeFormat.FORMAT_24)
            prefs.setShowDate(false)
            prefs.setRingtoneEnabled(true)
            prefs.setTickSoundEnabled(false)
            prefs.setThemeMode(ThemeMode.Light)
            prefs.setStopWhiteNoiseOnTimerEnd(false)
        }
        return ActivityScenario.launch<MainActivity>(MainActivity::class.java).also {
            // The stored agreement closes the dialog once the store is read on its own thread.
            waitFor(rule) { !shows(R.string.agreement_title) }
        }
    }

    private fun text(id: Int) = context.getString(id)
    /**
     * Counts matching nodes rather than asserting that one exists, so it serves for both present
     * and absent checks without throwing.
     */
    private fun shows(id: Int) = rule.onAllNodesWithText(text(id)).fetchSemanticsNodes().isNotEmpty()
    /**
     * performScrollTo brings items lower in a scrolling page into view first, because a click on a
     * node that is not placed would fail.
     */
    private fun click(id: Int) = rule.onNodeWithText(text(id)).performScrollTo().performClick().also { rule.waitForIdle() }
    private fun openSettings() = rule.onNodeWithContentDescription(text(R.string.menu_description)).performClick().also { rule.waitForIdle() }
    private fun back() = rule.onNodeWithContentDescription(text(R.string.back_description)).performClick().also { rule.waitForIdle() }
    /**
     * Goes through the activity's OnBackPressedDispatcher, the same path a system back press
     * takes, so registered back handlers run.
     */
    private fun systemBack(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }
    private fun edgeSwipe() {
        // Starts 5 px from the left edge and ends 200 px right of the centre after 300 ms; the
        // test below contrasts it with a swipe that starts away from the edge.
        rule.onRoot().performTouchInput { swipe(Offset(5f, centerY), Offset(centerX + 200f, centerY), 300) }
        rule.waitForIdle()
    }

    @Test
    fun eachControlStoresItsValueAndTheAppFollowsIt() {
        launch().use {
            openSettings()
            // The timer tab chosen as default here is checked after the loop through the seventh
            // entry of stored, and again by the second launch below.
            click(R.string.timer_tab)
            // The six switches, top to bottom, each flipped from the value launch() stored.
            val stored = listOf<suspend () -> Any?>(
                { prefs.timeFormat.first() == TimeFormat.FORMAT_12 }, { prefs.showDate.first() },
                { !prefs.ringtoneEnabled.first() }, { prefs.tickSoundEnabled.first() },
                { prefs.themeMode.first() == ThemeMode.Dark }, { prefs.stopWhiteNoiseOnTimerEnd.first() },
                { prefs.defaultTab.first() == TabType.TIMER }
            )
            // Toggle index it lines up with stored[it]: stored holds seven entries and only the
            // first six belong to switches. After each click the main looper is idled and the
            // store polled until the flipped value lands, since the write finishes on the store's
            // own thread. Comparing with true turns the Any? result into a plain pass or fail.
            repeat(6) {
                rule.onAllNodes(isToggleable())[it].performScrollTo().performClick()
                waitFor(rule) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { stored[it]() == true } }
            }
            assertTrue(runBlocking { stored[6]() == true })
            back()
            // back() leaves settings, so no node with the settings title may remain.
            assertTrue(!shows(R.string.settings))
        }
        // The next start opens on the stored tab.
        ActivityScenario.launch<MainActivity>(MainActivity::class.java).use {
            // Nothing is rewritten before this launch, so the app reads the tab chosen above;
            // waiting for the pomodoro title checks that the timer tab opened.
            waitFor(rule) { shows(R.string.pomodoro_timer) }
        }
    }

    @Test
    fun systemBackAndLeftEdgeSwipeLeaveSettings() {
        launch().use { scenario ->
            openSettings()
            // The dispatcher back press alone must close settings.
            systemBack(scenario)
            assertTrue(!shows(R.string.settings))
            openSettings()
            // A swipe that starts away from the edge stays.
            rule.onRoot().performTouchInput { swipe(Offset(centerX - 200f, centerY), Offset(centerX + 200f, centerY), 300) }
            assertTrue(shows(R.string.settings))
            // Only the swipe that starts at the left edge leaves the page.
            edgeSwipe()
            assertTrue(!shows(R.string.settings))
        }
    }

    @Test
    fun aboutLeadsToTheLegalPagesAndPermissionsAndBack() {
        // Three of the four listed permissions count as granted (foreground service and wake lock
        // here, exact alarms below) and notifications is denied, which gives the counts of 3 and 1
        // asserted on the permissions page.
        shadowOf(context).grantPermissions(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.WAKE_LOCK)
        shadowOf(context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        launch().use { scenario ->
            openSettings()
            // The path below runs: about, privacy policy, back() to about, terms, system back to
            // about, permissions, edge swipe to about, system back to settings.
            click(R.string.about)
            rule.onNodeWithText("v1.0").assertExists()
            click(R.string.privacy_policy)
            assertTrue(shows(R.string.privacy_policy_intro))
            back()
            click(R.string.terms_of_service)
            assertTrue(shows(R.string.terms_of_service_intro))
            systemBack(scenario)
            click(R.string.permissions)
            listOf(R.string.permission_notifications, R.string.permission_exact_alarm,
                R.string.permission_foreground_service, R.string.permission_wake_lock).forEach { assertTrue(shows(it)) }
            rule.onAllNodesWithText(text(R.string.permission_granted)).assertCountEquals(3)
            rule.onAllNodesWithText(text(R.string.permission_not_granted)).assertCountEquals(1)
            edgeSwipe()
            // Contact us is on the about page, so its text shows that the edge swipe went back
            // exactly one page.
            assertTrue(shows(R.string.contact_us))
            systemBack(scenario)
            // The light mode text shows that the settings page is back.
            assertTrue(shows(R.string.light_mode))
        }
    }

    @Test
    fun contactRateAndShareSendTheirIntents() {
        launch().use { scenario ->
            openSettings()
            click(R.string.about)
            // lateinit lets the lambda be set inside onActivity and called later on the test
            // thread. Each call pops the next intent the shadow activity recorded, so one call
            // after each click reads the intent that click started.
            lateinit var started: () -> Intent?
            scenario.onActivity { activity -> started = { shadowOf(activity).nextStartedActivity } }

            click(R.string.contact_us)
            // The contact action must open a mailto address through ACTION_SENDTO.
            started()!!.let {
                assertEquals(Intent.ACTION_SENDTO, it.action)
                assertEquals("mailto", it.data!!.scheme)
            }

            // No store app here, so the review request fails and the store page opens instead.
            click(R.string.rate_us)
            var store: Intent? = null
            // The rate request finishes asynchronously, so this keeps idling the main looper and
            // polling until some intent has been started, and keeps it for the check below.
            waitFor(rule) { shadowOf(Looper.getMainLooper()).idle(); store = started(); store != null }
            // The fallback page is addressed by the app's own package name.
            assertEquals("market://details?id=${context.packageName}", store!!.dataString)

            click(R.string.share_app)
            started()!!.let {
                // Share wraps the real send intent in a chooser; the inner intent is read from
                // EXTRA_INTENT and must carry the share message as its text.
                assertEquals(Intent.ACTION_CHOOSER, it.action)
                @Suppress("DEPRECATION")
                val shared = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(text(R.string.share_message), shared.getStringExtra(Intent.EXTRA_TEXT))
            }
        }
    }
}
