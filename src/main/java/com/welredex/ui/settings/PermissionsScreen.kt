/*
 * Shows a settings page that checks whether the app holds each PermissionType entry and draws one
 * row per entry. The status text is grey when the permission is held and red when it is not. A
 * fixed 116dp header holding the back button is layered over a scrolling column, and the column's
 * top padding equals the header height. The grant checks go through isPermissionGranted during
 * composition and are not kept in state, so a changed grant shows only when the page recomposes.
 * The four drag callbacks share one remembered float, and the release callback calls onBackClick.
 */
package com.welredex.ui.settings

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.core.content.ContextCompat
import com.welredex.R
import com.welredex.ui.components.BackButton
import com.welredex.ui.theme.DarkBackground
import com.welredex.ui.theme.LightBackground
import com.welredex.ui.theme.PrimaryRed
import com.welredex.ui.theme.ThemeMode

/**
 * Lists the four PermissionType entries and whether the app holds each one now. The page has the
 * header, title and card of PrivacyPolicyScreen, and the same left-edge swipe back.
 */
@Composable
fun PermissionsScreen(
    onBackClick: () -> Unit,
    themeMode: ThemeMode,
    modifier: Modifier = Modifier
) {
    val isDarkMode = themeMode == ThemeMode.Dark
    val context = LocalContext.current
    val navBarsPadding = WindowInsets.navigationBars.asPaddingValues()

    val backgroundColor = if (isDarkMode) DarkBackground else LightBackground
    val cardBackgroundColor = if (isDarkMode) Color(0xFF2A2A2A) else Color.White
    // Color(Long) reads the value as ARGB, so the FF alpha must be written out; without it the
    // text would be fully transparent.
    val primaryTextColor = Color(if (isDarkMode) 0xFFE0E0E0 else 0xFF4A4A4A)
    val secondaryTextColor = Color(if (isDarkMode) 0xFFB0B0B0 else 0xFF5A5A5A)
    val accentColor = Color(if (isDarkMode) 0xFF808080 else 0xFF999999)
    val backIcon = if (isDarkMode) R.drawable.ic_back_darkmode else R.drawable.ic_back

    // Remembered so that a drag in progress keeps its distance across recompositions, and shared
    // so that start, move, end and cancel all see the same value.
    val dragOffset = remember { mutableFloatStateOf(0f) }

    // The bottom padding from the navigation bar inset keeps the whole page, including the card,
    // above the system navigation bar.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(bottom = navBarsPadding.calculateBottomPadding())
            .pointerInput(Unit) {
                // A drag from within 50dp of the left edge that moves over 150px right goes back.
                detectHorizontalDragGestures(
                    onDragStart = PermissionsEdgeDragHandler(50f, this, dragOffset),
                    onDragEnd = PermissionsDragRelease(150f, onBackClick, dragOffset),
                    onDragCancel = PermissionsDragReset(dragOffset),
                    onHorizontalDrag = PermissionsDragAmount(dragOffset)
                )
            }
    ) {
        // This header and the column below are both children of one Box, so both start at the top.
        // Its opaque background and zIndex of 1 hide text that scrolls under it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(116.dp)
                .background(backgroundColor)
                .zIndex(1f)
        ) {
            // Places the back button 24dp from the left and 60dp down inside the 116dp header.
            Box(
                modifier = Modifier.padding(start = 24.dp, top = 60.dp)
            ) {
                BackButton(onClick = onBackClick, iconRes = backIcon)
            }
        }

        // verticalScroll comes before the paddings, so the 116dp top and 32dp bottom padding
        // scroll with the content. The title therefore starts just below the header and can scroll
        // beneath it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 30.dp)
                .padding(top = 116.dp)
                .padding(bottom = 32.dp)
        ) {
            Text(
                text = stringResource(R.string.permissions),
                color = primaryTextColor,
                fontSize = 40.sp,
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.height(32.dp))

            // The clip comes before the background, so the white or dark fill takes the 28dp
            // rounded shape.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(cardBackgroundColor)
            ) {
                // Rows follow enum declaration order, and each row's grant value is read fresh on
                // every recomposition.
                PermissionType.entries.forEach { type ->
                    val granted = isPermissionGranted(context, type)
                    // A minimum height of 70dp keeps short rows even, while a label that wraps can
                    // still make its row taller.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 70.dp)
                            .padding(horizontal = 24.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // weight(1f) gives the label all the width the status text leaves free, so
                        // a long label wraps instead of pushing the status off the card.
                        Text(
                            text = stringResource(
                                when (type) {
                                    PermissionType.NOTIFICATIONS -> R.string.permission_notifications
                                    PermissionType.EXACT_ALARM -> R.string.permission_exact_alarm
                                    PermissionType.FOREGROUND_SERVICE -> R.string.permission_foreground_service
                                    PermissionType.WAKE_LOCK -> R.string.permission_wake_lock
                                }
                            ),
                            modifier = Modifier.weight(1f).padding(end = 16.dp),
                            color = secondaryTextColor,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Normal
                        )
                        Text(
                            text = stringResource(
                                if (granted) R.string.permission_granted else R.string.permission_not_granted
                            ),
                            color = if (granted) accentColor else PrimaryRed,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                }
            }
        }
    }
}

/**
 * Notifications need a runtime grant only from Android 13 and exact alarms a special grant only from
 * Android 12; before those they come with the install. Foreground service and wake lock are normal
 * permissions, held when the manifest declares them.
 */
private fun isPermissionGranted(context: Context, type: PermissionType): Boolean = when (type) {
    // On API 32 the SDK test alone makes this true; from API 33 only the POST_NOTIFICATIONS
    // runtime grant decides.
    PermissionType.NOTIFICATIONS -> Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        hasPermission(context, Manifest.permission.POST_NOTIFICATIONS)
    // Because of the short-circuit, canScheduleExactAlarms is only reached on API 31 and later,
    // where that method exists.
    PermissionType.EXACT_ALARM -> Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        context.getSystemService(AlarmManager::class.java).canScheduleExactAlarms()
    PermissionType.FOREGROUND_SERVICE -> hasPermission(context, Manifest.permission.FOREGROUND_SERVICE)
    PermissionType.WAKE_LOCK -> hasPermission(context, Manifest.permission.WAKE_LOCK)
}

/**
 * Any result other than PERMISSION_GRANTED counts as not held.
 */
private fun hasPermission(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
