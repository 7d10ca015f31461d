package com.welredex.ui.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.welredex.ui.components.TabType
import com.welredex.viewmodel.MainViewModel

// 顶部工具栏的显示内容
class TopToolbarContent(
    private val isDarkMode: Boolean,
    private val scale: Float,
    private val viewModel: MainViewModel,
    private val selectedTab: State<TabType>,
    private val isWhiteNoisePlaying: State<Boolean>
)
: @Composable (AnimatedVisibilityScope) -> Unit by {
    /**
     * Both State values are read during composition, so a change to either recomposes the toolbar.
     */
    TopToolbar(
        isDarkMode = isDarkMode,
        scale = scale,
        onMenuClick = OpenSettingsAction(viewModel),
        onWhiteNoiseClick = OpenWhiteNoiseAction(viewModel),
        selectedTab = selectedTab.value,
        onTabSelected = SelectTabAction(viewModel),
        isWhiteNoisePlaying = isWhiteNoisePlaying.value
    )
}
