/*
 * Suspending effect that reads the host activity's intent and acts once on its timer extras. A
 * reset request switches to the timer tab if needed, waits briefly, then stops the timer. A
 * notification tap switches tabs and shows the finished state. Either path sets the shared
 * processed flag, which ResetProcessedIntentEffect clears, and removes its own extra so a later
 * run ignores it.
 */
package com.welredex.ui.screen

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welredex.ui.components.TabType
import com.welredex.viewmodel.MainViewModel
import com.welredex.viewmodel.TimerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// 处理Intent传递的重置请求
class ProcessIntentEffect(
    private val activity: Activity?,
    private val viewModel: MainViewModel,
    private val timerViewModel: TimerViewModel,
    private val hasProcessedIntent: MutableState<Boolean>,
    private val selectedTab: State<TabType>
): suspend (CoroutineScope) -> Unit by {
    /**
     * A null activity or intent makes the effect do nothing.
     */
    val intent = activity?.intent
    // 已处理过的Intent不再重复处理
    if (intent != null && !hasProcessedIntent.value) {
        // If both extras are true, only the reset path runs and the notification extra stays in
        // place.
        val resetTimer = intent.getBooleanExtra("reset_timer", false)
        val fromTimerNotification = intent.getBooleanExtra("from_timer_notification", false)

        if (resetTimer) {
            // 确保先切换到计时器标签页
            if (selectedTab.value != TabType.TIMER) {
                viewModel.selectTab(TabType.TIMER)
                // 等待一小段时间让标签页切换完成
                delay(50)
            }

            timerViewModel.stopTimer(false)
            hasProcessedIntent.value = true

            // 清除Intent标记，避免重复处理
            intent.removeExtra("reset_timer")
        } else if (fromTimerNotification) {
            // 从计时器通知点击进入，切换到计时器页面并显示计时完成状态
            viewModel.selectTab(TabType.TIMER)
            timerViewModel.showFinishedFromNotification()
            hasProcessedIntent.value = true

            // 清除Intent标记，避免重复处理
            intent.removeExtra("from_timer_notification")
        }
    }
}
