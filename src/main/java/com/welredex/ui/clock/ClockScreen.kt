/*
 * Shows the clock as a horizontal pager with one page per ClockStyle entry, drawing the portrait
 * or landscape composable for each page. The pager and the view model stay in step: the first page
 * comes from the current style, an effect then jumps to the saved style, and after that each page
 * change is written back through setClockStyle. Reaching the last page calls
 * markAllClockStylesAsViewed, which hides the portrait hint arrow.
 */
package com.welredex.ui.clock

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welredex.data.model.ClockStyle
import com.welredex.ui.clock.styles.ClockStyle1
import com.welredex.ui.clock.styles.ClockStyle1Landscape
import com.welredex.ui.clock.styles.ClockStyle2
import com.welredex.ui.clock.styles.ClockStyle2Landscape
import com.welredex.ui.clock.styles.ClockStyle3
import com.welredex.ui.clock.styles.ClockStyle3Landscape
import com.welredex.ui.clock.styles.ClockStyle4
import com.welredex.ui.clock.styles.ClockStyle4Landscape
import com.welredex.ui.clock.styles.ClockStyle5
import com.welredex.ui.clock.styles.ClockStyle5Landscape
import com.welredex.ui.clock.styles.ClockStyle6
import com.welredex.ui.clock.styles.ClockStyle6Landscape
import com.welredex.ui.clock.styles.ClockStyle7
import com.welredex.ui.clock.styles.ClockStyle7Landscape
import com.welredex.ui.components.AnimatedArrow
import com.welredex.viewmodel.ClockViewModel

import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun ClockScreen(
    viewModel: ClockViewModel,
    isLandscape: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Because this is a delegated local, each read of uiState, including reads inside the collect
    // lambda below, returns the latest state, not a copy taken when the effect started.
    val uiState by viewModel.uiState.collectAsState()
    
    // indexOf gives -1 for a style that is not in entries, and coerceAtLeast turns that into page
    // 0. For example, -1 becomes 0.
    val pagerState = rememberPagerState(
        initialPage = ClockStyle.entries.indexOf(uiState.currentStyle).coerceAtLeast(0),
        pageCount = { ClockStyle.entries.size }
    )
    
    // 恢复已保存的样式，然后监听当前页面变化
    LaunchedEffect(pagerState) {
        // The saved style can differ from the style the pager opened on. The same -1 to 0 fallback
        // applies here.
        val savedIndex = ClockStyle.entries.indexOf(viewModel.getSavedClockStyle()).coerceAtLeast(0)
        // The jump is skipped while the user is already dragging, so an early swipe is not
        // overridden.
        if (pagerState.currentPage != savedIndex && !pagerState.isScrollInProgress) {
            pagerState.scrollToPage(savedIndex)
        }
        
        // The first emission is the page after the restore jump, and later emissions follow
        // swipes. distinctUntilChanged drops repeats of the same page.
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .collect { page ->
                val selectedStyle = ClockStyle.entries.getOrNull(page)
                // This check skips writing a style that already matches the state.
                if (selectedStyle != null && selectedStyle != uiState.currentStyle) {
                    viewModel.setClockStyle(selectedStyle)
                }
                // With seven entries, only page 6 triggers this, and the flag check stops it from
                // firing again on later visits.
                if (page >= ClockStyle.entries.size - 1 && !uiState.hasViewedAllClockStyles) {
                    viewModel.markAllClockStylesAsViewed()
                }
            }
    }
    
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            when (ClockStyle.entries[page]) {
                ClockStyle.STYLE_1 -> {
                    if (isLandscape) ClockStyle1Landscape(viewModel) else ClockStyle1(viewModel)
                }
                ClockStyle.STYLE_2 -> {
                    if (isLandscape) ClockStyle2Landscape(viewModel) else ClockStyle2(viewModel)
                }
                ClockStyle.STYLE_3 -> {
                    if (isLandscape) ClockStyle3Landscape(viewModel) else ClockStyle3(viewModel)
                }
                ClockStyle.STYLE_4 -> {
                    if (isLandscape) ClockStyle4Landscape(viewModel) else ClockStyle4(viewModel)
                }
                ClockStyle.STYLE_5 -> {
                    if (isLandscape) ClockStyle5Landscape(viewModel) else ClockStyle5(viewModel)
                }
                ClockStyle.STYLE_6 -> {
                    if (isLandscape) ClockStyle6Landscape(viewModel) else ClockStyle6(viewModel)
                }
                ClockStyle.STYLE_7 -> {
                    if (isLandscape) ClockStyle7Landscape(viewModel) else ClockStyle7(viewModel)
                }
            }
        }
        
        // 提示箭头仅在竖屏模式且尚未看完全部样式时显示
        if (!isLandscape && !uiState.hasViewedAllClockStyles) {
            // The arrow sits centred on the right edge, 16dp in from it, on top of the pager.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                contentAlignment = Alignment.TopStart
            ) {
                AnimatedArrow(
                    modifier = Modifier,
                    size = 32.dp,
                    isDarkMode = uiState.isDarkMode
                )
            }
        }
    }
}
