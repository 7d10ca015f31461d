/*
 * Draws a looping chevron arrow on a Compose Canvas that slides right while it fades in, holds and
 * fades out. Each composable drives one infinite transition. Its offset tween and alpha keyframes
 * share a duration, so the snap back to the start position happens while the arrow is invisible.
 * AnimatedArrow adds a second, half-strength chevron drawn 24 pixels behind the main one and
 * accepts an explicit color. SimpleAnimatedArrow draws a single taller chevron whose grey depends
 * only on dark mode. The two previews render both variants at 48dp on a light and a dark
 * background.
 */
package com.welredex.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 动画箭头组件
 */
@Composable
fun AnimatedArrow(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    color: Color = Color.Unspecified,
    isDarkMode: Boolean = false
) {
    // Both animated values come from this one transition, so they advance on the same clock and
    // each Canvas redraw reads a matching offset and alpha.
    val infiniteTransition = rememberInfiniteTransition(label = "arrow_animation")
    
    // 箭头向右移动的动画
    val offsetX by infiniteTransition.animateFloat(
        initialValue = -12f,
        targetValue = 12f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1500,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "offset_x"
    )
    
    // 透明度动画：渐显、保持、渐隐
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // This stays equal to the 1500 ms offset tween so the fade lines up with the
                // slide: alpha is 0 at both ends of the cycle, which hides the Restart jump from
                // +12 back to -12.
                durationMillis = 1500
                0f at 0
                1f at 375 with LinearEasing  // 开始移动阶段：从0渐变到1
                1f at 1125                   // 保持可见
                0f at 1500 with LinearEasing // 结束移动阶段：从1渐变到0（消失）
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "alpha"
    )
    
    // A given color is drawn as is; without one the grey follows dark mode.
    val arrowColor = if (color.isSpecified) color else if (isDarkMode) {
        Color(0xFFB3B3B3) // 深色模式下的浅灰色
    } else {
        Color(0xFF999999) // 浅色模式下的灰色
    }
    
    Canvas(
        modifier = modifier.size(size)
    ) {
        // Offsets and stroke widths in this scope are raw pixels, not dp, so the ±12 slide and
        // 4-pixel stroke stay fixed while the chevron itself scales with size and density.
        val canvasWidth = this.size.width
        val canvasHeight = this.size.height
        val centerY = canvasHeight / 2
        
        // 绘制箭头路径
        val arrowPath = Path()
        
        // 箭头的尖端位置（带动画偏移）
        val arrowTipX = (canvasWidth * 0.65f) + offsetX
        // For example, on a 96 px square with offsetX 0, the tip is at x 62.4, the back at x 14.4
        // and arrowHeight is 38.4, so the chevron runs from y 9.6 through the tip at y 48 down to
        // y 86.4.
        val arrowBackX = (canvasWidth * 0.15f) + offsetX
        val arrowHeight = canvasHeight * 0.4f
        
        // 绘制左右倾斜的箭头（无中间竖线）
        arrowPath.apply {
            // 上半部分箭头（左上到尖端）
            moveTo(arrowBackX, centerY - arrowHeight)
            lineTo(arrowTipX, centerY)
            
            // 下半部分箭头（尖端到左下）
            lineTo(arrowBackX, centerY + arrowHeight)
        }
        
        // 绘制主箭头
        drawPath(
            path = arrowPath,
            color = arrowColor.copy(alpha = alpha),
            style = Stroke(
                width = 4f,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round
            )
        )
        
        // 绘制额外的淡化箭头效果（向左偏移）
        val fadedArrowPath = Path()
        // The trail keeps the main arrow's height and shape and only shifts left, so it moves in
        // step with the main arrow.
        val fadedMovement = -24f  // 向左移动24像素
        val fadedOffsetX = offsetX + fadedMovement
        val fadedTipX = (canvasWidth * 0.65f) + fadedOffsetX
        // At offsetX -12 on a 96 px canvas this is 14.4 - 36 = -21.6, so part of the trail lies
        // left of the canvas bounds early in each cycle.
        val fadedBackX = (canvasWidth * 0.15f) + fadedOffsetX
        
        // The trail is drawn at half the main alpha, capped at 0.5, so it fades in and out with
        // the main arrow but never goes above half opacity.
        fadedArrowPath.apply {
            // 上半部分箭头
            moveTo(fadedBackX, centerY - arrowHeight)
            lineTo(fadedTipX, centerY)
            
            // 下半部分箭头
            lineTo(fadedBackX, centerY + arrowHeight)
        }
        
        // 绘制淡化的箭头尾迹（淡出50%）
        drawPath(
            path = fadedArrowPath,
            color = arrowColor.copy(alpha = (alpha * 0.5f).coerceAtMost(0.5f)),
            style = Stroke(
                width = 4f,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round
            )
        )
    }
}



