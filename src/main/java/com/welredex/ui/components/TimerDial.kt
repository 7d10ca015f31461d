/*
 * Draws a circular dial of up to 60 minutes and lets the user set it by dragging around the
 * centre. The caller owns the minutes: each drag step reports a whole minute through
 * onTimeChanged, and the dial redraws only from the totalMinutes, remainingSeconds and timerState
 * passed back in. An animated sweep angle, chosen by state, drives both a filled ring wedge
 * starting at 12 o'clock and the highlighting of ticks and numbers. Touch positions become
 * clockwise angles from the top via calculateAngle, and calculateAngleDelta turns successive
 * angles into signed steps, so dragging across 12 o'clock stays continuous.
 */
package com.welredex.ui.components

import android.graphics.Paint
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welredex.ui.theme.LightOnSurface
import com.welredex.ui.theme.LightOnSurfaceVariant
import com.welredex.ui.theme.TimerDialFill
import com.welredex.viewmodel.TimerState
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.roundToInt

/**
 * The dial maps one minute to 6° of arc. remainingSeconds is used only while RUNNING or PAUSED,
 * and enabled switches off dragging without changing the drawing.
 */
@Composable
fun TimerDial(
    timerState: TimerState,
    totalMinutes: Int,
    remainingSeconds: Int = 0,
    onTimeChanged: (minutes: Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isDarkMode: Boolean = false
) {
    // 主要刻度位置（5的倍数）
    val majorMarkers = listOf(0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55)

    // 计算扫描角度 - 根据不同状态计算
    val targetSweepAngle = when(timerState) {
        // INITIAL and FINISHED show a 1° sliver rather than nothing, so the wedge and its
        // indicator edge still sit at 12 o'clock.
        TimerState.INITIAL -> 1f
        TimerState.SETTING -> {
            // 设置模式：根据当前分钟数显示
            if (totalMinutes == 0) 1f else {
                // For example, 15 minutes gives 15 / 60 * 360 = 90°, a quarter turn.
                val fraction = totalMinutes.toFloat() / 60f
                fraction * 360f
            }
        }
        TimerState.RUNNING, TimerState.PAUSED -> {
            // 运行或暂停：根据剩余时间显示
            if (totalMinutes == 0) 1f else {
                // Dividing by totalMinutes * 60 and multiplying back by totalMinutes reduces to
                // remainingSeconds / 60. So 450 s left of 10 minutes gives 7.5 minutes, which is
                // 45°, and the wedge shrinks as time runs down. max keeps it at least 1°.
                val remainingMinutes = remainingSeconds.toFloat() / (totalMinutes * 60) * totalMinutes
                val fraction = remainingMinutes / 60f
                max(fraction * 360f, 1f)
            }
        }
        TimerState.FINISHED -> 1f
    }

    // 使用动画值替代直接计算的值
    val sweepAngle by animateFloatAsState(
        targetValue = targetSweepAngle,
        animationSpec = when (timerState) {
            // SETTING follows the finger in 150 ms. RUNNING uses 1000 ms, so per-second updates of
            // remainingSeconds glide into each other instead of stepping.
            TimerState.SETTING -> tween(durationMillis = 150, easing = FastOutSlowInEasing)
            TimerState.RUNNING -> tween(durationMillis = 1000, easing = FastOutSlowInEasing)
            else -> tween(durationMillis = 400, easing = FastOutSlowInEasing)
        },
        label = "sweepAngle"
    )

    // 目标角度：从顶部(-90°)开始加上扫描角度
    val targetIndicatorAngle = if (targetSweepAngle == 0f) -90f else targetSweepAngle - 90f

    // 使用动画值
    val indicatorAngle by animateFloatAsState(
        targetValue = targetIndicatorAngle,
        animationSpec = when (timerState) {
            // Uses the same specs as the sweep, so the wedge's straight inner edge moves in step
            // with the end of its outer arc.
            TimerState.SETTING -> tween(durationMillis = 150, easing = FastOutSlowInEasing)
            TimerState.RUNNING -> tween(durationMillis = 1000, easing = FastOutSlowInEasing)
            else -> tween(durationMillis = 400, easing = FastOutSlowInEasing)
        },
        label = "angle"
    )

    // 获取触觉反馈
    val haptic = LocalHapticFeedback.current
    // The gesture block below is not restarted when the minutes change, so each drag starts
    // from the latest value read through this state.
    val currentTotalMinutes by rememberUpdatedState(totalMinutes)

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(enabled, haptic) {
                    // pointerInput is keyed on enabled, so toggling it restarts this block. When
                    // disabled, the block returns before any gesture detection and the dial
                    // ignores touches.
                    if (!enabled) return@pointerInput

                    // 跟踪上次触摸位置的角度
                    var lastAngle = 0f
                    // 小数分钟值，确保拖动流畅
                    var exactMinutes = totalMinutes.toFloat()
                    // 上次的整数分钟值
                    var lastMinute = totalMinutes

                    // lastAngle, exactMinutes and lastMinute persist across the callbacks of one
                    // drag, and onDragStart reseeds them from the latest minutes. Each drag event
                    // turns the angle change into minutes at 6° per minute. For example, moving
                    // from 350° to 10° gives +20°, which is +3.33 minutes. The result is clamped
                    // to 0..60 and rounded, and onTimeChanged is called on every event even when
                    // the rounded minute is unchanged. Because fractions accumulate in
                    // exactMinutes, many small moves still add up to a minute.
                    detectDragGestures(
                        onDragStart = { offset ->
                            val center = Offset(size.width / 2f, size.height / 2f)
                            val radius = minOf(size.width, size.height) / 2f
                            // 记录初始触摸的角度
                            lastAngle = calculateAngle(center, offset, radius)
                            // 重置精确分钟值
                            exactMinutes = currentTotalMinutes.toFloat()
                            lastMinute = currentTotalMinutes
                        },
                        onDrag = { change, _ ->
                            val center = Offset(size.width / 2f, size.height / 2f)
                            val radius = minOf(size.width, size.height) / 2f
                            val newAngle = calculateAngle(center, change.position, radius)

                            // 使用辅助函数计算角度变化
                            val deltaAngle = calculateAngleDelta(lastAngle, newAngle)

                            // 将角度变化转换为分钟变化 (一周360度 = 60分钟)
                            val deltaMinutes = deltaAngle / 360f * 60f

                            // 计算浮点分钟值 (0-60范围内)
                            exactMinutes = (exactMinutes + deltaMinutes).coerceIn(0f, 60f)

                            // 取整后的分钟值
                            val currentMinute = exactMinutes.roundToInt()

                            // 触觉反馈仅在进入5分钟整倍数时触发
                            if (lastMinute % 5 != 0 && currentMinute % 5 == 0) {
                                // Fires only on arriving at a multiple of 5 from a non-multiple.
                                // Staying on 10, or jumping from 10 to 15 in one event, gives no
                                // pulse.
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            }

                            onTimeChanged(currentMinute)
                            lastAngle = newAngle
                            lastMinute = currentMinute
                        }
                    )
                }
        ) {
            // Uses the same centre and radius formulas as the gesture code, so touch angles and
            // drawn angles share one frame.
            val center = Offset(size.width / 2, size.height / 2)
            val radius = minOf(size.width, size.height) / 2f

            // 计算比例值
            val scaleFactor = minOf(size.width, size.height) / 400.dp.toPx()

            // scaleFactor is 1 when the smaller side is 400 dp, so the dp sizes below are sized
            // for a 400 dp dial and scale with it. At that size the ticks end on a 180 dp radius.
            val adjustedRadius = radius - 20.dp.toPx() * scaleFactor

            // 绘制扇形
            val arcColor = TimerDialFill
            val fillSize = 235f
            // At the 400 dp size, the wedge's inner edge is 117.5 dp from the centre, which leaves
            // the middle of the dial unfilled.
            val fillRadius = (fillSize / 2f).dp.toPx() * scaleFactor

            // 使用动画值绘制扇形
            if (sweepAngle > 0) {
                // 确保扫描角度在合理范围内，避免临界条件
                val safeSweepAngle = sweepAngle.coerceIn(0.1f, 359.9f)

                // The outline runs clockwise along the outer circle from 12 o'clock, then straight
                // in to the inner circle at the indicator angle, then back counter-clockwise along
                // the inner circle, and is closed at 12 o'clock. Clamping the sweep to 0.1..359.9°
                // keeps the arc from being a zero or full turn, where its start and end would
                // coincide.
                val fillPath = Path().apply {
                    moveTo(
                        center.x + cos(-PI.toFloat() / 2f) * adjustedRadius,
                        center.y + sin(-PI.toFloat() / 2f) * adjustedRadius
                    )

                    // 外圆弧
                    arcTo(
                        rect = Rect(
                            left = center.x - adjustedRadius,
                            top = center.y - adjustedRadius,
                            right = center.x + adjustedRadius,
                            bottom = center.y + adjustedRadius
                        ),
                        startAngleDegrees = -90f,
                        sweepAngleDegrees = safeSweepAngle,
                        forceMoveTo = false
                    )

                    // indicatorAngle is in degrees with -90° at the top, the same frame as the
                    // arc's start angle. It is converted here to radians for cos and sin.
                    val targetAngleRad = indicatorAngle * PI.toFloat() / 180f
                    lineTo(
                        center.x + cos(targetAngleRad) * fillRadius,
                        center.y + sin(targetAngleRad) * fillRadius
                    )

                    // 内圆弧，确保扫描角度为负值使填充区域闭合
                    arcTo(
                        rect = Rect(
                            left = center.x - fillRadius,
                            top = center.y - fillRadius,
                            right = center.x + fillRadius,
                            bottom = center.y + fillRadius
                        ),
                        startAngleDegrees = -90f + safeSweepAngle,
                        sweepAngleDegrees = -safeSweepAngle,
                        forceMoveTo = false
                    )

                    // Closing draws the straight edge from the top of the inner circle back to the
                    // starting point on the outer circle.
                    close()
                }
                drawPath(path = fillPath, color = arcColor)
            }

            // 绘制刻度
            val majorTickLength = 12.dp.toPx() * scaleFactor
            val minorTickLength = 6.dp.toPx() * scaleFactor
            val majorTickWidth = 2.dp.toPx() * scaleFactor
            val minorTickWidth = 1.dp.toPx() * scaleFactor

            // 绘制60个刻度
            for (i in 0 until 60) {
                // There are 60 ticks, 6° apart, with tick 0 at the top. Angles increase clockwise
                // because screen y grows downward.
                val angle = i * 6f - 90f // 将0度定位在顶部
                val angleRad = angle * (PI / 180).toFloat()

                // Every fifth tick is major, with twice the length and width of a minor one.
                val isMajorTick = i % 5 == 0
                val tickLength = if (isMajorTick) majorTickLength else minorTickLength
                val tickWidth = if (isMajorTick) majorTickWidth else minorTickWidth

                // 计算外侧刻度点
                val outerX = center.x + cos(angleRad) * adjustedRadius
                val outerY = center.y + sin(angleRad) * adjustedRadius

                // 计算内侧刻度点
                val innerX = center.x + cos(angleRad) * (adjustedRadius - tickLength)
                val innerY = center.y + sin(angleRad) * (adjustedRadius - tickLength)

                // 判断是否应该高亮显示（基于进度）
                val isHighlighted = when (timerState) {
                    // Ticks 0 through totalMinutes light up, so with 15 minutes set, the 16 ticks
                    // 0..15 are lit. Tick 0 stays lit even at 0 minutes, as long as the sweep is
                    // above zero.
                    TimerState.SETTING -> {
                        // 设置模式：按照设置的分钟数高亮 - 注意使用sweepAngle判断，保持与扇形同步
                        sweepAngle > 0 && i <= totalMinutes
                    }
                    // passedTicks is the whole number of remaining minutes, rounded down by toInt.
                    // For example, 450 s left gives 7 and lights ticks 0..7, so the lit ticks
                    // recede with the wedge.
                    TimerState.RUNNING, TimerState.PAUSED -> {
                        // Keeps the division by totalMinutes * 60 away from zero.
                        if (totalMinutes == 0) {
                            false
                        } else {
                            // 直接基于剩余秒数计算已过刻度
                            val passedTicks = (remainingSeconds.toFloat() / (totalMinutes * 60) * totalMinutes).toInt()

                            // 使用与扇形相同的逻辑判断，确保与时间流逝同步
                            sweepAngle > 0 && i <= passedTicks
                        }
                    }
                    else -> false
                }

                // 根据高亮状态选择刻度颜色
                val tickColor = if (isHighlighted) {
                    // Lit ticks are white over the fill, with majors more opaque than minors.
                    if (isMajorTick) {
                        Color.White.copy(alpha = 0.9f)  // 高亮状态使用白色
                    } else {
                        Color.White.copy(alpha = 0.7f)
                    }
                } else {
                    // 未高亮时，完全根据传入的isDarkMode参数决定颜色，不依赖系统深色模式
                    if (isDarkMode) {
                        if (isMajorTick) {
                            // Unlit tick colours depend only on isDarkMode. Dark mode uses the
                            // same grey as the unlit numbers.
                            Color(0xFF7C7C7C)
                        } else {
                            Color(0xFF7C7C7C).copy(alpha = 0.5f)
                        }
                    } else {
                        if (isMajorTick) {
                            LightOnSurface
                        } else {
                            LightOnSurfaceVariant.copy(alpha = 0.5f)
                        }
                    }
                }

                // 绘制刻度
                drawLine(
                    color = tickColor,
                    start = Offset(innerX, innerY),
                    end = Offset(outerX, outerY),
                    strokeWidth = tickWidth
                )
            }

            // 绘制刻度数字（0,5,10...）
            val markerTextSize = 20.sp.toPx() * scaleFactor
            // Labels are drawn with an android.graphics.Paint on the native canvas. The paint is
            // created once per draw, and its colour is reset for each label.
            val textPaint = Paint().apply {
                textSize = markerTextSize
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            // Labels sit 30 dp (at the 400 dp size) inside the outer ends of the ticks, further in
            // than the 12 dp major ticks reach.
            val markerInset = 30.dp.toPx() * scaleFactor

            // There are twelve labels, one per major tick. Marker m sits at m / 60 * 360 - 90
            // degrees; for example, 15 sits at 0°, pointing to 3 o'clock.
            majorMarkers.forEach { minuteMarker ->
                // 计算角度（60分钟 = 360度）
                val angleDegrees = minuteMarker / 60f * 360f - 90f
                val angleRad = angleDegrees * (PI / 180).toFloat()

                // 调整计算位置，将数字放在刻度内侧
                val textX = center.x + cos(angleRad) * (adjustedRadius - markerInset)
                val textY = center.y + sin(angleRad) * (adjustedRadius - markerInset)

                // 是否应该高亮显示
                val isHighlightedTick = when (timerState) {
                    TimerState.SETTING -> {
                        // 设置模式：与刻度完全一致的逻辑
                        sweepAngle > 0 && minuteMarker <= totalMinutes
                    }
                    TimerState.RUNNING, TimerState.PAUSED -> {
                        if (totalMinutes == 0) {
                            false
                        } else {
                            // 与上方刻度相同的逻辑，直接基于剩余秒数计算已过刻度
                            val passedTicks = (remainingSeconds.toFloat() / (totalMinutes * 60) * totalMinutes).toInt()

                            // 使用同样的判断条件，确保刻度和数字同步
                            sweepAngle > 0 && minuteMarker <= passedTicks
                        }
                    }
                    else -> false
                }

                // 根据高亮状态选择刻度数字颜色
                textPaint.color = when {
                    // 高亮状态统一使用白色
                    isHighlightedTick -> android.graphics.Color.WHITE
                    // 非高亮状态时，完全根据传入的isDarkMode参数决定颜色，不依赖系统深色模式
                    isDarkMode -> android.graphics.Color.parseColor("#7C7C7C")
                    else -> android.graphics.Color.parseColor("#4D4D4D")
                }

                // 应用旋转变换
                drawContext.canvas.nativeCanvas.save()
                // Rotating by the angle plus 90° turns each label so its top faces outward: 0 at
                // the top is upright with rotation 0, and 30 at the bottom is turned 180°.
                // drawText places text by its baseline, so moving the baseline down by a third of
                // the text size roughly centres the digits on the anchor point.
                drawContext.canvas.nativeCanvas.rotate(
                    angleRad * 180f / PI.toFloat() + 90f,
                    textX,
                    textY
                )

                // 绘制文本，使用稍微的Y轴偏移来提高视觉中心效果
                drawContext.canvas.nativeCanvas.drawText(
                    "$minuteMarker",
                    textX,
                    textY + textPaint.textSize / 3,  // 调整Y轴偏移，使文本垂直居中更准确
                    textPaint
                )

                // The save before the rotation and this restore keep each label's rotation from
                // carrying over to the next label.
                drawContext.canvas.nativeCanvas.restore()
            }
        }
    }
}


