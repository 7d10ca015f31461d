/*
 * Exercises the countdown timer end to end. It covers dragging on the dial to set minutes, the
 * start, pause, resume and stop buttons, and restoring a stored state after a restart, alongside
 * direct checks on TimerViewModel. The file also holds helpers shared with other test classes:
 * waitFor steps the main looper in small slices while real time passes, and finishEdits settles
 * pending store edits after each test. dial and capsules locate the dial's texts and the
 * unlabelled buttons beneath it through Compose semantics. Progress is checked on screen, through
 * the stored state string and through the scheduled alarm.
 */
package com.welredex.timer

import android.app.AlarmManager
import android.app.Application
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welredex.MainActivity
import com.welredex.R
import com.welredex.data.datastore.PreferencesManager
import com.welredex.ui.components.TabType
import com.welredex.viewmodel.TimerState
import com.welredex.viewmodel.TimerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Runs the main looper (and Compose) on until [condition] holds: the timer counts in real time, and the store reads and writes on its own thread. */
internal fun waitFor(rule: ComposeTestRule? = null, condition: () -> Boolean) {
    // The deadline is 30 s of wall time, since the timer counts real time.
    val deadline = System.currentTimeMillis() + 30_000
    // The condition is tested before each pass, so one that already holds returns at once without
    // idling. Each pass advances the shadow main looper by 100 ms, lets Compose settle when a rule
    // is given, and sleeps 30 ms so other threads can run.
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        rule?.waitForIdle()
        Thread.sleep(30)
    }
}

/**
 * Lets edits that view models started on the main looper finish. DataStore runs each edit's
 * transform in its caller's context, and one left on a looper that the next test resets blocks the
 * shared store for every later test.
 */
internal fun finishEdits(prefs: PreferencesManager) {
    // Runs one more edit off the main thread. The store applies edits one at a time, so this one
    // completing means those queued before it are done, and waitFor idles the looper meanwhile so
    // their transforms can proceed. It also leaves the timer state cleared.
    val done = CoroutineScope(Dispatchers.IO).async { prefs.clearTimerState() }
    waitFor { done.isCompleted }
}

/** The texts in the dial's centre: minutes, then seconds or the "min" label. */
internal fun ComposeTestRule.dial(): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        .filter { it != "Pomodoro Timer" }

/** The capsule buttons under the dial (no text), left to right. */
internal fun ComposeTestRule.capsules() = onAllNodes(SemanticsMatcher("capsule button") {
    // Keeps clickable nodes without text that start below the bottom of the dial's minutes text.
    // That text must match a single node, or onNodeWithText fails inside the matcher.
    it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text) &&
        it.boundsInRoot.top > onNodeWithText(dial()[0]).fetchSemanticsNode().boundsInRoot.bottom
})

