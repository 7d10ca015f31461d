/*
 * Keeps one process-wide white noise playback snapshot and a derived playing flag, both exposed as
 * read-only StateFlows. update is the only writer and sets both.
 */
package com.welredex.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Global state manager for white noise playback state.
 * Exposes the playback status as observable state flows.
 */
object WhiteNoiseStateManager {
    private val _playback = MutableStateFlow(WhiteNoisePlayback())
    val playback: StateFlow<WhiteNoisePlayback> = _playback.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    fun update(soundId: String?, state: WhiteNoisePlaybackState) {
        // A stopped state always drops the sound id, so update("rain", STOPPED) publishes
        // WhiteNoisePlayback(null, STOPPED).
        val normalizedSoundId = when (state) {
            WhiteNoisePlaybackState.STOPPED -> null
            else -> soundId
        }
        _playback.value = WhiteNoisePlayback(soundId = normalizedSoundId, state = state)
        // PAUSED yields false here.
        _isPlaying.value = state == WhiteNoisePlaybackState.PLAYING
    }
}
