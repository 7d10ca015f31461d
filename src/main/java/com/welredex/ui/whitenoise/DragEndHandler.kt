/*
 * On drag end, calls onBackClick when a tracked drag passed swipeThreshold, then resets the
 * offset.
 */
package com.welredex.ui.whitenoise

import androidx.compose.runtime.MutableFloatState

private class DragEndHandler(private val swipeThreshold: Float, private val onBackClick: () -> Unit, private val dragOffset: MutableFloatState) : () -> Unit {
    override fun invoke() {
        if (dragOffset.floatValue != Float.MAX_VALUE && dragOffset.floatValue > swipeThreshold) {
            onBackClick()
        }
        // The reset also clears the untracked marker.
        dragOffset.floatValue = 0f
    }
}
