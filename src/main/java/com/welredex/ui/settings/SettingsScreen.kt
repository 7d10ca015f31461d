/*
 * Builds the app's settings area as a small in-screen navigator. A single remembered
 * SettingsScreenType value picks which page is shown, and AnimatedContent crossfades between pages
 * whenever it changes. The system back key and each page's back callback walk the same hierarchy:
 * the three document pages return to ABOUT, and ABOUT returns to MAIN. Every page gets its
 * SettingsViewModel from the same viewModel factory call, so within one ViewModelStoreOwner they
 * all share one instance. The main page reads each preference from that view model as Compose
 * state and writes changes back through its setters, and a left-edge swipe also exits the screen.
 */
package com.welredex.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.zIndex
import com.welredex.R
import com.welredex.data.datastore.PreferencesManager
import com.welredex.data.model.TimeFormat
import com.welredex.ui.components.BackButton
import com.welredex.ui.components.CustomSwitch
import com.welredex.ui.components.SettingsSelector
import com.welredex.ui.components.TabType
import com.welredex.ui.theme.DarkBackground
import com.welredex.ui.theme.LightBackground
import com.welredex.ui.theme.ThemeMode
import com.welredex.ui.util.rememberScreenScale
import com.welredex.viewmodel.SettingsViewModel

/**
 * Holds the current page in local remembered state, so it starts on MAIN on first composition and
 * is not saved anywhere else. The onBackClick passed in only leaves the whole settings area and is
 * wired only into the MAIN page.
 */
@Composable
fun SettingsScreen(onBackClick: () -> Unit, modifier: Modifier = Modifier) {
    // Every page switch below is a plain assignment to this value, which recomposes the
    // AnimatedContent with a new target.
    var currentScreen by remember { mutableStateOf(SettingsScreenType.MAIN) }
    
    // 处理系统返回键 - 子页面时返回上级页面而不是退出应用
    BackHandler(enabled = currentScreen != SettingsScreenType.MAIN) {
        // The handler is disabled on MAIN, so there the system back event goes to handlers outside
        // this composable instead. The else branch sends any other value to MAIN.
        currentScreen = when (currentScreen) {
            SettingsScreenType.PRIVACY_POLICY -> SettingsScreenType.ABOUT
            SettingsScreenType.TERMS_OF_SERVICE -> SettingsScreenType.ABOUT
            SettingsScreenType.PERMISSIONS -> SettingsScreenType.ABOUT
            SettingsScreenType.ABOUT -> SettingsScreenType.MAIN
            else -> SettingsScreenType.MAIN
        }
    }
    
    // The enum value is the content key, so each change runs one fadeIn with fadeOut transition.
    // During that transition the old and new pages are both composed.
    AnimatedContent(
        targetState = currentScreen,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "settings_screen_transition"
    ) { screen ->
        when (screen) {
            // Only the main page receives the outer onBackClick. Opening About just changes the
            // local page value.
            SettingsScreenType.MAIN -> SettingsMainScreen(
                onBackClick = onBackClick,
                onAboutClick = { currentScreen = SettingsScreenType.ABOUT },
                modifier = modifier
            )
            // ABOUT reads only themeMode from the view model and passes it down. Its four
            // callbacks mirror the BackHandler mapping, so the on-screen back and the system back
            // lead to the same page.
            SettingsScreenType.ABOUT -> {
                val context = LocalContext.current
                // Without an explicit key, viewModel returns the instance already stored for this
                // class in the current ViewModelStoreOwner. The initializer lambda, and so the
                // PreferencesManager creation, runs only when no instance exists yet.
                val viewModel: SettingsViewModel = viewModel {
                    SettingsViewModel(PreferencesManager(context))
                }
                val themeMode by viewModel.themeMode.collectAsState()
                
                AboutScreen(
                    onBackClick = { currentScreen = SettingsScreenType.MAIN },
                    onPrivacyPolicyClick = { currentScreen = SettingsScreenType.PRIVACY_POLICY },
                    onTermsOfServiceClick = { currentScreen = SettingsScreenType.TERMS_OF_SERVICE },
                    onPermissionsClick = { currentScreen = SettingsScreenType.PERMISSIONS },
                    themeMode = themeMode,
                    modifier = modifier
                )
            }
            // Same view model lookup and themeMode read as ABOUT. Back from here goes to ABOUT,
            // not MAIN.
            SettingsScreenType.PRIVACY_POLICY -> {
                val context = LocalContext.current
                val viewModel: SettingsViewModel = viewModel {
                    SettingsViewModel(PreferencesManager(context))
                }
                val themeMode by viewModel.themeMode.collectAsState()
                
                PrivacyPolicyScreen(
                    onBackClick = { currentScreen = SettingsScreenType.ABOUT },
                    themeMode = themeMode,
                    modifier = modifier
                )
            }
            // Same pattern as PRIVACY_POLICY, returning to ABOUT.
            SettingsScreenType.TERMS_OF_SERVICE -> {
                val context = LocalContext.current
                val viewModel: SettingsViewModel = viewModel {
                    SettingsViewModel(PreferencesManager(context))
                }
                val themeMode by viewModel.themeMode.collectAsState()
                
                TermsOfServiceScreen(
                    onBackClick = { currentScreen = SettingsScreenType.ABOUT },
                    themeMode = themeMode,
                    modifier = modifier
                )
            }
            // Same pattern as PRIVACY_POLICY, returning to ABOUT.
            SettingsScreenType.PERMISSIONS -> {
                val context = LocalContext.current
                val viewModel: SettingsViewModel = viewModel {
                    SettingsViewModel(PreferencesManager(context))
                }
                val themeMode by viewModel.themeMode.collectAsState()
                
                PermissionsScreen(
                    onBackClick = { currentScreen = SettingsScreenType.ABOUT },
                    themeMode = themeMode,
                    modifier = modifier
                )
            }
        }
    }
}