/**
 * 简化版动画箭头，只绘制单个箭头
 */
@Composable
fun SimpleAnimatedArrow(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    isDarkMode: Boolean = false
) {
    // This transition has its own label, and its cycle is 1200 ms with a ±10 px slide.
    val infiniteTransition = rememberInfiniteTransition(label = "simple_arrow_animation")
    
    val offsetX by infiniteTransition.animateFloat(
        initialValue = -10f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "simple_offset_x"
    )
    
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // As in AnimatedArrow, these keyframes split the same 1200 ms as the offset tween
                // into quarters: 0–300 fades in, 300–900 holds and 900–1200 fades out, which hides
                // the restart jump.
                durationMillis = 1200
                0f at 0
                1f at 300 with LinearEasing  // 开始移动阶段：从0渐变到1
                1f at 900                    // 保持可见
                0f at 1200 with LinearEasing // 结束移动阶段：从1渐变到0（消失）
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "simple_alpha"
    )
    
    // There is no color parameter here, so the grey depends only on isDarkMode.
    val arrowColor = if (isDarkMode) {
        Color(0xFFB3B3B3)
    } else {
        Color(0xFF999999)
    }
    
    Canvas(modifier = modifier.size(size)) {
        val canvasWidth = this.size.width
        val canvasHeight = this.size.height
        val centerY = canvasHeight / 2
        
        // 绘制简单的箭头线条
        val arrowPath = Path().apply {
            // The chevron spans 10% to 70% of the width. The 0.5 height factor below puts its back
            // ends on the top and bottom edges, so the round caps of the 4 px stroke reach
            // slightly past the canvas.
            val startX = (canvasWidth * 0.1f) + offsetX
            val endX = (canvasWidth * 0.7f) + offsetX
            
            // 上线
            moveTo(startX, centerY - canvasHeight * 0.5f)
            lineTo(endX, centerY)
            
            // 下线  
            lineTo(startX, centerY + canvasHeight * 0.5f)
        }
        
        drawPath(
            path = arrowPath,
            color = arrowColor.copy(alpha = alpha),
            style = Stroke(
                width = 4f,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round
            )
        )
    }
}

/**
 * Stacks both variants at 48dp in a 200dp light grey box with isDarkMode false.
 */
@Preview(name = "浅色模式 - 双箭头", showBackground = true)
@Composable
private fun AnimatedArrowLightPreview() {
    Box(
        modifier = Modifier.size(200.dp).background(Color(0xFFEEEEEE)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("双箭头效果")
            AnimatedArrow(size = 48.dp, isDarkMode = false)
            Text("单箭头效果")
            SimpleAnimatedArrow(size = 48.dp, isDarkMode = false)
        }
    }
}

/**
 * Uses the same layout on a dark background with white labels and isDarkMode true, so both arrows
 * take the lighter grey.
 */
@Preview(name = "深色模式 - 双箭头", showBackground = true)
@Composable
private fun AnimatedArrowDarkPreview() {
    Box(
        modifier = Modifier.size(200.dp).background(Color(0xFF333333)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("双箭头效果", color = Color.White)
            AnimatedArrow(size = 48.dp, isDarkMode = true)
            Text("单箭头效果", color = Color.White)
            SimpleAnimatedArrow(size = 48.dp, isDarkMode = true)
        }
    }
}
