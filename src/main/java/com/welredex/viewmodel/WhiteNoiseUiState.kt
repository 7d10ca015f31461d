package com.welredex.viewmodel

import com.welredex.data.model.WhiteNoiseSound
import com.welredex.data.model.WhiteNoiseSounds

/**
 * White noise page UI state
 */
data class WhiteNoiseUiState(
    /** Current play state */
    val playState: WhiteNoisePlayState = WhiteNoisePlayState.STOPPED,
    /** Currently playing sound */
    val currentSound: WhiteNoiseSound? = null,
    /** Available sounds list */
    val sounds: List<WhiteNoiseSound> = WhiteNoiseSounds.sounds,
    /** Last selected sound */
    val lastSelectedSound: WhiteNoiseSound = WhiteNoiseSounds.sounds.first(),
    /** Scroll position of sound list */
    val scrollIndex: Int = 0,
    val scrollOffset: Int = 0,
    /** Whether scrollIndex and scrollOffset hold the saved position yet */
    val scrollRestored: Boolean = false
)
