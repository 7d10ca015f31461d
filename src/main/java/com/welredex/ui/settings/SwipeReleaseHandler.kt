/*
 * Ends a swipe: calls onBackClick when an edge drag passed swipeThreshold, then always resets the
 * offset.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableFloatState

internal class SwipeReleaseHandler(
    private val swipeThreshold: Float,
    private val onBackClick: () -> Unit,
    private val dragOffset: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        // Non-edge drags sit at Float.MAX_VALUE, which exceeds any threshold, so they are excluded
        // first.
        if (((dragOffset.floatValue != Float.MAX_VALUE)
                && (dragOffset.floatValue > swipeThreshold))
        ) {
            onBackClick()
        }
        dragOffset.floatValue = 0.0f
    }
}
