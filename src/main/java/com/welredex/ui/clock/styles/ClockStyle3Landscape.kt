/*
 * Renders a landscape flip clock: hours, minutes and seconds as six digit cards split by two
 * colons, with an optional grey date line underneath. ClockStyle3Landscape reads the view model's
 * UI state, formats the current time into two-character strings and passes each character to
 * FlipDigit. FlipDigit wraps a FlipDigitView in an AndroidView and draws a blurred shadow behind
 * it. Each view is built once with setDigit, and later digits reach it through flipTo. Card size
 * is derived from the screen width.
 */
package com.welredex.ui.clock.styles

import android.graphics.BlurMaskFilter
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.welredex.data.model.TimeFormat
import com.welredex.ui.components.DateDisplay
import com.welredex.ui.components.FlipDigitView
import com.welredex.ui.theme.DarkBackground
import com.welredex.ui.theme.LightBackground
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter

@Composable
fun ClockStyle3Landscape(viewModel: ClockViewModel) {
    // collectAsState makes every new uiState emission recompose this function, so currentTime,
    // format and dark mode are all re-read on each update.
    val uiState by viewModel.uiState.collectAsState()
    val currentTime = uiState.currentTime
    val configuration = LocalConfiguration.current

    // "HH" yields 00–23 and "hh" yields 01–12, both zero-padded, so hour always has exactly two
    // characters for the hour[0]/hour[1] indexing below; the 12-hour form shows no AM/PM marker.
    val hour = if (uiState.timeFormat == TimeFormat.FORMAT_24)
        currentTime.format(DateTimeFormatter.ofPattern("HH"))
    else
        currentTime.format(DateTimeFormatter.ofPattern("hh"))
    // "mm" and "ss" are likewise always two digits.
    val minute = currentTime.format(DateTimeFormatter.ofPattern("mm"))
    val second = currentTime.format(DateTimeFormatter.ofPattern("ss"))

    val isDarkMode = uiState.isDarkMode
    val backgroundColor = if (isDarkMode) DarkBackground else LightBackground

    // 数字尺寸计算（横屏优化）
    val rawDigitWidth = configuration.screenWidthDp / 8f
    // Example: 800dp wide gives 100dp; 1200dp gives 150, clamped down to 125.7151dp; 480dp gives
    // 60, raised to 80dp. Height is then 1.5 times width, so 100dp becomes 150dp.
    val digitWidth = rawDigitWidth.coerceIn(80f, 125.7151f).dp
    val digitHeight = digitWidth * 1.5f

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 时间显示行
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 时
                FlipDigit(
                    digit = hour[0],
                    isDarkMode = isDarkMode,
                    modifier = Modifier.size(width = digitWidth, height = digitHeight)
                )
                // This 8dp gap separates the two digits of one pair; pairs are separated by Colon,
                // which carries its own 8dp side padding.
                Spacer(modifier = Modifier.width(8.dp))
                FlipDigit(
                    digit = hour[1],
                    isDarkMode = isDarkMode,
                    modifier = Modifier.size(width = digitWidth, height = digitHeight)
                )
                Colon(isDarkMode = isDarkMode)
                // 分
                FlipDigit(
                    digit = minute[0],
                    isDarkMode = isDarkMode,
                    modifier = Modifier.size(width = digitWidth, height = digitHeight)
                )
                Spacer(modifier = Modifier.width(8.dp))
                FlipDigit(
                    digit = minute[1],
                    isDarkMode = isDarkMode,
                    modifier = Modifier.size(width = digitWidth, height = digitHeight)
                )
                Colon(isDarkMode = isDarkMode)
                // 秒
                FlipDigit(
                    digit = second[0],
                    isDarkMode = isDarkMode,
                    modifier = Modifier.size(width = digitWidth, height = digitHeight)
                )
                Spacer(modifier = Modifier.width(8.dp))
                FlipDigit(
                    digit = second[1],
                    isDarkMode = isDarkMode,
                    modifier = Modifier.size(width = digitWidth, height = digitHeight)
                )
            }

            // 日期单元
            if (uiState.showDate) {
                // Date and weekday strings are fetched from the view model on each recomposition,
                // and the text colour is the same grey in both modes.
                DateDisplay(
                    date = viewModel.getFormattedDate(),
                    weekday = viewModel.getWeekday(),
                    textColor = Color(0xFF7C7C7C),
                    modifier = Modifier.padding(top = 16.dp)
                )
            }
        }
    }
}

@Composable
private fun Colon(isDarkMode: Boolean = false) {
    // The font size is a fixed 80sp, so the colon does not grow or shrink with digitWidth.
    val textColor = if (isDarkMode) Color.White else Color.Black
    Text(
        text = ":",
        modifier = Modifier.padding(horizontal = 8.dp),
        style = TextStyle(
            color = textColor,
            fontSize = 80.sp,
            fontWeight = FontWeight.Bold
        )
    )
}

@Composable
private fun FlipDigit(
    digit: Char,
    isDarkMode: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Converts the character to 0–9; a non-digit character would throw NumberFormatException here.
    val digitInt = digit.toString().toInt()
    // factory runs once per slot to build the view with setDigit. update runs right after it and
    // on later recompositions, so flipTo first receives the same digit setDigit already set.
    AndroidView(
        factory = { context ->
            FlipDigitView(context).apply {
                setDigit(digitInt)
                setDarkMode(isDarkMode)
            }
        },
        modifier = modifier
            .drawBehind {
                // The shadow is black at 13.3% alpha, blurred by 12dp, moved down 8dp, with
                // corners matching a 16.76dp radius.
                val shadowColor = Color.Black.copy(alpha = 0.133f)
                val blurRadius = 12.dp.toPx()
                val offsetY = 8.dp.toPx()
                val cornerRadius = 16.76f.dp.toPx()
                
                // The framework paint is reached through asFrameworkPaint so that a BlurMaskFilter
                // can be attached; a new Paint is built on every draw pass.
                val paint = Paint().apply {
                    asFrameworkPaint().apply {
                        color = shadowColor.toArgb()
                        maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
                    }
                }
                
                // drawBehind paints before the view's own content, so this rectangle lies under
                // the card; shifting top and bottom by offsetY leaves 8dp of blurred shadow
                // showing below the card's lower edge.
                drawContext.canvas.drawRoundRect(
                    left = 0f,
                    top = offsetY,
                    right = size.width,
                    bottom = size.height + offsetY,
                    radiusX = cornerRadius,
                    radiusY = cornerRadius,
                    paint = paint
                )
            },
        update = { view ->
            view.flipTo(digitInt)
            view.setDarkMode(isDarkMode)
        }
    )
}
