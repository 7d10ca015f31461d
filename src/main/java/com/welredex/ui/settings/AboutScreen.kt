/*
 * Renders the About settings screen in Compose: a fixed header with a back button sits over a
 * scrolling column, which holds two rounded cards and a centered signature and version line.
 * AboutScreen derives every color from themeMode. Taps on privacy, permissions and terms go up to
 * its caller, while contact, rating and sharing are handled here by starting Android intents or
 * the Play in-app review flow. A rightward swipe that starts near the left edge calls the same
 * onBackClick as the header button. SettingsItem and SettingsItemWithIcon draw the 70dp rows
 * inside the cards; the first takes any trailing content and an optional click, the second always
 * a click and an icon.
 */
package com.welredex.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.google.android.play.core.review.ReviewManagerFactory
import com.welredex.R
import com.welredex.ui.components.BackButton
import com.welredex.ui.theme.ThemeMode
import com.welredex.ui.theme.DarkBackground
import com.welredex.ui.theme.LightBackground

/**
 * Holds no state beyond the swipe tracker: the caller owns navigation through the four callbacks,
 * and themeMode only switches between two fixed palettes, with any mode other than ThemeMode.Dark
 * using the light one.
 */
@Composable
fun AboutScreen(
    onBackClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onTermsOfServiceClick: () -> Unit,
    onPermissionsClick: () -> Unit,
    themeMode: ThemeMode,
    modifier: Modifier = Modifier
) {
    val isDark = themeMode == ThemeMode.Dark
    val context = LocalContext.current
    // Applied as bottom padding on the root Box after its background, so the background still
    // fills the area behind the navigation bar while content and the swipe detector stop above it.
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val backgroundColor = if (isDark) DarkBackground else LightBackground
    val cardBackgroundColor = if (isDark) Color(0xFF2A2A2A) else Color.White
    val textColor = if (isDark) Color(0xFFE0E0E0) else Color(0xFF4A4A4A)
    val subtextColor = if (isDark) Color(0xFFB0B0B0) else Color(0xFF5A5A5A)
    val tertiaryTextColor = if (isDark) Color(0xFF808080) else Color(0xFF999999)
    val iconRes = if (isDark) R.drawable.ic_back_darkmode else R.drawable.ic_back
    
    // Pixel distance of the current edge swipe; Float.MAX_VALUE is a marker meaning the drag began
    // away from the left edge and is ignored until it ends.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    val edgeThreshold = 50.dp
    // Compared against raw pixel deltas, so unlike edgeThreshold it is not scaled by screen
    // density.
    val swipeThreshold = 150f

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(bottom = bottomInset)
            .pointerInput(Unit) {
                // Keyed on Unit, so the detector starts once and is not restarted on
                // recomposition. Example: a drag starting at x = 20px, where 50dp is wider than
                // that, moving +60, +60, -30 and +40, sums only the rightward steps to 160, which
                // passes 150 and triggers onBackClick; a drag starting at x = 400px beyond the
                // edge zone gets the marker and never counts.
                detectHorizontalDragGestures(
                    onDragStart = { offset ->
                        dragOffset = if (offset.x <= edgeThreshold.toPx()) 0f else Float.MAX_VALUE
                    },
                    onDragEnd = {
                        if (dragOffset != Float.MAX_VALUE && dragOffset > swipeThreshold) {
                            // Reached only for edge-started drags whose summed rightward movement
                            // is over the threshold; the reset below runs either way so the next
                            // gesture starts from zero.
                            onBackClick()
                        }
                        dragOffset = 0f
                    },
                    onDragCancel = {
                        dragOffset = 0f
                    },
                    onHorizontalDrag = { _, dragAmount ->
                        if (dragOffset != Float.MAX_VALUE && dragAmount > 0) {
                            // Leftward movement is dropped rather than subtracted, so moving back
                            // toward the edge never cancels progress already made.
                            dragOffset += dragAmount
                        }
                    }
                )
            }
    ) {
        // Header
        val headerHeight = 116.dp
        val iconTopPadding = 60.dp
        val iconLeftPadding = 24.dp
        
        // Drawn with zIndex 1 and an opaque background matching the screen, so it stays on top and
        // hides the scrolling content that passes beneath it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(headerHeight)
                .background(backgroundColor)
                .zIndex(1f)
        ) {
            Box(
                modifier = Modifier
                    .padding(top = iconTopPadding, start = iconLeftPadding)
            ) {
                BackButton(
                    onClick = onBackClick,
                    iconRes = iconRes
                )
            }
        }

        // Top padding is applied after verticalScroll, so it belongs to the scrollable content:
        // the title first appears just below the header, then scrolls up under it instead of
        // stopping at its edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 30.dp)
                .padding(top = headerHeight)
                .padding(bottom = 32.dp)
        ) {
            // Title
            Text(
                text = stringResource(R.string.about),
                color = textColor,
                fontSize = 40.sp,
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.height(32.dp))

            // First group: Privacy Policy, Permissions, Terms of Service
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(cardBackgroundColor)
            ) {
                // The three rows in this card forward taps straight to the caller's callbacks;
                // their trailing arrows are decorative and carry no content description.
                SettingsItem(
                    title = stringResource(R.string.privacy_policy),
                    trailing = {
                        Icon(
                            imageVector = Icons.Default.ArrowForward,
                            contentDescription = null,
                            tint = tertiaryTextColor,
                            modifier = Modifier.size(20.dp)
                        )
                    },
                    onClick = onPrivacyPolicyClick,
                    textColor = subtextColor,
                    modifier = Modifier.fillMaxWidth()
                )

                SettingsItem(
                    title = stringResource(R.string.permissions),
                    trailing = {
                        Icon(
                            imageVector = Icons.Default.ArrowForward,
                            contentDescription = null,
                            tint = tertiaryTextColor,
                            modifier = Modifier.size(20.dp)
                        )
                    },
                    onClick = onPermissionsClick,
                    textColor = subtextColor,
                    modifier = Modifier.fillMaxWidth()
                )

                SettingsItem(
                    title = stringResource(R.string.terms_of_service),
                    trailing = {
                        Icon(
                            imageVector = Icons.Default.ArrowForward,
                            contentDescription = null,
                            tint = tertiaryTextColor,
                            modifier = Modifier.size(20.dp)
                        )
                    },
                    onClick = onTermsOfServiceClick,
                    textColor = subtextColor,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Second group: Contact Us, Rate Us, Share App
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(cardBackgroundColor)
            ) {
                // ACTION_SENDTO with a mailto URI limits the handlers to email clients; the
                // subject is filled from a string resource.
                SettingsItemWithIcon(
                    title = stringResource(R.string.contact_us),
                    icon = Icons.Default.Email,
                    iconTint = tertiaryTextColor,
                    onClick = {
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse("mailto:feedback@mail.example")
                            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject))
                        }
                        try {
                            // Any exception from startActivity, such as when no app handles the
                            // intent, is caught and ignored, so the tap then does nothing visible.
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            // No email app available
                        }
                    },
                    textColor = subtextColor,
                    modifier = Modifier.fillMaxWidth()
                )

                SettingsItemWithIcon(
                    title = stringResource(R.string.rate_us),
                    icon = Icons.Default.Star,
                    iconTint = tertiaryTextColor,
                    onClick = {
                        // First try the In-App Review API
                        val activity = context as? Activity
                        if (activity != null) {
                            // Runs only when the composition's context is an Activity, since
                            // launchReviewFlow needs one.
                            val reviewManager = ReviewManagerFactory.create(context)
                            // requestReviewFlow returns an asynchronous task; the listener below
                            // runs on completion and either shows the review flow or falls back to
                            // the store listing.
                            val request = reviewManager.requestReviewFlow()
                            request.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    // Display the In-App Review flow
                                    val reviewInfo = task.result
                                    // Whether the review dialog actually appears is decided by the
                                    // review library; the code does not wait on or inspect the
                                    // result of the launch.
                                    reviewManager.launchReviewFlow(activity, reviewInfo)
                                } else {
                                    // Fallback: open Play Store app or website
                                    try {
                                        // Try to open Google Play Store app first
                                        val intent = Intent(Intent.ACTION_VIEW).apply {
                                            // The market scheme is opened by an installed store
                                            // app; if none handles it, startActivity throws and
                                            // the catch opens the same listing over https in a
                                            // browser. Both URIs are built from this app's own
                                            // package name.
                                            data = Uri.parse("market://details?id=${context.packageName}")
                                        }
                                        context.startActivity(intent)
                                    } catch (e: Exception) {
                                        // If no Play Store app, open in browser
                                        val intent = Intent(Intent.ACTION_VIEW).apply {
                                            data = Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
                                        }
                                        context.startActivity(intent)
                                    }
                                }
                            }
                        }
                    },
                    textColor = subtextColor,
                    modifier = Modifier.fillMaxWidth()
                )

                SettingsItemWithIcon(
                    title = stringResource(R.string.share_app),
                    icon = Icons.Default.Share,
                    iconTint = tertiaryTextColor,
                    onClick = {
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            // Plain-text send with the message from resources; createChooser with
                            // a null title shows the system chooser every time instead of going to
                            // a remembered default app.
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_message))
                        }
                        context.startActivity(Intent.createChooser(intent, null))
                    },
                    textColor = subtextColor,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Signature and Version
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.designed_by),
                    color = tertiaryTextColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Keyed on context so the package lookup runs once per context, not on every
                // recomposition. runCatching absorbs a failed lookup, and a null versionName also
                // becomes an empty string, in which case the text shows just "v".
                val version = remember(context) {
                    runCatching {
                        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                        pInfo.versionName
                    }.getOrNull() ?: ""
                }
                Text(
                    text = "v$version",
                    color = if (isDark) Color(0xFF666666) else Color(0xFFBBBBBB),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Row used for the navigation links; when onClick is null the clickable modifier is left out, so
 * the row neither reacts to taps nor shows a ripple.
 */
@Composable
private fun SettingsItem(
    title: String,
    trailing: @Composable () -> Unit,
    onClick: (() -> Unit)? = null,
    textColor: Color = Color(0xFF5A5A5A),
    modifier: Modifier = Modifier
) {
    // clickable comes before the horizontal padding, so the tap area and ripple cover the full row
    // width; SpaceBetween pushes the title to the start and the trailing content to the end.
    Row(
        modifier = modifier
            .height(70.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = title,
            color = textColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal
        )
        
        // Trailing content is supplied by the caller and placed at the row's end; AboutScreen
        // passes an arrow icon.
        trailing()
    }
}

/**
 * Same 70dp layout as SettingsItem, but the click is required and the end slot is always an icon.
 */
@Composable
private fun SettingsItemWithIcon(
    title: String,
    icon: ImageVector,
    onClick: () -> Unit,
    textColor: Color = Color(0xFF5A5A5A),
    iconTint: Color = Color(0xFF999999),
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .height(70.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = title,
            color = textColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal
        )
        
        // Unlike the arrows in SettingsItem, the icon reuses the title as its content description,
        // so accessibility services announce it.
        Icon(
            imageVector = icon,
            contentDescription = title,
            tint = iconTint,
            modifier = Modifier.size(20.dp)
        )
    }
}
