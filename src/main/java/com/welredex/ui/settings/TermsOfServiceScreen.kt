/*
 * Shows a scrollable Terms of Service page whose text comes entirely from string resources, styled
 * with a light or dark palette chosen from the theme mode. A fixed opaque header holding the back
 * button is layered over a scrolling column. That column starts with a title and a last-updated
 * line, followed by a rounded card of body paragraphs. A horizontal drag that starts near the left
 * edge and travels far enough to the right calls the same onBackClick callback as the back button.
 * The only mutable state is the drag distance, which the gesture callbacks share.
 */
package com.welredex.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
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

/**
 * Stateless apart from the swipe tracker; leaving the screen is delegated to onBackClick, which
 * the caller must supply, and the theme palette follows entirely from themeMode.
 */
@Composable
fun TermsOfServiceScreen(
    onBackClick: () -> Unit,
    themeMode: ThemeMode,
    modifier: Modifier = Modifier
) {

    // Only ThemeMode.Dark selects the dark palette; any other ThemeMode value falls through to the
    // light colours below.
    val isDarkUi = themeMode == ThemeMode.Dark
    // The bottom navigation-bar inset is applied to the outer Box so the end of the scrolled
    // content is not hidden behind the system bar.
    val navigationBars = WindowInsets.navigationBars.asPaddingValues()

    val backgroundColor = if (isDarkUi) DarkBackground else LightBackground
    val cardBackgroundColor = if (isDarkUi) Color(0xFF2A2A2A) else Color.White
    val headerTextColor = Color(if (isDarkUi) 0xFFE0E0E0 else 0xFF4A4A4A)
    val contentTextColor = Color(if (isDarkUi) 0xFFB0B0B0 else 0xFF5A5A5A)
    val secondaryTextColor = Color(if (isDarkUi) 0xFF808080 else 0xFF999999)
    // The back icon is swapped per theme so it stays visible against the header background, which
    // uses the same backgroundColor as the screen.
    val backIconRes = if (isDarkUi) R.drawable.ic_back_darkmode else R.drawable.ic_back

    // Holds the rightward distance in pixels for the current drag, or Float.MAX_VALUE as a marker
    // that this drag began too far from the edge. It is read only inside gesture callbacks, not
    // during composition, so updating it does not by itself recompose the screen.
    var dragOffset by remember { mutableFloatStateOf(0f) }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(bottom = navigationBars.calculateBottomPadding())
            .pointerInput(Unit) {
                // The Unit key keeps one gesture detector running across recompositions instead of
                // restarting it whenever the screen recomposes.
                detectHorizontalDragGestures(
                    onDragStart = { offset ->
                        // Only drags starting near the left edge can trigger the back swipe
                        dragOffset = if (offset.x <= 50.dp.toPx()) 0f else Float.MAX_VALUE
                    },
                    onDragEnd = {
                        if (dragOffset != Float.MAX_VALUE && dragOffset > 150f) {
                            // The Float.MAX_VALUE check is required because the marker is itself
                            // greater than 150 and would otherwise trigger back for every ignored
                            // drag. The threshold is compared in raw pixels, while the start zone
                            // is 50dp, so the physical distance needed differs with screen
                            // density. Example: a drag that starts at the edge and moves +60, -40,
                            // then +100 pixels ends at 160, which is above 150, so back fires.
                            onBackClick()
                        }
                        dragOffset = 0f
                    },
                    onDragCancel = {
                        dragOffset = 0f
                    },
                    onHorizontalDrag = { _, dragAmount ->
                        if (dragOffset != Float.MAX_VALUE && dragAmount > 0) {
                            // Only rightward movement is added and leftward movement is never
                            // subtracted, so the total is cumulative forward travel, not net
                            // displacement. In the example above the net move is 120, but 160 is
                            // recorded. Skipping marked drags also keeps the marker from changing.
                            dragOffset += dragAmount
                        }
                    }
                )
            }
    ) {
        // Opaque header layer drawn above the scrolling content
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(116.dp)
                .background(backgroundColor)
                .zIndex(1f)
        ) {
            // Back button
            Box(
                modifier = Modifier
                    .padding(start = 24.dp, top = 60.dp)
            ) {
                // Both the button tap and the edge swipe end up in the same onBackClick, so
                // navigation behaves identically whichever the user chooses.
                BackButton(onBackClick, backIconRes)
            }
        }

        // Content
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 30.dp)
                .padding(top = 116.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title
            Text(
                text = stringResource(R.string.terms_of_service_title),
                color = headerTextColor,
                fontSize = 40.sp,
                fontWeight = FontWeight.Medium
            )

            // Small gap keeping the last-updated line visually tied to the title above it.
            Spacer(modifier = Modifier.height(8.dp))

            // Last Updated
            Text(
                text = stringResource(R.string.terms_of_service_last_updated),
                color = secondaryTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )

            // Larger gap separating the title block from the content card.
            Spacer(modifier = Modifier.height(32.dp))

            // Content Box with background
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(cardBackgroundColor)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // All content text with slightly muted color
                Text(
                    text = stringResource(R.string.terms_of_service_intro),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                // Each body paragraph repeats the same style and ends with 24dp of bottom padding,
                // which acts as the gap between paragraphs. To restyle the body text, all of these
                // Text calls must be changed together.
                Text(
                    text = stringResource(R.string.terms_of_service_acceptance),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.terms_of_service_description),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.terms_of_service_use),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.terms_of_service_accuracy),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.terms_of_service_limitation),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.terms_of_service_disclaimer),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.terms_of_service_modifications),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.terms_of_service_intellectual),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.terms_of_service_termination),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                Text(
                    text = stringResource(R.string.terms_of_service_governing),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(bottom = 24.dp)
                )

                // The last paragraph has no bottom padding, so the space below it comes only from
                // the card's 24dp inner padding and matches the other sides. Adding a paragraph
                // after it means giving this one the 24dp bottom padding as well.
                Text(
                    text = stringResource(R.string.terms_of_service_contact),
                    color = contentTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp
                )
            }
        }
    }
}
