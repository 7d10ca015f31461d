/*
 * Loads five bundled fonts, each as its own single-font family for screens to use directly, and
 * exposes the default Material 3 Typography unchanged.
 */
package com.welredex.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.welredex.R

val michromaFont = FontFamily(Font(R.font.michroma))
val bonbonFont = FontFamily(Font(R.font.bonbon))
val ultraFont = FontFamily(Font(R.font.ultra))
val jetBrainsMonoFont = FontFamily(Font(R.font.jetbrains_mono))
val leagueGothicFont = FontFamily(Font(R.font.league_gothic))

val welreDexTypography = Typography()