/**
 * 计算角度，正确将0°设置在顶部(12点钟位置)，并使角度值在0-360范围内
 */
private fun calculateAngle(center: Offset, point: Offset, radius: Float): Float {
    // dx and dy are screen offsets, with dy positive below the centre.
    val dx = point.x - center.x
    val dy = point.y - center.y

    // atan2 gives -180..180°, with 0° pointing right and positive values running clockwise on
    // screen.
    val rawAngle = atan2(dy, dx) * 180f / PI.toFloat()

    // Adding 90° moves 0° to 12 o'clock. A point straight above gives atan2 -90°, so it becomes
    // 0°.
    val adjustedAngle = rawAngle + 90f

    // Adding 360 before % keeps the result in [0, 360). For example, a point up and to the left
    // gives -135 + 90 = -45, which becomes 315.
    return (adjustedAngle + 360f) % 360f
}

/**
 * 安全计算两个角度之间的差值，处理边界情况
 * 确保角度跨越0°/360°边界时保持连续
 */
internal fun calculateAngleDelta(startAngle: Float, endAngle: Float): Float {
    // Because both inputs come from calculateAngle in [0, 360), the raw difference lies strictly
    // between -360 and 360.
    var delta = endAngle - startAngle

    // 处理环形边界的情况
    if (delta > 180f) {
        // 例如从5°到355°，实际要走的是-10°而不是350°
        delta -= 360f
    } else if (delta < -180f) {
        // 例如从355°到5°，实际要走的是10°而不是-350°
        delta += 360f
    }

    // The result is within -180..180, taking the shorter way round, and positive means clockwise.
    // A jump of more than half a turn between two drag events is read as the short way in the
    // opposite direction.
    return delta
}
