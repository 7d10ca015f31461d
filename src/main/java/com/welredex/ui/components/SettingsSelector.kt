/*
 * Draws a two-option picker as a row of two equal-width rounded cards, each with an icon above a
 * label and a red border around the card the caller marks as chosen. The component keeps no
 * selection state of its own. The caller passes selectedLeft and gets true or false through
 * onSelectionChange when a card is tapped, and must pass the new value back for the border to
 * move. Both cards use the same modifier chain and differ only in which value of selectedLeft
 * draws the border and which Boolean the click reports.
 */
package com.welredex.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Exactly one card is highlighted at any time, because the left card checks selectedLeft and the
 * right card checks its negation. leftIcon and rightIcon go to painterResource, so they must be
 * drawable resource IDs. Tapping the card that is already chosen still calls onSelectionChange
 * with the same value.
 */
@Composable
fun SettingsSelector(
    leftIcon: Int,
    rightIcon: Int,
    leftLabel: String,
    rightLabel: String,
    selectedLeft: Boolean,
    onSelectionChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    textColor: Color = Color(0xFF5A5A5A)
) {
    // spacedBy(16.dp) leaves a 16 dp gap, and weight(1f) on each card splits the remaining width
    // evenly. On a 360 dp row, each card is (360 - 16) / 2 = 172 dp wide.
    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Left Option
        Box(
            modifier = Modifier
                .weight(1f)
                .height(148.dp)
                .then(
                    if (selectedLeft) {
                        // The border comes before clip in the chain, so it is not cut by the clip.
                        // It uses the same 28 dp radius so it follows the card's edge.
                        Modifier.border(
                            width = 2.5.dp,
                            color = Color(0xFFFF5252),
                            shape = RoundedCornerShape(28.dp)
                        )
                    } else {
                        // then() with the empty Modifier leaves the chain unchanged, so an
                        // unselected card differs only by the missing border.
                        Modifier
                    }
                )
                .clip(RoundedCornerShape(28.dp))
                .background(backgroundColor)
                .clickable { onSelectionChange(true) },
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon has no description of its own, so the Text label below is what
                // describes the card.
                Image(
                    painter = painterResource(id = leftIcon),
                    contentDescription = null,
                    modifier = Modifier.size(68.dp)
                )
                Text(
                    text = leftLabel,
                    color = textColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }

        // Right Option
        Box(
            modifier = Modifier
                .weight(1f)
                .height(148.dp)
                .then(
                    if (!selectedLeft) {
                        // Mirrors the left card: the border shows when selectedLeft is false, and
                        // a tap reports false.
                        Modifier.border(
                            width = 2.5.dp,
                            color = Color(0xFFFF5252),
                            shape = RoundedCornerShape(28.dp)
                        )
                    } else {
                        Modifier
                    }
                )
                .clip(RoundedCornerShape(28.dp))
                .background(backgroundColor)
                .clickable { onSelectionChange(false) },
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(id = rightIcon),
                    contentDescription = null,
                    modifier = Modifier.size(68.dp)
                )
                Text(
                    text = rightLabel,
                    color = textColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}
