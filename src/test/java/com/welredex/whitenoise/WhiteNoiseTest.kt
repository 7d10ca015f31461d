/*
 * Tests the white-noise page and WhiteNoiseService together without a running system. Taps on the
 * page make the app call startService, and deliver hands each intent to one
 * ServiceController-built service, in place of Android's delivery. Assertions read the shared
 * WhiteNoiseStateManager playback value, the service's foreground notification and stop flags, and
 * the shadow MediaPlayers or AudioTrack writes that show sound was produced. Two tests start from
 * the page, and two drive the service directly with play intents and the notification's own action
 * intents. The store and shared playback state are reset before each test, and the service is
 * destroyed after it.
 */
package com.welredex.whitenoise

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.app.NotificationManager
import java.util.concurrent.atomic.AtomicInteger
import com.welredex.MainActivity
import com.welredex.R
import com.welredex.data.WhiteNoisePlayback
import com.welredex.data.WhiteNoisePlaybackState
import com.welredex.data.WhiteNoisePlaybackState.PAUSED
import com.welredex.data.WhiteNoisePlaybackState.PLAYING
import com.welredex.data.WhiteNoisePlaybackState.STOPPED
import com.welredex.data.WhiteNoiseStateManager
import com.welredex.data.datastore.PreferencesManager
import com.welredex.service.WhiteNoiseService
import com.welredex.timer.finishEdits
import com.welredex.timer.waitFor
import com.welredex.viewmodel.WhiteNoiseViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer

