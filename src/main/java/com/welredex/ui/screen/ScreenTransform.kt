/*
 * Chooses the transition between main screen states. When the target is SETTINGS or WHITE_NOISE,
 * new content slides in from the right while the old content exits to the left. Any other target
 * reverses both directions. Every slide lasts 300 ms.
 */
package com.welredex.ui.screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

// 屏幕状态切换动画
object ScreenTransform : (AnimatedContentTransitionScope<MainScreenState>) -> ContentTransform by {
    if (it.targetState == MainScreenState.SETTINGS || it.targetState == MainScreenState.WHITE_NOISE) {
        // 进入二级页面：从右侧推入
        slideInHorizontally(tween(300), PositiveOffsetEnter) togetherWith
                slideOutHorizontally(tween(300), NegativeOffsetExit)
    } else {
        // 返回主页面：从左侧推入
        slideInHorizontally(tween(300), NegativeOffsetEnter) togetherWith
                slideOutHorizontally(tween(300), PositiveOffsetExit)
    }
}
