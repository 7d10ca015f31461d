/*
 * Pointer input block that listens for taps on its element and toggles the shared toolbar
 * visibility on each tap.
 */
package com.welredex.ui.screen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// 点击显示/隐藏工具条的处理
class ToolbarTapDetector(private val isToolbarVisible: MutableState<Boolean>)
    : suspend (PointerInputScope) -> Unit by {
    it.detectTapGestures(
        onTap = ToggleToolbarOnTap(isToolbarVisible)
    )
}
