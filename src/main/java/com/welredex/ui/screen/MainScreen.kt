/*
 * Builds the app's root screen from MainViewModel's tab, theme, settings, white-noise and
 * terms-agreement flows, and picks one of three screens: settings first, then white noise, with
 * the tabbed main view as the fallback. Orientation drives the window (keep-screen-on and
 * status-bar visibility) and the layout; in landscape the top toolbar starts hidden and a tap on
 * the content toggles it. One TimerViewModel is created here and shared by the timer tab and the
 * time-is-up card, so a finished timer is seen from either tab. The launch intent's open_timer
 * extra can switch to the timer tab, and an agreement dialog overlays everything until the terms
 * are accepted. TopToolbar draws the menu button, tab bar and white-noise button row, sized by a
 * screen scale factor.
 */
package com.welredex.ui.screen

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welredex.R
import com.welredex.data.WhiteNoiseStateManager
import com.welredex.ui.clock.ClockScreen
import com.welredex.ui.components.AgreementDialog
import com.welredex.ui.components.TabBar
import com.welredex.ui.components.TabType
import com.welredex.ui.settings.SettingsScreen
import com.welredex.ui.theme.ThemeMode
import com.welredex.ui.timer.TimerFinishedDialog
import com.welredex.ui.timer.TimerScreen
import com.welredex.ui.util.rememberScreenScale
import com.welredex.ui.whitenoise.WhiteNoiseScreen
import com.welredex.viewmodel.ClockViewModel
import com.welredex.viewmodel.MainViewModel
import com.welredex.viewmodel.TimerState
import com.welredex.viewmodel.TimerViewModel

