package com.welredex.data

/** Represents the current playback snapshot for a white noise track. */
data class WhiteNoisePlayback(
    val soundId: String? = null,
    val state: WhiteNoisePlaybackState = WhiteNoisePlaybackState.STOPPED
)
