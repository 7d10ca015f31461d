package com.welredex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 日期与星期，显示在时钟下方。Both strings come already formatted for the locale.
 */
@Composable
fun DateDisplay(
    date: String,
    weekday: String,
    textColor: Color,
    modifier: Modifier = Modifier
) {
    val style = TextStyle(color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Normal)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(text = date, style = style)
        Text(text = weekday, style = style)
    }
}
