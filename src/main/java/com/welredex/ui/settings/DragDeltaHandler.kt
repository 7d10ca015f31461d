/*
 * Adds each drag delta to the shared offset, but only for drags that started at the edge.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class DragDeltaHandler(
    private val dragOffset: MutableFloatState
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // Float.MAX_VALUE marks a non-edge drag; zero or negative deltas are skipped, so moving
        // back never shrinks the offset.
        if (((dragOffset.floatValue != Float.MAX_VALUE) && (dragAmount > 0.0f))) {
            dragOffset.floatValue = (dragOffset.floatValue + dragAmount)
        }
    }
}
