package com.welredex.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/**
 * Layout sizes are designed for a 360 dp screen (scale 1) and multiplied by this factor, taken
 * from the shorter side of the screen so that rotation keeps the same scale.
 */
@Composable
fun rememberScreenScale(): Float {
    val configuration = LocalConfiguration.current
    return minOf(configuration.screenWidthDp, configuration.screenHeightDp) / 360f
}
