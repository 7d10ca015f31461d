package com.welredex.service

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import com.welredex.data.model.NoiseColor
import kotlin.random.Random

/**
 * Generates endless white, pink or brown noise into a streaming AudioTrack on a thread of its own.
 */
class NoisePlayer(
    context: Context,
    private val color: NoiseColor
) : AmbientPlayer {

    override var onError: ((Throwable) -> Unit)? = null

    private val lock = Object()
    @Volatile private var running = false
    private var paused = false
    private var track: AudioTrack? = null
    private var thread: Thread? = null

    override fun start() {
        try {
            val bufferBytes = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            val audioTrack = AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build())
                .setAudioFormat(AudioFormat.Builder()
                    .setSampleRate(SAMPLE_RATE)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build())
                .setBufferSizeInBytes(bufferBytes * 2)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
            track = audioTrack
            running = true
            audioTrack.play()
            thread = Thread({ writeLoop(audioTrack, ByteArray(bufferBytes)) }, "NoisePlayer").apply { start() }
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    override fun pause() {
        synchronized(lock) { paused = true }
        track?.pause()
    }

    override fun resume() {
        track?.play()
        synchronized(lock) {
            paused = false
            lock.notifyAll()
        }
    }

    override fun release() {
        running = false
        synchronized(lock) { lock.notifyAll() }
        // Pausing and flushing wakes a write that is waiting for room in the buffer.
        track?.pause()
        track?.flush()
        thread?.join()
        track?.release()
        track = null
        thread = null
    }

    private fun writeLoop(audioTrack: AudioTrack, buffer: ByteArray) {
        val generator = NoiseGenerator(color)
        try {
            while (running) {
                synchronized(lock) { while (paused && running) lock.wait() }
                // 16-bit little-endian PCM, one sample per two bytes.
                for (i in 0 until buffer.size / 2) {
                    val sample = (generator.next().coerceIn(-1f, 1f) * Short.MAX_VALUE).toInt()
                    buffer[2 * i] = sample.toByte()
                    buffer[2 * i + 1] = (sample shr 8).toByte()
                }
                val written = audioTrack.write(buffer, 0, buffer.size)
                if (written < 0 && running) throw IllegalStateException("AudioTrack write failed: $written")
            }
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    private companion object {
        const val SAMPLE_RATE = 44100
    }
}

/**
 * Noise samples of one color, about -1..1. White is flat; pink falls 3 dB an octave (Paul Kellet's
 * filter of white noise); brown falls 6 dB an octave (leaky integration of white noise).
 */
internal class NoiseGenerator(private val color: NoiseColor, private val random: Random = Random.Default) {
    private val b = DoubleArray(7)
    private var brown = 0.0

    fun next(): Float {
        val white = random.nextDouble(-1.0, 1.0)
        return when (color) {
            NoiseColor.WHITE -> white
            NoiseColor.PINK -> {
                b[0] = 0.99886 * b[0] + white * 0.0555179
                b[1] = 0.99332 * b[1] + white * 0.0750759
                b[2] = 0.96900 * b[2] + white * 0.1538520
                b[3] = 0.86650 * b[3] + white * 0.3104856
                b[4] = 0.55000 * b[4] + white * 0.5329522
                b[5] = -0.7616 * b[5] - white * 0.0168980
                val pink = b[0] + b[1] + b[2] + b[3] + b[4] + b[5] + b[6] + white * 0.5362
                b[6] = white * 0.115926
                pink * 0.11
            }
            NoiseColor.BROWN -> {
                brown = (brown + 0.02 * white) / 1.02
                brown * 3.5
            }
        }.toFloat()
    }
}
