/*
 * Covers what happens when a countdown reaches zero. A running timer state written to the store
 * brings the activity up counting, and its alarm fires a receiver that starts RingtoneService. The
 * service plays a sound through a shadowed MediaPlayer until a stop intent ends it. Services are
 * driven by hand through Robolectric's ServiceController, fed with the intents the app started or
 * placed in its notifications, so each step of the hand-off can be asserted. setUp rewrites the
 * shared store and registers playable media for both sound URIs, and drain lets store edits finish
 * before the next test.
 */
package com.welredex.timer

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welredex.MainActivity
import com.welredex.R
import com.welredex.data.datastore.PreferencesManager
import com.welredex.service.RingtoneService
import com.welredex.service.WhiteNoiseService
import com.welredex.ui.components.TabType
import com.welredex.viewmodel.TimerState
import com.welredex.viewmodel.TimerViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class TimerEndTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs = PreferencesManager(context)
    private val players = mutableListOf<MediaPlayer>()
    /**
     * The sound expected when no ringtone URI is stored.
     */
    private val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
    private val storedSound = Uri.parse("content://media/internal/audio/media/7")

    @Before
    fun setUp() {
        runBlocking {
            prefs.setHasAgreedToTerms(true)
            prefs.setDefaultTab(TabType.TIMER)
            prefs.setRingtoneEnabled(true)
            prefs.setRingtoneUri(null)
            prefs.setStopWhiteNoiseOnTimerEnd(true)
            prefs.clearTimerState()
        }
        // Every MediaPlayer the app creates is collected, so tests can assert how many were made
        // and read their shadow state.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        for (uri in listOf(alarmSound, storedSound)) {
            // Each URI gets media info lasting 1000 ms so the shadow player can open and start it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
    }

    @After
    fun drain() = finishEdits(prefs)

    /**
     * Without an argument it builds the plain start intent. The controller is returned so that
     * later intents can reach the same instance.
     */
    private fun ring(intent: Intent = Intent(context, RingtoneService::class.java)) =
        Robolectric.buildService(RingtoneService::class.java, intent).create().startCommand(0, 1)

    /**
     * single() also asserts that exactly one player was created.
     */
    private fun playing(uri: Uri) = players.single().isPlaying &&
        shadowOf(players.single()).dataSource == DataSource.toDataSource(context, uri)

    /**
     * single() fails unless exactly one reset broadcast was sent.
     */
    private fun resetBroadcast() = shadowOf(context).broadcastIntents.single { it.action == "com.welredex.RESET_TIMER" }

    @Test
    fun countdownEndRingsAndTheStopButtonResetsTheTimer() {
        // The arguments are state, total minutes, end time and remaining seconds: a running
        // one-minute timer that ends six seconds from now, so the launch restores it and it
        // finishes within the wait.
        runBlocking { prefs.saveTimerState("RUNNING", 1, System.currentTimeMillis() + 6000, 6) }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        val started = mutableListOf<Intent>()
        waitFor(rule) {
            // nextStartedService removes what it returns, so each pass moves the new intents into
            // started before they are checked.
            generateSequence { shadowOf(context).nextStartedService }.forEach { started += it }
            // white noise stops (the setting is on) and the receiver starts the ringtone service
            started.any { it.action == WhiteNoiseService.ACTION_STOP } && started.any { it.component?.className == RingtoneService::class.java.name }
        }
        // Hands the receiver's own intent to the service, as Android would.
        val service = ring(started.single { it.component?.className == RingtoneService::class.java.name })
        waitFor { players.isNotEmpty() }
        assertTrue(playing(alarmSound))
        // The foreground notification's tap intent must open MainActivity, marked as coming from
        // the timer notification.
        val tap = shadowOf(shadowOf(service.get()).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertTrue(tap.getBooleanExtra("from_timer_notification", false))
        // Drains the started activities, so the assertNull below only sees what the stop step
        // starts.
        while (shadowOf(context).nextStartedActivity != null) Unit

        rule.capsules().assertCountEquals(1) // the finished timer's rippling stop button
        rule.onNodeWithText(context.getString(R.string.time_is_up)).assertExists()
        rule.onNodeWithText(context.getString(R.string.ok)).performClick() // the time-is-up card's OK
        val stop = shadowOf(context).nextStartedService
        assertEquals("com.welredex.STOP_RINGTONE", stop.action)
        // Same controller with a new start id, so the running instance receives the stop.
        service.withIntent(stop).startCommand(0, 2)
        // END means the player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.single()).state)
        // The reset broadcast is limited to the app's own package.
        assertEquals(context.packageName, resetBroadcast().`package`)
        assertNull(shadowOf(context).nextStartedActivity)
        scenario.close()
    }

    @Test
    fun alarmOutlivesTheFinishedActivityAndReachesTheReceiverWhichStartsRingtoneService() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Four minutes ahead, matching the 240 remaining seconds stored below.
        val end = System.currentTimeMillis() + 240_000
        runBlocking { prefs.saveTimerState("RUNNING", 4, end, 240) }
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // use closes the activity as soon as an alarm is scheduled, so what follows checks the
        // alarm after the activity is gone.
        ActivityScenario.launch(MainActivity::class.java).use { waitFor(rule) { alarms.peekNextScheduledAlarm() != null } }
        // the activity has finished with the timer running: its alarm stays at the stored end
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(end, alarm.triggerAtTime)
        assertTrue(shadowOf(alarm.showIntent).savedIntent.getBooleanExtra("from_timer_notification", false))
        // Sending the operation delivers the alarm broadcast. waitFor idles the looper until the
        // receiver has asked for RingtoneService, peeking without removing the intent.
        alarm.operation!!.send()
        waitFor { shadowOf(context).peekNextStartedService()?.component?.className == RingtoneService::class.java.name }
    }

    @Test
    fun ringsOnlyWhenTheSettingIsOnWithTheStoredRingtone() {
        runBlocking { prefs.setRingtoneEnabled(false) }
        // Even with the setting off, the started service must post a foreground notification while
        // creating no player.
        val silent = ring()
        // the setting is read asynchronously: give it time to (not) start the player
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        assertTrue(players.isEmpty())
        assertTrue(shadowOf(silent.get()).lastForegroundNotification != null)
        // Destroying it leaves players empty, so single() in playing() below sees only the next
        // service's player.
        silent.destroy()

        runBlocking {
            prefs.setRingtoneEnabled(true)
            prefs.setRingtoneUri(storedSound.toString())
        }
        ring()
        waitFor { players.isNotEmpty() }
        assertTrue(playing(storedSound))
    }

    @Test
    fun stopFromTheNotificationResetsTheTimerAndOpensIt() {
        // A view model in SETTING with five minutes, used to watch it react to the reset.
        val vm = TimerViewModel(context)
        vm.setTime(5)
        val service = ring()
        waitFor { players.isNotEmpty() }
        // The first notification action carries the stop intent.
        val stop = shadowOf(shadowOf(service.get()).lastForegroundNotification.actions[0].actionIntent).savedIntent
        service.withIntent(stop).startCommand(0, 2)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.single()).state)
        // After the stop, the service has stopped itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals(context.packageName, resetBroadcast().`package`)
        // The reset reaches the view model asynchronously, so the test waits for INITIAL.
        waitFor { vm.uiState.value.state == TimerState.INITIAL }
        val open = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component?.className)
        // The stop also opens MainActivity with the reset_timer extra.
        assertTrue(open.getBooleanExtra("reset_timer", false))
    }
}
