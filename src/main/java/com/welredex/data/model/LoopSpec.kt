/*
 * Loop window in milliseconds and crossfade duration for a recorded sound.
 */
package com.welredex.data.model

data class LoopSpec(
    val startMs: Int,
    val endMs: Int,
    val crossfadeMs: Int
)
