/*
 * Draws an analog clock on a Compose Canvas from the view model's UI state, with an optional date
 * line under the dial. Each recomposition reads the time, screen scale, theme and format flags
 * from the collected state, then the canvas paints three offset shadow discs, the face, three
 * rotated rectangular hands, a two-tone knob and an AM/PM label. Draw order matters because later
 * calls paint over earlier ones, so the shadows go first and the knob covers the inner ends of the
 * hour and minute hands. Every size is a design value multiplied by the screen scale.
 */
package com.welredex.ui.clock.styles

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welredex.data.model.TimeFormat
import com.welredex.ui.components.DateDisplay
import com.welredex.ui.theme.AnalogClockFace
import com.welredex.ui.theme.AnalogClockHourHand
import com.welredex.ui.theme.AnalogClockMinuteHand
import com.welredex.ui.theme.AnalogClockSecondHand
import com.welredex.ui.theme.DarkBackground
import com.welredex.ui.theme.LightBackground
import com.welredex.ui.util.rememberScreenScale
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter

/**
 * Analog clock style 4.
 * Background: light = #EAEAE8, dark = #191919.
 * Design size: 300dp container, 150dp dial radius.
 */
@Composable
fun ClockStyle4(viewModel: ClockViewModel) {
    // Collecting the state flow makes each new time emission recompose this function and redraw
    // the hands.
    val uiState by viewModel.uiState.collectAsState()
    val time = uiState.currentTime
    val scale = rememberScreenScale()

    val hour = time.hour
    val minute = time.minute
    val second = time.second
    // Maps 0..23 to 0..11, e.g. 15 becomes 3; noon and midnight both become 0, which is the 12
    // o'clock position.
    val hour12 = hour % 12

    // Pattern "a" gives the locale's AM/PM marker; in 24-hour format the value is null and the
    // label is skipped.
    val amPm = if (uiState.timeFormat == TimeFormat.FORMAT_12)
        time.format(DateTimeFormatter.ofPattern("a")) else null

    val isDark = uiState.isDarkMode
    val bgColor = if (isDark) DarkBackground else LightBackground
    val dateColor = Color(0xFF7C7C7C)

    val containerSize = (300 * scale).dp
    // Kept as a plain float and converted inside the canvas with dp.toPx(), so at scale 1 the dial
    // radius is 150dp.
    val dialRadius = 150f * scale
    val datePadding = (32 * scale).dp

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.size(containerSize),
                contentAlignment = Alignment.Center
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val cx = size.width / 2
                    val cy = size.height / 2
                    val center = Offset(cx, cy)
                    // Face radius in pixels; every shadow radius and the AM/PM position are
                    // derived from it.
                    val r = dialRadius.dp.toPx()

                    // Face shadow layer 3
                    run {
                        // The outermost shadow sits 50dp below centre with radius r + 10 + 40,
                        // which is 200dp at scale 1, wider than the face.
                        val offset = (50 * scale).dp.toPx()
                        val blurRadius = (40 * scale).dp.toPx()
                        val shadowRadius = r + (10 * scale).dp.toPx() + blurRadius
                        val shadowCenter = Offset(cx, cy + offset)
                        // The evenly spaced stops fade from 0.15 alpha at the shadow centre to
                        // fully clear at its rim, so the disc edge blends into the background.
                        val gradient = Brush.radialGradient(
                            colors = listOf(Color.Black.copy(alpha = 0.15f), Color.Black.copy(alpha = 0.08f), Color.Black.copy(alpha = 0f)),
                            center = shadowCenter, radius = shadowRadius
                        )
                        drawCircle(gradient, shadowRadius, shadowCenter)
                    }

                    // Face shadow layer 2
                    run {
                        val offset = (35 * scale).dp.toPx()
                        val blurRadius = (30 * scale).dp.toPx()
                        // The middle shadow has radius r + 5 + 30, which is 185dp at scale 1, and
                        // is offset by 35dp with darker stops.
                        val shadowRadius = r + (5 * scale).dp.toPx() + blurRadius
                        val shadowCenter = Offset(cx, cy + offset)
                        val gradient = Brush.radialGradient(
                            colors = listOf(Color.Black.copy(alpha = 0.267f), Color.Black.copy(alpha = 0.133f), Color.Black.copy(alpha = 0f)),
                            center = shadowCenter, radius = shadowRadius
                        )
                        drawCircle(gradient, shadowRadius, shadowCenter)
                    }

                    // Face shadow layer 1
                    run {
                        val offset = (20 * scale).dp.toPx()
                        val blurRadius = (25 * scale).dp.toPx()
                        // The innermost and darkest shadow has radius r + 25 (175dp at scale 1)
                        // and is offset by 20dp; it is painted after the other two so it lies on
                        // top.
                        val shadowRadius = r + blurRadius
                        val shadowCenter = Offset(cx, cy + offset)
                        val gradient = Brush.radialGradient(
                            colors = listOf(Color(0xFF1B2129).copy(alpha = 0.5f), Color(0xFF1B2129).copy(alpha = 0.24f), Color.Black.copy(alpha = 0f)),
                            center = shadowCenter, radius = shadowRadius
                        )
                        drawCircle(gradient, shadowRadius, shadowCenter)
                    }

                    // Face
                    drawCircle(color = AnalogClockFace, radius = r, center = center)

                    // Hour hand
                    val hourAngle = (hour12 + minute / 60f) * 30f
                    val hourLen = (80 * scale).dp.toPx()
                    val hourHW = (10 * scale).dp.toPx()
                    // The hand is built pointing straight up and then rotated clockwise about the
                    // centre; at 3:30 the angle is (3 + 30/60) * 30 = 105 degrees, so the hand
                    // moves smoothly between hour marks.
                    withTransform({ rotate(hourAngle, center) }) {
                        drawPath(Path().apply {
                            // The rectangle spans hourHW / 2 either side of cx and runs from the
                            // centre up to cy - hourLen.
                            moveTo(cx - hourHW / 2, cy)
                            lineTo(cx - hourHW / 2, cy - hourLen)
                            lineTo(cx + hourHW / 2, cy - hourLen)
                            lineTo(cx + hourHW / 2, cy)
                            close()
                        }, AnalogClockHourHand)
                    }

                    // Minute hand
                    val minuteAngle = minute * 6f
                    val minuteLen = (111 * scale).dp.toPx()
                    val minuteHW = (10 * scale).dp.toPx()
                    // The angle uses whole minutes only, so the minute hand steps once per minute;
                    // at 45 minutes it is 270 degrees.
                    withTransform({ rotate(minuteAngle, center) }) {
                        drawPath(Path().apply {
                            moveTo(cx - minuteHW / 2, cy)
                            lineTo(cx - minuteHW / 2, cy - minuteLen)
                            lineTo(cx + minuteHW / 2, cy - minuteLen)
                            lineTo(cx + minuteHW / 2, cy)
                            close()
                        }, AnalogClockMinuteHand)
                    }

                    // Second hand
                    val secondAngle = second * 6f
                    val secondLen = (117 * scale).dp.toPx()
                    val secondW = (1.2f * scale).dp.toPx()
                    // The angle is six degrees per second, so at 15 seconds it is 90 degrees.
                    withTransform({ rotate(secondAngle, center) }) {
                        drawPath(Path().apply {
                            // The second hand starts 24.741 scaled dp above the centre rather than
                            // at it, so its inner end stays clear of the centre.
                            moveTo(cx - secondW / 2, cy - (24.741f * scale).dp.toPx())
                            lineTo(cx - secondW / 2, cy - secondLen)
                            lineTo(cx + secondW / 2, cy - secondLen)
                            lineTo(cx + secondW / 2, cy - (24.741f * scale).dp.toPx())
                            close()
                        }, AnalogClockSecondHand)
                    }

                    // Knob
                    drawCircle(Color(0xFF4C4C4C), (12 * scale).dp.toPx(), center)
                    // This smaller disc is painted over the 12dp one, leaving a darker ring around
                    // a lighter centre.
                    drawCircle(Color(0xFF919191), (5 * scale).dp.toPx(), center)

                    // AM/PM
                    if (amPm != null) {
                        // The y value is the text baseline, 30dp below the top of the dial; at
                        // scale 1 that is r - 30 = 120dp above the centre.
                        val amPmYOffset = cy - r + (30 * scale).dp.toPx()
                        // Text size goes through sp, so it follows the user's font scale as well
                        // as the screen scale.
                        val paint = Paint().apply {
                            color = 0xFF7C7C7C.toInt()
                            textSize = (14 * scale).sp.toPx()
                            textAlign = Paint.Align.CENTER
                            isAntiAlias = true
                        }
                        // Text is drawn on the platform canvas; with CENTER alignment, cx is the
                        // horizontal middle of the label.
                        drawContext.canvas.nativeCanvas.drawText(amPm, cx, amPmYOffset, paint)
                    }
                }
            }

            if (uiState.showDate) {
                // The date text and weekday come from the view model and sit under the dial, with
                // the top padding scaled like the rest.
                DateDisplay(viewModel.getFormattedDate(), viewModel.getWeekday(), dateColor, Modifier.padding(top = datePadding))
            }
        }
    }
}
