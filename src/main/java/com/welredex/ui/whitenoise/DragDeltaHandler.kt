/*
 * Adds positive drag deltas to the shared offset unless it holds the untracked marker
 * Float.MAX_VALUE.
 */
package com.welredex.ui.whitenoise

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

private class DragDeltaHandler(private val dragOffset: MutableFloatState) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, delta: Float) {
        // Negative deltas never reduce the offset.
        if (dragOffset.floatValue != Float.MAX_VALUE && delta > 0) {
            dragOffset.floatValue += delta
        }
    }
}