/**
 * Draws the main settings list: a fixed header with a back button over a scrolling column of a
 * startup-tab selector, a card of toggles and an About row. It also detects the edge swipe that
 * leaves the screen.
 */
@Composable
private fun SettingsMainScreen(
    onBackClick: () -> Unit,
    onAboutClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Resolves to the same SettingsViewModel instance that the SettingsScreen branches use, as
    // long as the ViewModelStoreOwner is the same.
    val viewModel: SettingsViewModel = viewModel {
        SettingsViewModel(PreferencesManager(context))
    }
    // Every dp and sp size in this screen is multiplied by this factor, so the layout keeps its
    // proportions as the factor changes.
    val scale = rememberScreenScale()

    // Applied below as the outer Box's bottom padding, which keeps the content above the
    // navigation bar.
    val navigationBarPadding = WindowInsets.navigationBars.asPaddingValues()

    // collectAsState with no initial value reads the flow's current value, and each new value
    // recomposes this screen.
    val selectedTab by viewModel.defaultTab.collectAsState()
    val timeFormat by viewModel.timeFormat.collectAsState()
    val showDate by viewModel.showDate.collectAsState()
    val ringtoneEnabled by viewModel.ringtoneEnabled.collectAsState()
    val tickSoundEnabled by viewModel.tickSoundEnabled.collectAsState()
    val customRingtoneUri by viewModel.ringtoneUri.collectAsState()
    val themeMode by viewModel.themeMode.collectAsState()
    val stopWhiteNoiseOnTimerEnd by viewModel.stopWhiteNoiseOnTimerEnd.collectAsState()

    val is24HourFormat = timeFormat == TimeFormat.FORMAT_24
    // Any mode other than ThemeMode.Light counts as dark here, not only ThemeMode.Dark.
    val isDarkMode = themeMode != ThemeMode.Light
    // This is the exact negation of isDarkMode. It drives the light-mode switch.
    val isLightMode = themeMode == ThemeMode.Light

    // Every color and icon choice below depends only on isDarkMode, so one theme change re-themes
    // the whole page in one recomposition.
    val backgroundColor = if (isDarkMode) DarkBackground else LightBackground
    val cardBackgroundColor = if (isDarkMode) Color(0xFF2A2A2A) else Color(0xFFFFFFFF)
    val textColor = if (isDarkMode) Color(0xFFE0E0E0) else Color(0xFF4A4A4A)
    val secondaryTextColor = if (isDarkMode) Color(0xFFB0B0B0) else Color(0xFF5A5A5A)
    val tertiaryTextColor = if (isDarkMode) Color(0xFF808080) else Color(0xFF999999)
    val backIcon = if (isDarkMode) R.drawable.ic_back_darkmode else R.drawable.ic_back
    val clockIcon = if (isDarkMode) R.drawable.ic_clock_line_darkmode else R.drawable.ic_clock_line
    val tomatoIcon = if (isDarkMode) R.drawable.ic_tomato_line_darkmode else R.drawable.ic_tomato_line

    // Holds the running horizontal distance of the current drag in pixels. It is reset to 0 when a
    // drag ends or is cancelled.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // Converted to pixels with the gesture scope's density in onDragStart. A drag only counts if
    // it starts within this distance of the left edge.
    val edgeThreshold = 50.dp
    // This threshold is in raw pixels, not dp. Example: with density 2 the edge zone is 100px. A
    // drag that starts at x=20 and moves +80 then +90 ends at 170, which is more than 150, so it
    // goes back. A drag that starts at x=300 is set to negative infinity, stays there after any
    // finite additions, and never triggers.
    val swipeThreshold = 150f

    // The swipe detector is placed on the outermost Box, so it covers the whole page, header
    // included.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(bottom = navigationBarPadding.calculateBottomPadding())
            .pointerInput(Unit) {
                // 从左边缘向右滑动超过阈值时返回
                detectHorizontalDragGestures(
                    onDragStart = { offset ->
                        // 只有从左边缘开始的滑动才计入
                        dragOffset = if (offset.x <= edgeThreshold.toPx()) 0f else Float.NEGATIVE_INFINITY
                    },
                    onDragEnd = {
                        if (dragOffset > swipeThreshold) {
                            // Fires once per drag, when the drag ends, never while the finger is
                            // still moving. It only fires for a net rightward movement greater
                            // than swipeThreshold.
                            onBackClick()
                        }
                        dragOffset = 0f
                    },
                    onDragCancel = { dragOffset = 0f },
                    onHorizontalDrag = { change, dragAmount ->
                        change.consume()
                        dragOffset += dragAmount
                    }
                )
            }
    ) {
        // A fixed header drawn above the scrolling column through zIndex. Its opaque background
        // hides list content that scrolls under it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height((116 * scale).dp)
                .background(backgroundColor)
                .zIndex(1f)
        ) {
            // Places the back button with scaled start and top offsets inside the 116-unit header.
            Box(
                modifier = Modifier.padding(
                    start = (24 * scale).dp,
                    top = (60 * scale).dp
                )
            ) {
                BackButton(onClick = onBackClick, iconRes = backIcon)
            }
        }

        // The padding comes after verticalScroll, so it belongs to the scrolled content. The
        // 116-unit top padding equals the header height, which starts the title just below the
        // header and lets it slide under the header when the list scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = (30 * scale).dp)
                .padding(top = (116 * scale).dp)
                .padding(bottom = (32 * scale).dp)
        ) {
            // The large page title. Unlike the header, it scrolls with the content.
            Text(
                text = stringResource(R.string.settings),
                color = textColor,
                fontSize = (40 * scale).sp,
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.height((32 * scale).dp))

            // The default startup section: a caption followed by a two-way selector between the
            // clock tab and the timer tab.
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(R.string.default_startup),
                    modifier = Modifier.padding(bottom = (16 * scale).dp),
                    color = secondaryTextColor,
                    fontSize = (18 * scale).sp,
                    fontWeight = FontWeight.Normal
                )

                // selectedLeft is true only for TabType.CLOCK. onSelectionChange(true) stores CLOCK, and
                // any false stores TIMER.
                SettingsSelector(
                    leftIcon = clockIcon,
                    rightIcon = tomatoIcon,
                    leftLabel = stringResource(R.string.clock_tab),
                    rightLabel = stringResource(R.string.timer_tab),
                    selectedLeft = selectedTab == TabType.CLOCK,
                    onSelectionChange = { isClockTab ->
                        viewModel.setDefaultTab(if (isClockTab) TabType.CLOCK else TabType.TIMER)
                    },
                    backgroundColor = cardBackgroundColor,
                    textColor = secondaryTextColor
                )
            }

            Spacer(modifier = Modifier.height((16 * scale).dp))

            // One rounded card holds all six toggles. clip comes before background, so the fill is
            // rounded to 28 scaled dp.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape((28 * scale).dp))
                    .background(cardBackgroundColor)
                    .padding(vertical = 0.dp)
            ) {
                // The switch is on only for FORMAT_24. Turning it off always writes FORMAT_12.
                SettingsItem(
                    title = stringResource(R.string.hour_format),
                    trailing = {
                        CustomSwitch(
                            checked = is24HourFormat,
                            onCheckedChange = {
                                viewModel.setTimeFormat(if (it) TimeFormat.FORMAT_24 else TimeFormat.FORMAT_12)
                            },
                            isDarkMode = isDarkMode
                        )
                    },
                    textColor = secondaryTextColor,
                    itemHeight = (70 * scale).dp,
                    horizontalPadding = (24 * scale).dp,
                    titleFontSize = (18 * scale).sp,
                    modifier = Modifier.fillMaxWidth()
                )

                // The switch shows showDate directly and writes the new boolean back unchanged.
                SettingsItem(
                    title = stringResource(R.string.display_date),
                    trailing = {
                        CustomSwitch(
                            checked = showDate,
                            onCheckedChange = { viewModel.setShowDate(it) },
                            isDarkMode = isDarkMode
                        )
                    },
                    textColor = secondaryTextColor,
                    itemHeight = (70 * scale).dp,
                    horizontalPadding = (24 * scale).dp,
                    titleFontSize = (18 * scale).sp,
                    modifier = Modifier.fillMaxWidth()
                )

                // Controls whether the ringtone is enabled. customRingtoneUri is collected above,
                // but this row does not use it.
                SettingsItem(
                    title = stringResource(R.string.ringtone),
                    trailing = {
                        CustomSwitch(
                            checked = ringtoneEnabled,
                            onCheckedChange = { viewModel.setRingtoneEnabled(it) },
                            isDarkMode = isDarkMode
                        )
                    },
                    textColor = secondaryTextColor,
                    itemHeight = (70 * scale).dp,
                    horizontalPadding = (24 * scale).dp,
                    titleFontSize = (18 * scale).sp,
                    modifier = Modifier.fillMaxWidth()
                )

                // Controls the tick sound, passing the switch's boolean straight to the view
                // model.
                SettingsItem(
                    title = stringResource(R.string.tick_sound),
                    trailing = {
                        CustomSwitch(
                            checked = tickSoundEnabled,
                            onCheckedChange = { viewModel.setTickSoundEnabled(it) },
                            isDarkMode = isDarkMode
                        )
                    },
                    textColor = secondaryTextColor,
                    itemHeight = (70 * scale).dp,
                    horizontalPadding = (24 * scale).dp,
                    titleFontSize = (18 * scale).sp,
                    modifier = Modifier.fillMaxWidth()
                )
                
                // Turning this off always writes ThemeMode.Dark. Any other non-Light mode shows as
                // off, and this switch cannot set it back.
                SettingsItem(
                    title = stringResource(R.string.light_mode),
                    trailing = {
                        CustomSwitch(
                            checked = isLightMode,
                            onCheckedChange = {
                                viewModel.setThemeMode(if (it) ThemeMode.Light else ThemeMode.Dark)
                            },
                            isDarkMode = isDarkMode
                        )
                    },
                    textColor = secondaryTextColor,
                    itemHeight = (70 * scale).dp,
                    horizontalPadding = (24 * scale).dp,
                    titleFontSize = (18 * scale).sp,
                    modifier = Modifier.fillMaxWidth()
                )

                // Controls whether white noise stops when the timer ends, passing the boolean
                // straight to the view model.
                SettingsItem(
                    title = stringResource(R.string.stop_white_noise_on_timer_end),
                    trailing = {
                        CustomSwitch(
                            checked = stopWhiteNoiseOnTimerEnd,
                            onCheckedChange = { viewModel.setStopWhiteNoiseOnTimerEnd(it) },
                            isDarkMode = isDarkMode
                        )
                    },
                    textColor = secondaryTextColor,
                    itemHeight = (70 * scale).dp,
                    horizontalPadding = (24 * scale).dp,
                    titleFontSize = (18 * scale).sp,
                    modifier = Modifier.fillMaxWidth()
                )

            }

            Spacer(modifier = Modifier.height((16 * scale).dp))

            // A separate card for navigation rows. Right now it holds only the About entry.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape((28 * scale).dp))
                    .background(cardBackgroundColor)
            ) {
                // The only row here with an onClick, which makes the whole row tappable. The arrow
                // icon is decorative, so its contentDescription is null.
                SettingsItem(
                    title = stringResource(R.string.about),
                    trailing = {
                        Icon(
                            imageVector = Icons.Default.ArrowForward,
                            contentDescription = null,
                            modifier = Modifier.size((20 * scale).dp),
                            tint = tertiaryTextColor
                        )
                    },
                    onClick = onAboutClick,
                    textColor = secondaryTextColor,
                    itemHeight = (70 * scale).dp,
                    horizontalPadding = (24 * scale).dp,
                    titleFontSize = (18 * scale).sp,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Lays out one settings row: the title on the left and the trailing composable pushed to the
 * right. The row is tappable only when onClick is given.
 */
@Composable
private fun SettingsItem(
    title: String,
    trailing: @Composable () -> Unit,
    onClick: (() -> Unit)? = null,
    textColor: Color = Color(0xFF5A5A5A),
    itemHeight: androidx.compose.ui.unit.Dp = 70.dp,
    horizontalPadding: androidx.compose.ui.unit.Dp = 24.dp,
    titleFontSize: androidx.compose.ui.unit.TextUnit = 18.sp,
    modifier: Modifier = Modifier
) {
    // clickable comes before the horizontal padding, so the touch target and its ripple cover the
    // full row width, padding included.
    Row(
        modifier = modifier
            .height(itemHeight)
            .then(
                if (onClick != null) {
                    // Only rows with an onClick get a clickable area. Toggle rows leave touch
                    // handling to their switch.
                    Modifier.clickable(onClick = onClick)
                } else {
                    // A plain Modifier adds nothing to the chain.
                    Modifier
                }
            )
            .padding(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title takes only the room the trailing content leaves, so a long title wraps
        // instead of squeezing the switch to nothing.
        Text(
            text = title,
            modifier = Modifier.weight(1f, fill = false),
            color = textColor,
            fontSize = titleFontSize,
            fontWeight = FontWeight.Normal
        )
        // Drawn last in the Row. SpaceBetween then places it at the end, after the width-limited
        // title.
        trailing()
    }
}
