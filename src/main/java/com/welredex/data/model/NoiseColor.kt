/*
 * Three noise colours selectable by a SoundSource.Noise entry.
 */
package com.welredex.data.model

enum class NoiseColor {
    WHITE, PINK, BROWN
}
