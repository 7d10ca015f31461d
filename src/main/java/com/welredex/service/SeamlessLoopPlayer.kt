package com.welredex.service

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.welredex.data.model.LoopSpec

/**
 * Plays a raw recording from its start and loops it without a gap. With a LoopSpec, playback
 * returns to startMs on reaching endMs: over the last crossfadeMs before endMs a second
 * MediaPlayer fades in from startMs while the first fades out, then the two swap roles. A
 * crossfadeMs of 0 is a plain seek back. Without a LoopSpec the whole file loops.
 */
class SeamlessLoopPlayer(
    private val context: Context,
    private val audioRes: Int,
    private val loop: LoopSpec?
) : AmbientPlayer {

    override var onError: ((Throwable) -> Unit)? = null

    private val handler = Handler(Looper.getMainLooper())
    private val tick = Runnable { step() }
    private var current: MediaPlayer? = null
    // The second player for the crossfade; it plays only while fading is true.
    private var next: MediaPlayer? = null
    private var fading = false

    override fun start() {
        try {
            val player = create()
            current = player
            if (loop == null) player.isLooping = true
            else if (loop.crossfadeMs > 0) next = create()
            player.start()
            schedule()
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    override fun pause() {
        handler.removeCallbacks(tick)
        current?.pause()
        if (fading) next?.pause()
    }

    override fun resume() {
        current?.start()
        if (fading) next?.start()
        schedule()
    }

    override fun release() {
        handler.removeCallbacks(tick)
        current?.release()
        next?.release()
        current = null
        next = null
    }

    private fun create(): MediaPlayer {
        val player = MediaPlayer.create(context, audioRes)
            ?: throw IllegalStateException("Cannot play raw resource $audioRes")
        player.setOnErrorListener { _, what, extra ->
            onError?.invoke(IllegalStateException("MediaPlayer error $what ($extra)"))
            true
        }
        return player
    }

    private fun step() {
        val loop = loop ?: return
        val player = current ?: return
        val position = player.currentPosition
        val fadeStart = loop.endMs - loop.crossfadeMs
        when {
            loop.crossfadeMs == 0 && position >= loop.endMs -> player.seekTo(loop.startMs)
            fading && position >= loop.endMs -> {
                // The crossfade is over: the second player carries on alone, the first waits its turn.
                player.pause()
                current = next
                next = player
                fading = false
                current?.setVolume(1f, 1f)
            }
            position >= fadeStart -> {
                val incoming = next ?: return
                if (!fading) {
                    incoming.seekTo(loop.startMs)
                    incoming.setVolume(0f, 0f)
                    incoming.start()
                    fading = true
                }
                val fraction = ((position - fadeStart).toFloat() / loop.crossfadeMs).coerceAtMost(1f)
                player.setVolume(1f - fraction, 1f - fraction)
                incoming.setVolume(fraction, fraction)
            }
        }
        schedule()
    }

    /** Wakes at the next point where the loop has work: the fade's start, its next step, or endMs. */
    private fun schedule() {
        val loop = loop ?: return
        val position = current?.currentPosition ?: return
        val target = if (fading) minOf(position + FADE_STEP_MS, loop.endMs) else loop.endMs - loop.crossfadeMs
        handler.postDelayed(tick, (target - position).toLong().coerceAtLeast(1))
    }

    private companion object {
        const val FADE_STEP_MS = 50
    }
}
