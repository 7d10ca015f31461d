package com.welredex.clock

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.SoundPool
import android.os.Looper
import android.view.View
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties.HorizontalScrollAxisRange
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welredex.MainActivity
import com.welredex.R
import com.welredex.data.datastore.PreferencesManager
import com.welredex.data.model.ClockStyle
import com.welredex.data.model.TimeFormat
import com.welredex.timer.waitFor
import com.welredex.ui.components.AnimatedArrow
import com.welredex.ui.components.FlipDigitView
import com.welredex.ui.components.TabType
import com.welredex.ui.theme.ThemeMode
import com.welredex.viewmodel.ClockViewModel
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClockTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = PreferencesManager(context)

    // The store outlives each test, so every value the clock reads is written first.
    private fun store(
        style: ClockStyle = ClockStyle.STYLE_1, format: TimeFormat = TimeFormat.FORMAT_24,
        showDate: Boolean = false, tick: Boolean = false, viewedAll: Boolean = false,
        theme: ThemeMode = ThemeMode.Light
    ) = runBlocking {
        prefs.setHasAgreedToTerms(true)
        prefs.setDefaultTab(TabType.CLOCK)
        prefs.setCurrentClockStyle(style)
        prefs.setTimeFormat(format)
        prefs.setShowDate(showDate)
        prefs.setTickSoundEnabled(tick)
        prefs.setHasViewedAllClockStyles(viewedAll)
        prefs.setThemeMode(theme)
    }

    private fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(MainActivity::class.java).also { rule.waitForIdle() }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // Either the present time or that of a few seconds ago, which the clock may still show.
    private fun showsTime(vararg patterns: String) = listOf(0L, 5L).any { back ->
        val time = LocalDateTime.now().minusSeconds(back)
        patterns.all { shows(time.format(DateTimeFormatter.ofPattern(it))) }
    }

    private fun storedStyle() = runBlocking { prefs.currentClockStyle.first() }

    // The pager turns to the stored style once the store is read; a swipe before that starts on the first.
    private fun waitForStoredStyle() = waitFor(rule) {
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(HorizontalScrollAxisRange)).fetchSemanticsNodes()
            .any { it.config[HorizontalScrollAxisRange].value() > 0f }
    }

    private fun swipe() {
        // The stored agreement closes the dialog once the store is read on its own thread.
        waitFor(rule) { !shows(context.getString(R.string.agreement_title)) }
        rule.onRoot().performTouchInput { swipeLeft() }
        rule.waitForIdle()
    }

    @Test
    fun clockShowsTheTimeAndReopensOnTheSwipedStyle() {
        store()
        launch().use {
            assertTrue(showsTime("HH", "mm"))
            swipe()
            waitFor(rule) { storedStyle() == ClockStyle.STYLE_2 }
        }
        // A restart opens on style 2, so the next swipe reaches style 3.
        launch().use {
            waitForStoredStyle()
            swipe()
            waitFor(rule) { storedStyle() == ClockStyle.STYLE_3 }
        }
    }

    @Test
    fun twelveHourFormatShowsAmPmAndDateShowsDateAndWeekday() {
        store(format = TimeFormat.FORMAT_12, showDate = true)
        launch().use {
            waitFor(rule) { showsTime("hh", "a") && showsTime("MMMM d, yyyy", "EEEE") }
        }
    }

    @Test
    fun hintArrowIsGoneOnceTheLastStyleIsReachedAndDarkModeGivesTheDarkFace() {
        store(style = ClockStyle.STYLE_6, theme = ThemeMode.Dark)
        // The arrow only moves while the test drives the clock; it is fully shown from 375 to
        // 1125 ms of each 1500 ms sweep.
        fun arrowPixels(viewedAll: Boolean): Int {
            rule.mainClock.autoAdvance = false
            val shot = launch().use { scenario ->
                // The stored values reach the clock once the store is read.
                lateinit var viewModel: ClockViewModel
                scenario.onActivity { viewModel = ViewModelProvider(it)[ClockViewModel::class.java] }
                waitFor(rule) { viewModel.uiState.value.run { isDarkMode && hasViewedAllClockStyles == viewedAll } }
                rule.mainClock.advanceTimeBy(700)
                scenario.screen()
            }
            rule.mainClock.autoAdvance = true
            val pixels = shot.pixels()
            assertTrue(pixels.count(0xFF191919.toInt()) > pixels.size / 4)
            // Only the arrow's place counts, 48 dp from the right edge and 32 dp high at the middle,
            // as the digits' edges elsewhere give some pixels of its grey.
            val arrowSize = (32 * context.resources.displayMetrics.density).toInt()
            return Bitmap.createBitmap(shot, shot.width - arrowSize * 3 / 2, (shot.height - arrowSize) / 2,
                arrowSize * 3 / 2, arrowSize).pixels().count(ARROW_DARK)
        }
        // The arrow's strokes give about a hundred pixels of its grey.
        assertTrue(arrowPixels(viewedAll = false) > 50)
        launch().use {
            waitForStoredStyle()
            swipe()
            waitFor(rule) { runBlocking { prefs.hasViewedAllClockStyles.first() } }
        }
        assertTrue(arrowPixels(viewedAll = true) < 10)
        // A colour given to the arrow is the one drawn
        rule.mainClock.autoAdvance = false
        launch().use {
            it.onActivity { activity -> activity.setContent { AnimatedArrow(color = Color.Red) } }
            rule.mainClock.advanceTimeBy(700)
            assertTrue(it.screen().pixels().count(Color.Red.toArgb()) > 20)
        }
        rule.mainClock.autoAdvance = true
    }

    @Test
    fun tickPlaysOnceASecondOnlyWhileTheSoundIsOn() {
        store(tick = true)
        // Android starts the manifest's providers with the app; this one starts ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        launch().use { scenario ->
            lateinit var viewModel: ClockViewModel
            scenario.onActivity { viewModel = ViewModelProvider(it)[ClockViewModel::class.java] }
            val pool = ClockViewModel::class.java.getDeclaredField("soundPool")
                .apply { isAccessible = true }.get(viewModel) as SoundPool
            val ticks = { shadowOf(pool).getResourcePlaybacks(R.raw.clock_ticking_sound).size }
            val looper = shadowOf(Looper.getMainLooper())
            waitFor(rule) { looper.idleFor(Duration.ofSeconds(1)); ticks() > 0 }
            fun ticksIn3s(): Int {
                shadowOf(pool).clearPlayed()
                looper.idleFor(Duration.ofSeconds(3))
                return ticks()
            }
            assertEquals(3, ticksIn3s())

            // In the background (the app stops a moment after its activity) the tick is silent.
            scenario.moveToState(Lifecycle.State.CREATED)
            looper.idleFor(Duration.ofSeconds(1))
            assertEquals(0, ticksIn3s())
            scenario.moveToState(Lifecycle.State.RESUMED)
            assertEquals(3, ticksIn3s())

            runBlocking { prefs.setTickSoundEnabled(false) }
            looper.idle()
            shadowOf(pool).clearPlayed()
            looper.idleFor(Duration.ofSeconds(3))
            assertEquals(0, ticks())
        }
    }

    @Test
    fun flipDigitViewEndsOnTheNewDigit() {
        fun draw(view: View) = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).also {
            view.layout(0, 0, 60, 90)
            view.draw(Canvas(it))
        }
        val flipped = FlipDigitView(context).apply { setDigit(3); flipTo(8) }
        val midway = draw(flipped)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val eight = draw(FlipDigitView(context).apply { setDigit(8) })
        assertFalse(midway.sameAs(eight))
        assertTrue(draw(flipped).sameAs(eight))
    }

    // The window as drawn now, without waiting for a frame (the test drives the clock itself).
    private fun ActivityScenario<MainActivity>.screen(): Bitmap {
        lateinit var bitmap: Bitmap
        onActivity { activity ->
            val view = activity.window.decorView
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
        }
        return bitmap
    }

    private fun Bitmap.pixels() = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }

    private fun IntArray.count(color: Int) = count { it == color }

    private companion object {
        const val ARROW_DARK = 0xFFB3B3B3.toInt()
    }
}
