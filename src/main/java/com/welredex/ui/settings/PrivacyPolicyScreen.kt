/*
 * Renders a full-screen privacy policy page whose colors and back icon follow the given theme
 * mode. A fixed header with a back button sits over a scrolling column of localized text sections.
 * Back navigation is triggered either by tapping that button or by a rightward swipe from the left
 * edge. The swipe handlers share the dragOffset state: drag start arms or disarms it, rightward
 * moves add to it, and drag end calls onBackClick once the total passes a threshold and then
 * resets it. The header and the scrolling content are overlapping siblings in the outer Box, so
 * zIndex decides which one is drawn on top.
 */
package com.welredex.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.welredex.R
import com.welredex.ui.components.BackButton
import com.welredex.ui.theme.ThemeMode
import com.welredex.ui.theme.DarkBackground
import com.welredex.ui.theme.LightBackground

@Composable
fun PrivacyPolicyScreen(
    onBackClick: () -> Unit,
    themeMode: ThemeMode,
    modifier: Modifier = Modifier
) {
    // Only ThemeMode.Dark selects the dark palette; any other mode falls through to the light
    // colors and icon.
    val isDarkMode = themeMode == ThemeMode.Dark

    // The bottom navigation-bar inset is applied as padding on the outer Box, so the page
    // background and content stop above the system bar.
    val navBarsPadding = WindowInsets.navigationBars.asPaddingValues()

    val backgroundColor = if (isDarkMode) DarkBackground else LightBackground
    val cardBackgroundColor = if (isDarkMode) Color(0xFF2A2A2A) else Color.White
    val primaryTextColor = Color(if (isDarkMode) 0xFFE0E0E0 else 0xFF4A4A4A)
    val secondaryTextColor = Color(if (isDarkMode) 0xFFB0B0B0 else 0xFF5A5A5A)
    val accentColor = Color(if (isDarkMode) 0xFF808080 else 0xFF999999)
    val backIcon = if (isDarkMode) R.drawable.ic_back_darkmode else R.drawable.ic_back

    // Holds the rightward distance in pixels accumulated during the current drag. Float.MAX_VALUE
    // is a sentinel meaning the drag began outside the edge zone and must be ignored until it
    // ends.
    var dragOffset by remember { mutableFloatStateOf(0f) }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(bottom = navBarsPadding.calculateBottomPadding())
            .pointerInput(Unit) {
                // The handlers run in the pointer-input scope, where density converts the 50-unit
                // edge zone to pixels; with a density of 2.75, touches at x ≤ 137.5 px arm the
                // swipe.
                detectHorizontalDragGestures(
                    // Only drags starting near the left edge can trigger back navigation
                    onDragStart = { offset ->
                        if (offset.x <= 50f * density) {
                            // Arming starts the count from zero so nothing carries over from an
                            // earlier gesture.
                            dragOffset = 0f
                        } else {
                            // The sentinel blocks both accumulation and triggering for the rest of
                            // this drag.
                            dragOffset = Float.MAX_VALUE
                        }
                    },
                    onHorizontalDrag = { _, dragAmount ->
                        if (dragOffset != Float.MAX_VALUE && dragAmount > 0) {
                            // Only positive amounts are added, and leftward moves do not subtract.
                            // For example, +100, then -40, then +60 totals 160, which passes the
                            // threshold.
                            dragOffset += dragAmount
                        }
                    },
                    onDragEnd = {
                        if (dragOffset != Float.MAX_VALUE && dragOffset > 150f) {
                            // The 150 threshold is compared in raw pixels with no density scaling,
                            // unlike the edge zone. The reset that follows runs in every case, so
                            // the next gesture starts clean whether or not navigation fired.
                            onBackClick()
                        }
                        dragOffset = 0f
                    },
                    onDragCancel = {
                        dragOffset = 0f
                    }
                )
            }
    ) {
        // The header is 116 dp tall with an opaque background, and zIndex 1 draws it above the
        // scrolling Column, so text scrolls underneath it instead of over it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(116.dp)
                .background(backgroundColor)
                .zIndex(1f)
        ) {
            // The back button is placed 60 dp below the top edge of the header, inside its 116 dp
            // height.
            Box(
                modifier = Modifier.padding(start = 24.dp, top = 60.dp)
            ) {
                BackButton(
                    onClick = onBackClick,
                    iconRes = backIcon
                )
            }
        }

        // The padding modifiers come after verticalScroll, so they pad the scrolled content. The
        // 116 dp top space therefore scrolls away with the text and must match the header height
        // above.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 30.dp)
                .padding(top = 116.dp) // 占位空间，防止内容被 Header 盖住
                .padding(bottom = 32.dp)
        ) {
            Text(
                text = stringResource(R.string.privacy_policy_title),
                color = primaryTextColor,
                fontSize = 40.sp,
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = stringResource(R.string.privacy_policy_last_updated),
                color = accentColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Clipping comes before background so the fill takes the rounded 28 dp shape, and the
            // padding comes last so it insets the text inside the card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(cardBackgroundColor)
                    .padding(24.dp)
            ) {
                // Every section except the last uses the same style, with a 24 dp bottom padding
                // acting as the gap between paragraphs.
                Text(
                    text = stringResource(R.string.privacy_policy_intro),
                    color = secondaryTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.privacy_policy_data_collection),
                    color = secondaryTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.privacy_policy_permissions),
                    color = secondaryTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.privacy_policy_data_usage),
                    color = secondaryTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.privacy_policy_data_storage),
                    color = secondaryTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.privacy_policy_third_party),
                    color = secondaryTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.privacy_policy_user_rights),
                    color = secondaryTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.privacy_policy_changes),
                    color = secondaryTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                // The final section has no bottom padding because the card's own 24 dp inner
                // padding already closes the block.
                Text(
                    text = stringResource(R.string.privacy_policy_contact),
                    color = secondaryTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp
                )
            }
        }
    }
}
