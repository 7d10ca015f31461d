/*
 * Tap handler that ignores the tap position and flips the shared toolbar visibility flag.
 */
package com.welredex.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class ToggleToolbarOnTap(private val isToolbarVisible: MutableState<Boolean>) : (Offset) -> Unit by {
    isToolbarVisible.value = !isToolbarVisible.value
}
