/*
 * Checks both sound engines without real audio. SeamlessLoopPlayer is stepped through the main
 * looper while the shadow MediaPlayers' positions and volumes are read. NoiseGenerator's samples
 * are measured for how much high-frequency energy each colour keeps. The last test makes both
 * players fail and counts what reaches onError.
 */
package com.welredex.whitenoise

import android.media.MediaPlayer
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.welredex.R
import com.welredex.data.model.LoopSpec
import com.welredex.data.model.NoiseColor
import com.welredex.service.NoiseGenerator
import com.welredex.service.NoisePlayer
import com.welredex.service.SeamlessLoopPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import kotlin.random.Random

/** The recordings' loop points and the generated noise colours. */
@RunWith(RobolectricTestRunner::class)
class SoundEnginesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val players = mutableListOf<ShadowMediaPlayer>()
    private val mediaPlayers = mutableListOf<MediaPlayer>()

    private fun loopPlayer(loop: LoopSpec?): SeamlessLoopPlayer {
        // Every source reports 20 s of media, longer than any loop point used here.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(20_000, 0) }
        // The listener is replaced on each call while the lists keep growing, so a second
        // loopPlayer call adds its players after the first's.
        ShadowMediaPlayer.setCreateListener { player, shadow -> players += shadow; mediaPlayers += player }
        return SeamlessLoopPlayer(context, R.raw.light_rain, loop).apply { start() }
    }

    /**
     * Virtual time already run since the player started.
     */
    private var now = 0L

    /** Runs the main looper until [ms] after the player started. */
    private fun advanceTo(ms: Long) {
        // Runs only the difference from now, so calls must move forward in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - now))
        now = ms
    }

    @Test
    fun recordingCrossfadesIntoASecondPlayerOverTheLastCrossfadeMsBeforeEndMs() {
        loopPlayer(LoopSpec(startMs = 1000, endMs = 10_000, crossfadeMs = 2000))
        // With a crossfade, two players exist right after start.
        val (first, second) = players
        // Position tracks elapsed time from 0, and the fade starts at endMs - crossfadeMs = 8_000.
        advanceTo(7_900)
        assertTrue(first.isReallyPlaying && !second.isReallyPlaying)
        advanceTo(9_000)
        // Halfway through the fade, at 9_000, each player is at half volume. The second player
        // started at startMs 1_000 when the fade began, so it is at 1_000 + 1_000 = 2_000.
        assertTrue(second.isReallyPlaying)
        assertEquals(0.5f, first.leftVolume, 0.05f)
        assertEquals(0.5f, second.leftVolume, 0.05f)
        assertEquals(2_000f, second.currentPositionRaw.toFloat(), 60f)
        advanceTo(10_100)
        assertFalse(first.isReallyPlaying)
        assertEquals(1f, second.leftVolume)
        // The next round fades from the second player back into the first, again from startMs.
        advanceTo(17_500)
        assertTrue(first.isReallyPlaying)
        assertEquals(3_500f, first.currentPositionRaw.toFloat(), 60f)
    }

    @Test
    fun withoutCrossfadeARecordingJumpsBackAtEndMsAndWithoutLoopTheWholeFileLoops() {
        loopPlayer(LoopSpec(startMs = 1000, endMs = 5000, crossfadeMs = 0))
        // endMs 5_000 is reached at 5_000; the same player jumps to 1_000 and runs 30 ms more, and
        // no second player is created.
        advanceTo(5_030)
        assertEquals(1, players.size)
        assertEquals(1_030f, players[0].currentPositionRaw.toFloat(), 60f)

        loopPlayer(null)
        // Index 1 is the player of the loopless call, since the first call made only one.
        assertTrue(mediaPlayers[1].isLooping && players[1].isReallyPlaying)
    }

    @Test
    fun noiseColoursLoseHighFrequencyEnergyFromWhiteToPinkToBrown() {
        // Energy of the sample-to-sample difference over the signal's energy: 2 for white noise,
        // less the more the spectrum leans to low frequencies.
        fun highShare(color: NoiseColor): Double {
            val generator = NoiseGenerator(color, Random(1))
            val x = DoubleArray(50_000) { generator.next().toDouble() }
            // For uncorrelated samples the mean of (a - b)^2 is twice the variance, so white noise
            // gives about 2. Random(1) makes the values the same on every run.
            return (1 until x.size).sumOf { (x[it] - x[it - 1]).let { d -> d * d } } / x.sumOf { it * it }
        }
        val white = highShare(NoiseColor.WHITE)
        val pink = highShare(NoiseColor.PINK)
        val brown = highShare(NoiseColor.BROWN)
        assertEquals(2.0, white, 0.1)
        assertTrue("pink $pink", pink < white / 2 && pink > brown * 2)
        assertTrue("brown $brown", brown < 0.1)
    }

    @Test
    fun failuresReachOnError() {
        val errors = mutableListOf<Throwable>()
        // No media registered for the resource: the recording cannot be opened.
        SeamlessLoopPlayer(context, R.raw.light_rain, null).apply { onError = { errors += it } }.start()
        // Makes AudioTrack.play throw, so the noise player fails as it starts.
        ShadowAudioTrack.enableIllegalStateOnPlay(true)
        NoisePlayer(context, NoiseColor.WHITE).apply { onError = { errors += it } }.start()
        // One error is expected from each player.
        assertEquals(2, errors.size)
    }
}