@Composable
fun MainScreen(
    viewModel: MainViewModel,
    onAgreedToTerms: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The State object itself is kept, not only the delegated value, because ProcessIntentEffect
    // below receives it and can read the tab's value at the moment it runs rather than the value
    // captured in this composition.
    val selectedTabState = viewModel.selectedTab.collectAsState()
    val selectedTab by selectedTabState
    val showSettings by viewModel.showSettings.collectAsState()
    val currentTheme by viewModel.themeMode.collectAsState()
    val hasAgreedToTerms by viewModel.hasAgreedToTerms.collectAsState()
    // Only ThemeMode.Dark counts as dark here; any other theme value selects the light drawables
    // and styling.
    val isDarkMode = currentTheme == ThemeMode.Dark

    // 监听屏幕方向
    val configuration = LocalConfiguration.current
    // Orientation is inferred from the current dp size: 800 x 400 gives landscape, while a square
    // 600 x 600 gives portrait because the comparison is strict. Reading LocalConfiguration makes
    // this recompute when the configuration changes.
    val isLandscape = configuration.screenWidthDp > configuration.screenHeightDp

    // 获取屏幕缩放因子
    val scaleFactor = rememberScreenScale()

    // 获取白噪音显示状态
    val showWhiteNoise by viewModel.showWhiteNoise.collectAsState()

    // 根据设置/白噪音状态决定当前页面
    val currentScreen = when {
        // Settings is checked first, so if both flags are true the settings screen wins and white
        // noise shows only after settings closes.
        showSettings -> MainScreenState.SETTINGS
        showWhiteNoise -> MainScreenState.WHITE_NOISE
        else -> MainScreenState.MAIN
    }
    
    // 获取导航栏内边距
    val navigationBarPadding = WindowInsets.navigationBars.asPaddingValues()

    // 同意条款后回调
    LaunchedEffect(hasAgreedToTerms) {
        // The effect restarts whenever the flag changes. The callback therefore fires on first
        // composition when the agreement is already true, and again when the dialog turns the flag
        // from false to true; a change back to false never calls it.
        if (hasAgreedToTerms) {
            onAgreedToTerms?.invoke()
        }
    }
    
    // 横屏模式下的 UI 状态管理
    var isToolbarVisible by remember { 
        // The initial value comes from the first composition only, because remember ignores later
        // changes to isLandscape; the keyed effect below reassigns it.
        mutableStateOf(!isLandscape) // 默认根据横竖屏状态决定
    }
    
    // 监听横竖屏切换，更新工具栏显示状态
    LaunchedEffect(isLandscape) {
        // Runs on first composition and on each orientation change, overwriting any tap toggle.
        // Rotating into landscape always starts with the toolbar hidden, and portrait always shows
        // it.
        isToolbarVisible = !isLandscape // 横屏时隐藏，竖屏时显示
    }

    // 横竖屏切换时处理系统UI显示/隐藏
    val context = LocalContext.current
    LaunchedEffect(isLandscape) {
        // Without an Activity context the window cannot be reached and the effect does nothing;
        // the same holds if the activity has no window.
        val activity = context as? Activity ?: return@LaunchedEffect
        val window = activity.window ?: return@LaunchedEffect
        if (isLandscape) {
            // Keeping the screen on is tied to landscape: rotating back to portrait clears the
            // flag, so it does not stay set after the landscape state ends.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // API 30 and above use the compat insets controller; older versions fall back to the
            // deprecated systemUiVisibility bits. In both paths only the status bar is hidden, and
            // the navigation bar is left as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val controller = WindowInsetsControllerCompat(window, window.decorView)
                controller.hide(WindowInsetsCompat.Type.statusBars())
                // 沉浸式模式，滑动时临时显示系统栏
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            } else {
                // FULLSCREEN with IMMERSIVE_STICKY is the older form of the swipe-to-reveal
                // behaviour above. LAYOUT_STABLE keeps the content layout from shifting as the bar
                // appears and disappears.
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val controller = WindowInsetsControllerCompat(window, window.decorView)
                controller.show(WindowInsetsCompat.Type.statusBars())
            } else {
                // Assigning the value replaces the whole flag set, which drops FULLSCREEN and
                // IMMERSIVE_STICKY from the landscape branch. The layout flags keep content laid
                // out behind the system bars, and the main view's bottom padding from
                // navigationBarPadding holds it above the navigation bar.
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )
            }
        }
    }

    // 计时器 ViewModel，在此创建并传给 TimerScreen 共用
    val timerViewModel = viewModel<TimerViewModel>(
        factory = viewModelFactory {
            // viewModel() stores the instance in the nearest ViewModelStoreOwner, so this factory
            // runs only on the first request and later recompositions receive the same
            // TimerViewModel.
            initializer { TimerViewModel(context) }
        }
    )
    // Collected at this level, not inside the timer tab, so the FINISHED check further down also
    // works while the clock tab is showing.
    val timerState by timerViewModel.uiState.collectAsState()

    // 处理计时器通知 / 铃声停止带来的 Intent，每个新 Intent 处理一次
    val intentActivity = context as? Activity
    // remember keeps this flag across recompositions. It is shared by the two effects below, which
    // are keyed on the same intent object and so restart together whenever that object changes.
    val hasProcessedIntent = remember { mutableStateOf(false) }
    LaunchedEffect(intentActivity?.intent, block = ResetProcessedIntentEffect(hasProcessedIntent))
    // Declared after the reset effect in the same composition, so both effects are launched for
    // every new intent object.
    LaunchedEffect(intentActivity?.intent, block = ProcessIntentEffect(intentActivity, viewModel, timerViewModel, hasProcessedIntent, selectedTabState))

    // 只在首次打开时检查 Intent，不需要持续监听
    // The flag lives outside the screen switch below, so a return from settings or white noise
    // does not handle open_timer again and override the tab chosen since.
    var intentHandled by remember { mutableStateOf(false) }

    // 当 activity 的 intent 改变时，重置 intentHandled 标志，允许下次处理新 Intent
    // Keyed on the intent object. Reading activity.intent is not observable state, so
    // the key is compared only when this screen recomposes for another reason.
    LaunchedEffect(intentActivity?.intent) {
        // On first composition this leaves the flag false, as it already was. It matters only when
        // a different intent object is seen: the MAIN branch may then check open_timer once more.
        intentHandled = false
    }

    // 设置主页上的系统返回键关闭设置（设置的子页面由 SettingsScreen 自己的 BackHandler 处理）
    BackHandler(enabled = showSettings) { viewModel.closeSettings() }

    // The screen switch crossfades. A branch that is left leaves composition once the fade ends,
    // so anything remembered inside a branch is rebuilt when the user returns to it.
    AnimatedContent(
        targetState = currentScreen,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "main_screen_transition"
    ) { screen ->
        when (screen) {
            MainScreenState.SETTINGS -> {
                // 设置页面
                SettingsScreen(
                    onBackClick = { viewModel.closeSettings() },
                    modifier = modifier
                )
            }
            MainScreenState.WHITE_NOISE -> {
                // 白噪音页面
                WhiteNoiseScreen(
                    onBackClick = { viewModel.closeWhiteNoise() },
                    themeMode = currentTheme,
                    modifier = modifier
                )
            }
            MainScreenState.MAIN -> {
                val isPlaying by WhiteNoiseStateManager.isPlaying.collectAsState()

                // 检查 Intent 并跳转到正确的 tab
                // Runs once each time this branch enters composition, which includes every return
                // from settings or white noise.
                LaunchedEffect(Unit) {
                    if (!intentHandled) {
                        // With no activity or no intent, the null-safe chain compared against true
                        // gives false, and a missing extra reads as false through the default.
                        // Example: an intent with open_timer=true while the clock tab is selected
                        // switches to the timer tab.
                        val openTimer = intentActivity?.intent?.getBooleanExtra("open_timer", false) == true
                        if (openTimer && selectedTab != TabType.TIMER) {
                            viewModel.selectTab(TabType.TIMER)
                        }
                        // Set whether or not the extra was present, so later returns to this
                        // branch skip the check until the reset effect sees a new intent object.
                        intentHandled = true
                    }
                }

                // 底部留出导航栏内边距
                Box(
                    modifier = modifier
                        .fillMaxSize()
                        .padding(bottom = navigationBarPadding.calculateBottomPadding())
                ) {
                    // 横屏时点击切换工具栏显示
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .then(
                                if (isLandscape) {
                                    // Installed only in landscape. The Unit key keeps one gesture
                                    // detector while this modifier stays in place, and because it
                                    // writes through the state delegate, each tap flips the
                                    // current value rather than a captured copy.
                                    Modifier.pointerInput(Unit) {
                                        detectTapGestures(onTap = { isToolbarVisible = !isToolbarVisible })
                                    }
                                } else {
                                    Modifier
                                }
                            )
                    ) {
                        // 主内容
                        Box(modifier = Modifier.fillMaxSize()) {
                        // Tabs other than clock and timer leave the content area empty; the
                        // toolbar is still drawn over it.
                        when (selectedTab) {
                            TabType.CLOCK -> {
                                // Requested only while the clock tab is composed, so the
                                // ClockViewModel is first created on the first visit to that tab;
                                // after that, the owner's store returns the same instance when
                                // switching back.
                                val clockViewModel = viewModel<ClockViewModel>(
                                    factory = viewModelFactory { initializer(ClockViewModelInitializer(context)) }
                                )
                                ClockScreen(
                                    viewModel = clockViewModel,
                                    isLandscape = isLandscape
                                )
                            }
                            TabType.TIMER -> {
                                // Passing the instance created above means the timer state shown
                                // here is the same state the finished-card check reads.
                                TimerScreen(
                                    viewModel = timerViewModel, // 使用顶部创建的实例
                                    isLandscape = isLandscape,
                                    isDarkMode = isDarkMode
                                )
                            }
                            else -> {
                                // 其他 tab 不显示内容
                            }
                        }
                        }
                        
                        // 横竖屏不同的 TopToolbar 显示方式
                        if (isLandscape) {
                            // 横屏时使用动画显示/隐藏工具栏
                            AnimatedVisibility(
                                visible = isToolbarVisible,
                                modifier = Modifier.align(Alignment.TopCenter),
                                enter = fadeIn() + slideInVertically(initialOffsetY = { fullHeight -> -fullHeight }),
                                exit = fadeOut() + slideOutVertically(targetOffsetY = { fullHeight -> -fullHeight })
                            ) {
                                // The slide offsets use the toolbar's own height, negated. A 120
                                // px toolbar therefore enters from y = -120 and exits back to it,
                                // fully above the top edge.
                                TopToolbar(
                                    onMenuClick = { viewModel.openSettings() },
                                    onWhiteNoiseClick = { viewModel.openWhiteNoise() },
                                    selectedTab = selectedTab,
                                    onTabSelected = { viewModel.selectTab(it) },
                                    isLandscape = true,
                                    isDarkMode = isDarkMode,
                                    scale = scaleFactor,
                                    isWhiteNoisePlaying = isPlaying
                                )
                            }
                        } else {
                            // 竖屏时保持原有的固定工具栏
                            TopToolbar(
                                onMenuClick = { viewModel.openSettings() },
                                onWhiteNoiseClick = { viewModel.openWhiteNoise() },
                                selectedTab = selectedTab,
                                onTabSelected = { viewModel.selectTab(it) },
                                modifier = Modifier.align(Alignment.TopCenter),
                                isLandscape = false,
                                isDarkMode = isDarkMode,
                                scale = scaleFactor,
                                isWhiteNoisePlaying = isPlaying
                            )
                        }

                        // The time-is-up card on either tab; its OK stops the ringing and resets
                        // the timer, as the finished timer's stop button does.
                        if (timerState.state == TimerState.FINISHED) {
                            // Because this sits inside the MAIN branch, the card is hidden while
                            // settings or white noise is open, and it appears again on return if
                            // the timer is still FINISHED.
                            TimerFinishedDialog(
                                onDismiss = { timerViewModel.stopTimer() },
                                modifier = Modifier.align(Alignment.TopCenter),
                                isDarkMode = isDarkMode
                            )
                        }
                    }
                }
            }
        }
    }

    // Placed after AnimatedContent, so it draws over whichever screen is showing. Disagree does
    // nothing, so the dialog stays as long as the flag is false; only onAgree clears it, through
    // setAgreedToTerms(true).
    if (!hasAgreedToTerms) {
        AgreementDialog(
            onAgree = { viewModel.setAgreedToTerms(true) },
            onDisagree = { },
            themeMode = currentTheme
        )
    }
}

