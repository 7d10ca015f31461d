/*
 * Draws a full-screen clock with hours, minutes and seconds stacked in three rows of two flip
 * digits, each over a blurred shadow, and an optional date line underneath. The public composable
 * collects the view model's UI state, formats the current time into two-character strings and
 * passes each character to a private helper that hosts an Android view. The helper creates that
 * view once with its first digit and mode, then on later recompositions tells it to flip to the
 * new digit and reapplies the mode. Every size is multiplied by the factor from
 * rememberScreenScale.
 */
package com.welredex.ui.clock.styles

import android.graphics.BlurMaskFilter
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.welredex.data.model.TimeFormat
import com.welredex.ui.components.DateDisplay
import com.welredex.ui.components.FlipDigitView
import com.welredex.ui.theme.DarkBackground
import com.welredex.ui.theme.LightBackground
import com.welredex.ui.util.rememberScreenScale
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter

/**
 * Clock Style 3 - With drop shadow
 * Digits stacked in separate rows, with drop shadow
 * Date displayed below clock
 */
@Composable
fun ClockStyle3(viewModel: ClockViewModel) {
    // Collecting the state flow makes this composable recompose on every emission, which is what
    // moves the digits forward as time passes.
    val uiState by viewModel.uiState.collectAsState()
    val time = uiState.currentTime
    val scale = rememberScreenScale()

    // Both patterns are zero-padded, so each string always has exactly two characters and indices
    // 0 and 1 below are always present; at 13:05 "HH" gives "13" and "hh" gives "01".
    val hourStr = if (uiState.timeFormat == TimeFormat.FORMAT_24) {
        time.format(DateTimeFormatter.ofPattern("HH"))
    } else {
        time.format(DateTimeFormatter.ofPattern("hh"))
    }
    val minuteStr = time.format(DateTimeFormatter.ofPattern("mm"))
    val secondStr = time.format(DateTimeFormatter.ofPattern("ss"))
    val isDarkMode = uiState.isDarkMode

    val backgroundColor = if (isDarkMode) DarkBackground else LightBackground

    // Used only for the downward offset; with scale 1.5 this is 150dp and the content moves down
    // 75dp.
    val clockHeight = (100 * scale).dp
    val digitSpacingDp = (12 * scale).dp
    // Height over width is about 1.5 (188.57 / 125.72), and both scale by the same factor, so
    // every digit keeps that shape at any screen size.
    val digitWidth = (125.7151f * scale).dp
    val digitHeight = (188.57265f * scale).dp

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .offset(y = clockHeight / 2),   // shift content down by half the clock height
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The inner column spaces the three rows and the date by the same gap as the digits
            // within a row, so the grid looks even in both directions.
            Column(
                verticalArrangement = Arrangement.spacedBy(digitSpacingDp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Hour row: two digits side by side
                Row(
                    horizontalArrangement = Arrangement.spacedBy(digitSpacingDp),
                    verticalAlignment = Alignment.Top
                ) {
                    FlipDigit(hourStr[0], isDarkMode, scale, digitWidth, digitHeight)
                    FlipDigit(hourStr[1], isDarkMode, scale, digitWidth, digitHeight)
                }

                // Minute row: two digits side by side
                Row(
                    horizontalArrangement = Arrangement.spacedBy(digitSpacingDp),
                    verticalAlignment = Alignment.Top
                ) {
                    FlipDigit(minuteStr[0], isDarkMode, scale, digitWidth, digitHeight)
                    FlipDigit(minuteStr[1], isDarkMode, scale, digitWidth, digitHeight)
                }

                // Second row: two digits side by side
                Row(
                    horizontalArrangement = Arrangement.spacedBy(digitSpacingDp),
                    verticalAlignment = Alignment.Top
                ) {
                    FlipDigit(secondStr[0], isDarkMode, scale, digitWidth, digitHeight)
                    FlipDigit(secondStr[1], isDarkMode, scale, digitWidth, digitHeight)
                }

                // Inside the spaced column, so the date sits one digit gap plus 8dp times scale
                // below the seconds row.
                if (uiState.showDate) {
                    DateDisplay(
                        viewModel.getFormattedDate(),
                        viewModel.getWeekday(),
                        Color(0xFF7C7C7C),
                        Modifier.padding(top = 8.dp * scale),
                    )
                }
            }
        }
    }
}

@Composable
private fun FlipDigit(digit: Char, isDarkMode: Boolean, scale: Float, width: Dp, height: Dp) {
    // The character comes from a zero-padded numeric time pattern, so it is always 0 to 9; any
    // other character would make toInt throw.
    val digitInt = digit.toString().toInt()
    val shadowBlurDp = (12 * scale).dp
    val shadowOffsetYDp = (8 * scale).dp
    val cornerRadius = (16.76f * scale).dp

    // The factory runs only when the view is first created, so later changes reach the view only
    // through the update block.
    AndroidView(
        factory = { context ->
            FlipDigitView(context).apply {
                setDigit(digitInt)
                setDarkMode(isDarkMode)
            }
        },
        modifier = Modifier
            .width(width)
            .height(height)
            .drawBehind {
                // Blurred rounded-rect drop shadow, shifted down beneath the digit
                val shadowColor = Color.Black.copy(alpha = 0.133f)
                // The dp values are turned into pixels with the draw scope's density on each draw;
                // with scale 1 and density 2 the blur radius is 24px.
                val blurPx = shadowBlurDp.toPx()
                val offsetYPx = shadowOffsetYDp.toPx()
                val cornerRadiusPx = cornerRadius.toPx()
                val canvas = drawContext.canvas
                val paint = Paint()
                val frameworkPaint = paint.asFrameworkPaint()
                frameworkPaint.color = shadowColor.toArgb()
                frameworkPaint.maskFilter = BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL)
                // The shadow has the view's own size, shifted down by the offset. Because
                // drawBehind paints before the view, the view hides the upper part, and only the
                // blurred band below and around its edges stays visible.
                canvas.drawRoundRect(
                    0f, offsetYPx,
                    size.width, size.height + offsetYPx,
                    cornerRadiusPx, cornerRadiusPx, paint
                )
            },
        update = { view ->
            view.flipTo(digitInt)
            view.setDarkMode(isDarkMode)
        }
    )
}