/**
 * A fixed 360 by 800 dp screen keeps the dial's size, and so the drag geometry, the same on every
 * run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class TimerTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs = PreferencesManager(context)
    // Shadow of the alarm service, used to check whether a timer alarm is scheduled.
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))

    @Before
    fun store() = runBlocking {
        prefs.setHasAgreedToTerms(true)
        prefs.setDefaultTab(TabType.TIMER)
        prefs.clearTimerState()
    }

    @After
    fun drain() = finishEdits(prefs)

    // The stored state name, or null once the state is cleared.
    private fun stored() = runBlocking { prefs.getTimerState().state }
    // dial() lists the minutes first and the seconds second, so the texts "2" and "05" give 2 * 60
    // + 5 = 125 seconds.
    private fun seconds() = rule.dial().let { it[0].toInt() * 60 + it[1].toInt() }

    @Test
    fun dragStartPauseRestartResumeStop() {
        var scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waits for the idle dial and for the agreement dialog to be gone, since the dialog closes
        // only after the stored agreement is read.
        waitFor(rule) { rule.dial() == listOf("0", "min") && rule.onAllNodesWithText(context.getString(R.string.agreement_title)).fetchSemanticsNodes().isEmpty() }
        // A quarter turn clockwise from 12 o'clock is about 15 minutes
        val label = rule.onNodeWithText("min").fetchSemanticsNode().boundsInRoot
        // The label's horizontal centre and top edge are taken as the dial's centre.
        val center = Offset(label.center.x, label.top)
        // 160 dp converted to pixels.
        val radius = 160 * rule.density.density
        // Drags clockwise along the dial from one minute mark to another
        fun drag(from: Int, to: Int) = rule.onRoot().performTouchInput {
            // Minute mark i sits at angle i * PI / 30, 6 degrees per mark and 60 marks per turn,
            // clockwise from straight up; y is negated because screen y grows downward. Mark 0 is
            // at the top and mark 15 at centre + (radius, 0).
            fun at(i: Int) = center + Offset(radius * sin(i * PI / 30).toFloat(), -radius * cos(i * PI / 30).toFloat())
            down(at(from))
            // One move per minute mark, so the path follows the circle rather than cutting across
            // it.
            for (i in from + 1..to) moveTo(at(i))
            up()
        }.also { rule.waitForIdle() }
        drag(0, 15)
        // A range rather than exactly 15, since the drag path and the dial's rounding may land a
        // mark or two short.
        assertTrue(rule.dial()[0].toInt() in 13..15)
        assertEquals("min", rule.dial()[1])
        // A second drag goes on from the minutes set by the first
        drag(15, 20)
        assertTrue(rule.dial()[0].toInt() in 16..20)

        // capsules lists the buttons left to right: index 0 is start and later stop, index 1 is
        // pause and later resume.
        rule.capsules()[0].performClick() // start
        // The second text changes from "min" to seconds once counting begins.
        waitFor(rule) { stored() == "RUNNING" && rule.dial()[1] != "min" }
        val first = seconds()
        waitFor(rule) { seconds() < first } // counts down

        rule.capsules()[1].performClick() // pause
        waitFor(rule) { stored() == "PAUSED" }
        // No alarm stays scheduled while paused.
        assertNull(alarms.peekNextScheduledAlarm())
        val paused = rule.dial()
        // Over a second of real time plus 300 ms on the looper must leave the paused display
        // unchanged.
        Thread.sleep(1200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        rule.waitForIdle()
        assertEquals(paused, rule.dial())

        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The new activity restores the paused display from the store.
        waitFor(rule) { rule.dial() == paused } // restored after the restart

        rule.capsules()[1].performClick() // resume
        waitFor(rule) { stored() == "RUNNING" }
        rule.capsules()[0].performClick() // stop
        // Stop brings the dial back to idle and clears the stored state.
        waitFor(rule) { rule.dial() == listOf("0", "min") && stored() == null }
        assertNull(alarms.peekNextScheduledAlarm())
        scenario.close()
    }

    @Test
    fun minutesAreClampedAndFixedOnceStarted() {
        val vm = TimerViewModel(context)
        // 75 is clamped to 60 and 0 goes back to INITIAL; once started, a new value is ignored and
        // 5 remains.
        vm.setTime(75)
        assertEquals(TimerState.SETTING to 60, vm.uiState.value.let { it.state to it.totalMinutes })
        vm.setTime(0)
        assertEquals(TimerState.INITIAL, vm.uiState.value.state)
        vm.setTime(5)
        vm.startTimer()
        vm.setTime(9)
        assertEquals(TimerState.RUNNING to 5, vm.uiState.value.let { it.state to it.totalMinutes })
    }

    @Test
    fun restartRestoresRunningPausedAndSetButNotAnEndedRun() {
        // Saves a ten-minute timer in the given state, builds a fresh view model and waits until
        // it reports that state, since it reads the store asynchronously.
        fun restore(state: String, endTime: Long, remaining: Int): TimerViewModel {
            runBlocking { prefs.saveTimerState(state, 10, endTime, remaining) }
            return TimerViewModel(context).also { vm -> waitFor { vm.uiState.value.state.name == state } }
        }
        val end = System.currentTimeMillis() + 300_000
        // For a running timer the remaining seconds come from the end time, not the stored 0:
        // 300_000 ms ahead gives 300 s, less the few seconds the restore may take.
        val running = restore("RUNNING", end, 0).uiState.value
        assertTrue(running.remainingSeconds in 295..300)
        // the alarm is set for the restored end
        assertEquals(end, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        // Paused keeps its stored 42 seconds, while SETTING with 0 stored gives the full 10
        // minutes, 600 s.
        assertEquals(42, restore("PAUSED", 0, 42).uiState.value.remainingSeconds)
        assertEquals(600, restore("SETTING", 0, 0).uiState.value.remainingSeconds)

        // The end lies one second in the past, so the view model clears the store and stays
        // INITIAL instead of restoring.
        runBlocking { prefs.saveTimerState("RUNNING", 10, System.currentTimeMillis() - 1000, 0) }
        val ended = TimerViewModel(context)
        waitFor { stored() == null }
        assertEquals(TimerState.INITIAL, ended.uiState.value.state)
    }
}