// ============================================================
// 顶部工具栏：左侧菜单按钮、居中的 Tab 栏、右侧白噪音按钮
// ============================================================
@Composable
internal fun TopToolbar(
    onMenuClick: () -> Unit,
    onWhiteNoiseClick: () -> Unit,
    selectedTab: TabType,
    onTabSelected: (TabType) -> Unit,
    modifier: Modifier = Modifier,
    isLandscape: Boolean = false,
    isDarkMode: Boolean,
    scale: Float = 1f,
    isWhiteNoisePlaying: Boolean = false
) {
    // 根据横竖屏调整顶部间距 - 竖屏用 60，横屏用 30
    val topPadding = (if (isLandscape) 30 else 60) * scale
    // All sizes scale linearly with the screen factor. At scale 1.5 the top padding is 45 dp in
    // landscape or 90 dp in portrait, the side padding is 34.5 dp and the buttons are 60 dp.
    val horizontalPadding = 23 * scale
    val buttonSize = 40 * scale

    // 白噪音按钮旋转动画
    val infiniteTransition = rememberInfiniteTransition(label = "music_icon_rotation")
    // The transition loops forever, going from 0 to 360 degrees every 4000 ms at constant speed
    // and restarting at 0 each cycle. It keeps running when nothing is playing; the icon then uses
    // 0 degrees, so stopping playback snaps the icon upright.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 4000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )

    // SpaceBetween pushes the menu and white-noise buttons to the edges. Because both are
    // buttonSize wide, the tab bar ends up centred in the space between them.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = horizontalPadding.dp,
                top = topPadding.dp,
                end = horizontalPadding.dp,
                bottom = 0.dp
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 1. 汉堡菜单按钮 (左侧)
        val menuInteractionSource = remember { MutableInteractionSource() }
        // With indication set to null there is no ripple, so the drawable swap driven by this
        // pressed state is the only visual press feedback.
        val isMenuPressed by menuInteractionSource.collectIsPressedAsState()

        Box(
            modifier = Modifier
                .size(buttonSize.dp)
                .clickable(
                    interactionSource = menuInteractionSource,
                    indication = null,
                    onClick = onMenuClick
                )
        ) {
            Image(
                painter = painterResource(
                    id = if (isMenuPressed) {
                        if (isDarkMode) R.drawable.menu_btn_pressed_darkmode else R.drawable.menu_btn_pressed
                    } else {
                        if (isDarkMode) R.drawable.menu_btn_darkmode else R.drawable.menu_btn
                    }
                ),
                contentDescription = stringResource(R.string.menu_description),
                modifier = Modifier.fillMaxSize()
            )
        }

        // 2. Tab Bar (中间)
        TabBar(
            selectedTab = selectedTab,
            onTabSelected = onTabSelected,
            isDarkMode = isDarkMode
        )

        // 3. 白噪音按钮 (右侧)
        val whiteNoiseInteractionSource = remember { MutableInteractionSource() }
        val isWhiteNoisePressed by whiteNoiseInteractionSource.collectIsPressedAsState()

        // The base image has no content description, so accessibility services announce only the
        // rotating icon's description for this button.
        Box(
            modifier = Modifier
                .size(buttonSize.dp)
                .clickable(
                    interactionSource = whiteNoiseInteractionSource,
                    indication = null,
                    onClick = onWhiteNoiseClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // 按钮底图
            Image(
                painter = painterResource(
                    id = if (isDarkMode) {
                        // Four images cover pressed or unpressed in dark or light mode. The
                        // dark-mode test comes first here and the pressed test comes first in the
                        // menu button, with the same four-way result.
                        if (isWhiteNoisePressed) R.drawable.ambient_sounds_btn_press_darkmode else R.drawable.ambient_sounds_btn_darkmode
                    } else {
                        if (isWhiteNoisePressed) R.drawable.ambient_sounds_btn_press else R.drawable.ambient_sounds_btn
                    }
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
            // 旋转的音乐图标
            Image(
                painter = painterResource(
                    id = if (isDarkMode) R.drawable.ic_ambient_sounds_darkmode else R.drawable.ic_ambient_sounds
                ),
                contentDescription = stringResource(R.string.white_noise_description),
                modifier = Modifier.rotate(if (isWhiteNoisePlaying) rotation else 0f)
            )
        }
    }
}
