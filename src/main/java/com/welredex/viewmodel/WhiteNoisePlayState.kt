package com.welredex.viewmodel

/**
 * White noise player state
 */
enum class WhiteNoisePlayState {
    /**
     * Default playState of WhiteNoiseUiState starts here.
     */
    STOPPED,   // Stopped
    PLAYING,   // Playing
    PAUSED     // Paused
}
