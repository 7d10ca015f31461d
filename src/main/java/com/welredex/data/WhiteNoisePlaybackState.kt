package com.welredex.data

/** Describes whether white noise is currently playing, paused, or stopped. */
enum class WhiteNoisePlaybackState {
    /**
     * The default state; the manager always stores a null sound id with it.
     */
    STOPPED,
    PLAYING,
    PAUSED
}
