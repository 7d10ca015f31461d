/*
 * Catalog entry: string id, name and cover resources, and its audio source.
 */
package com.welredex.data.model

data class WhiteNoiseSound(
    val id: String,
    val nameRes: Int,
    val coverRes: Int,
    val source: SoundSource
)
