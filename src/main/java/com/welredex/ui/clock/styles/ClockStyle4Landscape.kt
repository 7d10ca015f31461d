/*
 * Renders a full-screen analog clock for landscape orientation from the state a ClockViewModel
 * exposes. Each state emission recomposes the composable, which reads the current time and redraws
 * a Canvas in a fixed order: three offset radial-gradient shadow circles, the face, the hour,
 * minute and second hands, then two center dots. Each hand is drawn as an upright rectangle path
 * between a canvas save and restore, rotated about the center. Below the dial, a Column adds an
 * AM/PM label only in 12-hour format and a date line when showDate is set. The date's top padding
 * depends on whether that label is present.
 */
package com.welredex.ui.clock.styles

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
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
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter

/**
 * 风格四（横屏版）- 圆形表盘
 */
@Composable
fun ClockStyle4Landscape(viewModel: ClockViewModel) {
    // collectAsState subscribes to the view model's state, and each new state triggers a
    // recomposition, which is how the hands advance.
    val uiState by viewModel.uiState.collectAsState()
    val time = uiState.currentTime
    val configuration = LocalConfiguration.current
    
    // 横屏适配：表盘大小自适应
    val clockSize = (configuration.screenHeightDp * 0.6f).coerceIn(200f, 400f).dp
    
    val hour = time.hour
    val minute = time.minute
    val second = time.second
    // Maps 0–23 onto 0–11, so 15:xx gives 3, and both midnight and noon give 0, which points
    // straight up.
    val hour12 = hour % 12
    // A null value both hides the AM/PM label and selects the larger date padding further down.
    val amPm = if (uiState.timeFormat == TimeFormat.FORMAT_12) {
        // Pattern "a" yields the locale's AM/PM marker text for the current time.
        time.format(DateTimeFormatter.ofPattern("a"))
    } else null
    
    val backgroundColor = if (uiState.isDarkMode) DarkBackground else LightBackground
    // A fixed gray used in both dark and light mode, shared by the AM/PM label and the date.
    val textColor = Color(0xFF7C7C7C)
    
    Box(
        modifier = Modifier.fillMaxSize().background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // The Column arranges its children from the top, while the outer Box centers the whole
        // Column, so the dial and its text lines are centered together as one group.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Clock face with custom shadows
            Box(
                modifier = Modifier.size(clockSize),
                contentAlignment = Alignment.Center
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val centerX = size.width / 2
                    val centerY = size.height / 2
                    // The Box is sized square by clockSize, so minDimension equals both sides and
                    // the face fills the Canvas.
                    val radius = size.minDimension / 2
                    
                    // Scales shadow offsets designed for a 150dp radius. A 300dp clockSize gives a
                    // 150dp radius and a scale of 1. The 200dp minimum gives a scale of about
                    // 0.667, so the first shadow's 50dp offset becomes about 33dp.
                    val baseScale = radius / 150.dp.toPx()  // 基准半径150dp
                    
                    // 第一层阴影 - 黑色（向下偏移最多）
                    val shadow1OffsetY = 50.dp.toPx() * baseScale        // 向下偏移
                    val shadow1Blur = 40.dp.toPx() * baseScale           // 模糊半径
                    // At scale 1 with a 150dp radius, this is 150 + 10 + 40 = 200dp, so the
                    // gradient fades to transparent 50dp beyond the face's rim.
                    val shadow1Radius = radius + 10.dp.toPx() * baseScale + shadow1Blur
                    // Shadows are drawn before the face, the farthest and largest first, so each
                    // later layer and finally the face paint over their centers.
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0.15f),
                                Color.Black.copy(alpha = 0.08f),
                                Color.Black.copy(alpha = 0f)
                            ),
                            center = Offset(centerX, centerY + shadow1OffsetY),
                            radius = shadow1Radius
                        ),
                        radius = shadow1Radius,
                        center = Offset(centerX, centerY + shadow1OffsetY)
                    )
                    
                    // 第二层阴影 - 黑色（向下偏移）
                    val shadow2OffsetY = 35.dp.toPx() * baseScale        // 向下偏移
                    val shadow2Blur = 30.dp.toPx() * baseScale           // 模糊半径
                    val shadow2Radius = radius + 5.dp.toPx() * baseScale + shadow2Blur
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0.2f),
                                Color.Black.copy(alpha = 0.1f),
                                Color.Black.copy(alpha = 0f)
                            ),
                            center = Offset(centerX, centerY + shadow2OffsetY),
                            radius = shadow2Radius
                        ),
                        radius = shadow2Radius,
                        center = Offset(centerX, centerY + shadow2OffsetY)
                    )
                    
                    // 第三层阴影 - 深色（向下偏移最少）
                    val shadow3OffsetY = 20.dp.toPx() * baseScale        // 向下偏移
                    val shadow3Blur = 25.dp.toPx() * baseScale           // 模糊半径
                    val shadowColor = Color(0xFF1B2129)
                    // Unlike the first two layers, this one adds no extra spread: at scale 1 it
                    // reaches 25dp past the rim, offset 20dp down.
                    val shadow3Radius = radius + shadow3Blur
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                shadowColor.copy(alpha = 0.25f),
                                shadowColor.copy(alpha = 0.12f),
                                Color.Black.copy(alpha = 0f)
                            ),
                            center = Offset(centerX, centerY + shadow3OffsetY),
                            radius = shadow3Radius
                        ),
                        radius = shadow3Radius,
                        center = Offset(centerX, centerY + shadow3OffsetY)
                    )
                    
                    // 表盘本身（在最上层）
                    drawCircle(AnalogClockFace, radius, Offset(centerX, centerY))
                    
                    // Hour hand - 需要考虑分钟的影响
                    val hourAngle = (hour12 + minute / 60f) * 30f
                    // The angle above advances 30 degrees per hour plus the minute fraction. At
                    // 3:30 it is (3 + 30/60) × 30 = 105 degrees. The hand spans 0.53 of the
                    // radius.
                    val hourHandLength = radius * 0.53f
                    val hourHandWidth = radius * 0.067f
                    // 保存画布状态
                    val hourLayer = drawContext.size
                    // Saving first confines the following rotation to this hand. Without the
                    // matching restore, the rotations of successive hands would accumulate.
                    drawContext.canvas.save()
                    // In the canvas's y-down coordinates, a positive angle turns clockwise, so a
                    // path pointing toward smaller y swings from 12 o'clock to the computed
                    // position.
                    drawContext.transform.rotate(hourAngle, Offset(centerX, centerY))
                    // A rectangle centered on centerX that runs from the center straight up. This
                    // is the 12 o'clock pose before rotation.
                    val hourPath = Path().apply {
                        moveTo(centerX - hourHandWidth / 2, centerY) 
                        lineTo(centerX - hourHandWidth / 2, centerY - hourHandLength) 
                        lineTo(centerX + hourHandWidth / 2, centerY - hourHandLength) 
                        lineTo(centerX + hourHandWidth / 2, centerY) 
                        close() 
                    }
                    drawPath(hourPath, AnalogClockHourHand)
                    drawContext.canvas.restore()
                    drawContext.size = hourLayer
                    
                    // Minute hand
                    val minuteAngle = minute * 6f
                    // The angle above steps 6 degrees per whole minute and ignores seconds, so the
                    // hand jumps once a minute. At 12:45 it is 270 degrees, pointing at 9.
                    val minuteHandLength = radius * 0.74f
                    val minuteHandWidth = radius * 0.067f
                    val minuteLayer = drawContext.size
                    drawContext.canvas.save()
                    drawContext.transform.rotate(minuteAngle, Offset(centerX, centerY))
                    val minutePath = Path().apply {
                        moveTo(centerX - minuteHandWidth / 2, centerY) 
                        lineTo(centerX - minuteHandWidth / 2, centerY - minuteHandLength) 
                        lineTo(centerX + minuteHandWidth / 2, centerY - minuteHandLength) 
                        lineTo(centerX + minuteHandWidth / 2, centerY) 
                        close() 
                    }
                    drawPath(minutePath, AnalogClockMinuteHand)
                    drawContext.canvas.restore()
                    drawContext.size = minuteLayer
                    
                    // Second hand
                    val secondAngle = second * 6f
                    val secondHandLength = radius * 0.78f
                    // The second hand is drawn from 0.165 to 0.78 of the radius. This leaves a
                    // visible gap between the center dots, whose outer radius is 0.08, and the
                    // hand's inner end.
                    val secondHandStart = radius * 0.165f  // 起点与圆心的距离
                    val secondHandWidth = radius * 0.008f
                    val secondLayer = drawContext.size
                    drawContext.canvas.save()
                    drawContext.transform.rotate(secondAngle, Offset(centerX, centerY))
                    val secondPath = Path().apply {
                        moveTo(centerX - secondHandWidth / 2, centerY - secondHandStart)
                        lineTo(centerX - secondHandWidth / 2, centerY - secondHandLength)
                        lineTo(centerX + secondHandWidth / 2, centerY - secondHandLength)
                        lineTo(centerX + secondHandWidth / 2, centerY - secondHandStart)
                        close()
                    }
                    drawPath(secondPath, AnalogClockSecondHand)
                    drawContext.canvas.restore()
                    drawContext.size = secondLayer
                    
                    // Center dots
                    drawCircle(Color(0xFF4C4C4C), radius * 0.08f, Offset(centerX, centerY))
                    // The smaller, lighter dot is drawn after the larger one, leaving a ring of
                    // the darker color between 0.033 and 0.08 of the radius.
                    drawCircle(Color(0xFF919191), radius * 0.033f, Offset(centerX, centerY))
                }
            }
            
            // AM/PM
            if (amPm != null) {
                // Only reached in 12-hour format, and it sits 16dp below the dial.
                Text(
                    text = amPm,
                    style = TextStyle(
                        fontSize = 20.sp,
                        color = textColor,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.sp,
                    ),
                    modifier = Modifier.padding(top = 16.dp),
                )
            }
            
            // Date
            if (uiState.showDate) {
                // Uses 4dp when the AM/PM label already provides the 16dp gap below the dial, and
                // 16dp otherwise, so the first text line always starts at the same distance from
                // the face.
                DateDisplay(viewModel.getFormattedDate(), viewModel.getWeekday(), textColor,
                    Modifier.padding(top = if (amPm != null) 4.dp else 16.dp))
            }
        }
    }
}