/** The white-noise page from MainActivity, and WhiteNoiseService's states. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class WhiteNoiseTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs = PreferencesManager(context)
    private var service: ServiceController<WhiteNoiseService>? = null
    private val mediaPlayers = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        runBlocking {
            prefs.setHasAgreedToTerms(true)
            // Scroll position 0, 0 makes the page open at the top, where the first card is
            // visible.
            prefs.setWhiteNoiseScrollPosition(0, 0)
        }
        // 60 s of media for any source, so every recording can be opened.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> mediaPlayers += shadow }
        // The playback value lives outside any one test's objects, so it is reset to stopped with
        // no sound.
        WhiteNoiseStateManager.update(null, STOPPED)
    }

    @After
    fun tearDown() {
        // Null when a test never delivered an intent.
        service?.destroy()
    }

    private fun text(id: Int) = context.getString(id)

    private fun openPage(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java))
        // Switches to the white-noise tab.
        rule.onNodeWithContentDescription(text(R.string.white_noise_description)).performClick()
        rule.waitForIdle()
        // The stored scroll position is applied once the store is read; a scroll before that is undone.
        lateinit var page: WhiteNoiseViewModel
        // The same view model the page uses, taken from the activity's ViewModelProvider.
        scenario.onActivity { page = ViewModelProvider(it)[WhiteNoiseViewModel::class.java] }
        waitFor(rule) { page.uiState.value.scrollRestored }
        return scenario
    }

    /** Hands the app's last startService intent to WhiteNoiseService, as Android would. */
    private fun deliver(intent: Intent = shadowOf(context).nextStartedService): Intent {
        // The default argument pops the next started intent, so each call consumes one. The
        // controller is built on first use and then reused, so every intent reaches one instance,
        // as repeated startService calls would.
        val controller = service ?: Robolectric.buildService(WhiteNoiseService::class.java).create().also { service = it }
        controller.withIntent(intent).startCommand(0, 1)
        // Runs what the service posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper()
        rule.waitForIdle()
        return intent
    }

    /**
     * Compares the sound id and the state together as one value.
     */
    private fun assertPlayback(id: String?, state: WhiteNoisePlaybackState) =
        assertEquals(WhiteNoisePlayback(id, state), WhiteNoiseStateManager.playback.value)

    /**
     * The record carries the page title as its description, and the first such node is used.
     */
    private fun tapRecord() = rule.onAllNodesWithContentDescription(text(R.string.white_noise_title)).onFirst().performClick()

    @Test
    fun tapOnACardPlaysItInTheForegroundAndASecondTapStopsIt() {
        val scenario = openPage()
        rule.onNodeWithText(text(R.string.white_noise_thunderstorm_rain)).performClick()
        // A tap on a stopped card sends a play intent carrying its sound id.
        assertEquals("thunderstorm_rain", deliver().getStringExtra(WhiteNoiseService.EXTRA_SOUND_ID))
        assertPlayback("thunderstorm_rain", PLAYING)
        val shadowService = shadowOf(service!!.get())
        assertEquals(text(R.string.white_noise_playing), shadowOf(shadowService.lastForegroundNotification).contentText)
        // Recordings play through MediaPlayer, and the first player created belongs to this card.
        assertTrue(mediaPlayers[0].isReallyPlaying)

        rule.onNodeWithText(text(R.string.white_noise_thunderstorm_rain)).performClick()
        // A second tap on the playing card sends stop.
        assertEquals(WhiteNoiseService.ACTION_STOP, deliver().action)
        assertPlayback(null, STOPPED)
        // Stop ends the foreground state and the service stops itself.
        assertTrue(shadowService.isForegroundStopped && shadowService.isStoppedBySelf)

        // togglePlayPause while stopped plays the last chosen sound again.
        scenario.onActivity { ViewModelProvider(it)[WhiteNoiseViewModel::class.java].togglePlayPause() }
        assertEquals("thunderstorm_rain", deliver().getStringExtra(WhiteNoiseService.EXTRA_SOUND_ID))
        assertPlayback("thunderstorm_rain", PLAYING)
        // Lets store edits started by the view model finish before the activity closes.
        finishEdits(prefs)
        scenario.close()
    }

    @Test
    fun noiseCardPlaysAndTheRecordPausesResumesAndReplaysItAfterARestartAtTheSameScroll() {
        val written = AtomicInteger()
        // Counts only buffers with a non-zero byte, so written silence does not count as generated
        // noise.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> if (data.any { it != 0.toByte() }) written.addAndGet(data.size) }
        val first = openPage()
        // Scrolls the list to index 13 so the brown noise card is composed and can be tapped.
        rule.onNode(hasScrollAction()).performScrollToIndex(13)
        rule.onNodeWithText(text(R.string.white_noise_brown)).performClick()
        deliver()
        assertPlayback("brown_noise", PLAYING)
        // Generated noise is written to AudioTrack off the test thread, so the test waits for real
        // data.
        waitFor(rule) { written.get() > 0 }
        // Second tap on the playing card; the delivered intent is not checked here.
        rule.onNodeWithText(text(R.string.white_noise_brown)).performClick()
        deliver()
        // Waits until both the last chosen sound and a non-zero scroll position reach the store,
        // since the next launch reads them.
        waitFor(rule) { runBlocking { prefs.getLastSelectedWhiteNoiseSoundId() == "brown_noise" && prefs.getWhiteNoiseScrollPosition().first > 0 } }
        first.close()

        openPage()
        waitFor(rule) { rule.onAllNodesWithText(text(R.string.white_noise_brown)).fetchSemanticsNodes().isNotEmpty() }
        // The restored scroll must keep the first card out of view.
        assertTrue(rule.onAllNodesWithText(text(R.string.white_noise_thunderstorm_rain)).fetchSemanticsNodes().isEmpty())
        // The record replays the stored last sound, and the next taps pause and resume it.
        tapRecord()
        assertEquals("brown_noise", deliver().getStringExtra(WhiteNoiseService.EXTRA_SOUND_ID))
        assertPlayback("brown_noise", PLAYING)
        tapRecord()
        assertEquals(WhiteNoiseService.ACTION_PAUSE, deliver().action)
        assertPlayback("brown_noise", PAUSED)
        tapRecord()
        assertEquals(WhiteNoiseService.ACTION_RESUME, deliver().action)
        assertPlayback("brown_noise", PLAYING)
    }

    @Test
    fun notificationButtonsPauseResumeAndStop() {
        // No page here: the play intent is built by hand.
        deliver(Intent(context, WhiteNoiseService::class.java).setAction(WhiteNoiseService.ACTION_PLAY)
            .putExtra(WhiteNoiseService.EXTRA_SOUND_ID, "light_rain"))
        val shadowService = shadowOf(service!!.get())
        fun press(button: Int) {
            // The last posted notification carries the buttons for the current state, so it is
            // looked up again before each press.
            val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.last()
            // Finds the action by its title and delivers its saved intent.
            deliver(shadowOf(notification.actions.single { it.title == text(button) }.actionIntent).savedIntent)
        }
        press(R.string.pause)
        assertPlayback("light_rain", PAUSED)
        assertTrue(!mediaPlayers[0].isReallyPlaying)
        // The start button resumes the paused player.
        press(R.string.start)
        assertPlayback("light_rain", PLAYING)
        assertTrue(mediaPlayers[0].isReallyPlaying)
        press(R.string.stop)
        assertPlayback(null, STOPPED)
        // Stop ends the foreground state.
        assertTrue(shadowService.isForegroundStopped)
    }

    @Test
    fun aPlayerErrorStopsTheService() {
        deliver(Intent(context, WhiteNoiseService::class.java).setAction(WhiteNoiseService.ACTION_PLAY)
            .putExtra(WhiteNoiseService.EXTRA_SOUND_ID, "music_box"))
        assertPlayback("music_box", PLAYING)
        // Raises an error on the recording's player, as MediaPlayer would.
        mediaPlayers[0].invokeErrorListener(1, 0)
        // Runs the error handling the service queued on the main looper.
        ShadowLooper.idleMainLooper()
        assertPlayback(null, STOPPED)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
    }
}
