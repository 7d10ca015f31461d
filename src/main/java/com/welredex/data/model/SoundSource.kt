package com.welredex.data.model

/**
 * Represents the source of a white noise sound
 */
sealed interface SoundSource {
    /**
     * Procedural noise generation
     */
    data class Noise(val color: NoiseColor) : SoundSource
    
    /**
     * Recorded audio resource with an optional loop specification
     */
    data class Recording(
        val audioRes: Int,
        val loop: LoopSpec? = null
    ) : SoundSource
}
