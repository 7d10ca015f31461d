/*
 * Holds the fixed catalog of fourteen sounds and a lookup by id. Eleven entries are Recording
 * sources backed by raw audio resources, each with a LoopSpec. The other three are Noise sources
 * with a colour and no audio file. Callers read the list directly through sounds, in declaration
 * order, or resolve a saved id with byId. Nothing here plays audio; it only describes what a
 * player should use.
 */
package com.welredex.data.model

import com.welredex.R

/**
 * As a Kotlin object, the list is built once on first access and shared by every caller.
 */
object WhiteNoiseSounds {
    /**
     * Every Recording entry here has startMs below endMs, so its loop window is endMs minus
     * startMs; for example, birds_sing spans 47900 - 2400 = 45500 ms. Each non-zero crossfadeMs
     * equals 15% of that window, rounded and capped at 6000. For instance, light_rain gives 15000
     * × 0.15 = 2250 and campfire_night_wind gives 26450 × 0.15 = 3967.5, stored as 3968. The
     * 7312.5 from thunderstorm_rain is held at 6000. music_box and guitar_melody use 0, so they
     * loop with no crossfade.
     */
    val sounds = listOf(
        WhiteNoiseSound(
            id = "thunderstorm_rain",
            nameRes = R.string.white_noise_thunderstorm_rain,
            coverRes = R.drawable.cover_thunderstorm_rain,
            source = SoundSource.Recording(
                audioRes = R.raw.thunderstorm_and_rain,
                loop = LoopSpec(
                    startMs = 0,
                    endMs = 48750,
                    crossfadeMs = 6000
                )
            )
        ),
        WhiteNoiseSound(
            id = "thunder_rumble",
            nameRes = R.string.white_noise_thunder_rumble,
            coverRes = R.drawable.cover_thunder_rumble,
            source = SoundSource.Recording(
                audioRes = R.raw.thunder_rumble_during_a_storm,
                loop = LoopSpec(
                    startMs = 0,
                    endMs = 48000,
                    crossfadeMs = 6000
                )
            )
        ),
        WhiteNoiseSound(
            id = "birds_sing",
            nameRes = R.string.white_noise_birds_sing,
            coverRes = R.drawable.cover_birds_sing,
            source = SoundSource.Recording(
                audioRes = R.raw.flowing_water_and_birds,
                loop = LoopSpec(
                    startMs = 2400,
                    endMs = 47900,
                    crossfadeMs = 6000
                )
            )
        ),
        WhiteNoiseSound(
            id = "light_rain",
            nameRes = R.string.white_noise_light_rain,
            coverRes = R.drawable.cover_light_rain,
            source = SoundSource.Recording(
                audioRes = R.raw.light_rain,
                loop = LoopSpec(
                    startMs = 0,
                    endMs = 15000,
                    crossfadeMs = 2250
                )
            )
        ),
        WhiteNoiseSound(
            id = "jungle_rain_birds",
            nameRes = R.string.white_noise_jungle_rain_birds,
            coverRes = R.drawable.cover_jungle_rain_birds,
            source = SoundSource.Recording(
                audioRes = R.raw.jungle_rain_and_birds,
                loop = LoopSpec(
                    startMs = 4350,
                    endMs = 73300,
                    crossfadeMs = 6000
                )
            )
        ),
        WhiteNoiseSound(
            id = "campfire_night_wind",
            nameRes = R.string.white_noise_campfire_night_wind,
            coverRes = R.drawable.cover_campfire_night_wind,
            source = SoundSource.Recording(
                audioRes = R.raw.campfire_night_wind,
                loop = LoopSpec(
                    startMs = 1050,
                    endMs = 27500,
                    crossfadeMs = 3968
                )
            )
        ),
        WhiteNoiseSound(
            id = "blizzard_cold_winds",
            nameRes = R.string.white_noise_blizzard_cold_winds,
            coverRes = R.drawable.cover_blizzard_cold_winds,
            source = SoundSource.Recording(
                audioRes = R.raw.blizzard_cold_winds,
                loop = LoopSpec(
                    startMs = 3300,
                    endMs = 114650,
                    crossfadeMs = 6000
                )
            )
        ),
        WhiteNoiseSound(
            id = "music_box",
            nameRes = R.string.white_noise_music_box,
            coverRes = R.drawable.cover_music_box,
            source = SoundSource.Recording(
                audioRes = R.raw.music_box_loop,
                loop = LoopSpec(
                    startMs = 1000,
                    endMs = 54340,
                    crossfadeMs = 0
                )
            )
        ),
        WhiteNoiseSound(
            id = "guitar_melody",
            nameRes = R.string.white_noise_guitar_melody,
            coverRes = R.drawable.cover_guitar_melody,
            source = SoundSource.Recording(
                audioRes = R.raw.guitar_loop,
                loop = LoopSpec(
                    startMs = 1000,
                    endMs = 54980,
                    crossfadeMs = 0
                )
            )
        ),
        WhiteNoiseSound(
            id = "seaside",
            nameRes = R.string.white_noise_seaside,
            coverRes = R.drawable.cover_seaside,
            source = SoundSource.Recording(
                audioRes = R.raw.on_the_seaside,
                loop = LoopSpec(
                    startMs = 0,
                    endMs = 24600,
                    crossfadeMs = 3690
                )
            )
        ),
        WhiteNoiseSound(
            id = "water_flowing",
            nameRes = R.string.white_noise_water_flowing,
            coverRes = R.drawable.cover_water_flowing,
            source = SoundSource.Recording(
                audioRes = R.raw.water_flowing,
                loop = LoopSpec(
                    startMs = 0,
                    endMs = 6800,
                    crossfadeMs = 1020
                )
            )
        ),
        WhiteNoiseSound(
            id = "white_noise",
            nameRes = R.string.white_noise_white,
            coverRes = R.drawable.cover_white_noise,
            source = SoundSource.Noise(NoiseColor.WHITE)
        ),
        WhiteNoiseSound(
            id = "pink_noise",
            nameRes = R.string.white_noise_pink,
            coverRes = R.drawable.cover_pink_noise,
            source = SoundSource.Noise(NoiseColor.PINK)
        ),
        WhiteNoiseSound(
            id = "brown_noise",
            nameRes = R.string.white_noise_brown,
            coverRes = R.drawable.cover_brown_noise,
            source = SoundSource.Noise(NoiseColor.BROWN)
        )
    )

    /**
     * Resolves an id to its catalog entry by a linear scan of sounds. A null id returns null,
     * since no entry has a null id. An unknown id, such as one saved earlier and no longer listed,
     * also returns null, so callers must handle the missing case.
     */
    fun byId(id: String?): WhiteNoiseSound? {
        // find stops at the first match, so if two entries shared an id, the later one could never
        // be returned.
        return sounds.find { it.id == id }
    }
}
