package com.welredex.service

/**
 * A sound that WhiteNoiseService plays until it is released: a looped recording or generated noise.
 */
interface AmbientPlayer {
    /** Called when playback fails, possibly from another thread; the player is then unusable. */
    var onError: ((Throwable) -> Unit)?

    fun start()
    fun pause()
    fun resume()
    fun release()
}
