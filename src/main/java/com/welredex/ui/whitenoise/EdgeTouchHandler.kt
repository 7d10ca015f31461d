package com.welredex.ui.whitenoise

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * edgeThreshold is multiplied by density, so it is given in dp while offset.x is in pixels.
 */
private class EdgeTouchHandler(private val edgeThreshold: Float, private val scope: PointerInputScope, private val dragOffset: MutableFloatState) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Only drags that start near the left edge are tracked; others are marked with Float.MAX_VALUE
        if (offset.x <= edgeThreshold * scope.density) {
            // Zero starts a fresh total for DragDeltaHandler to add to.
            dragOffset.floatValue = 0f
        } else {
            dragOffset.floatValue = Float.MAX_VALUE
        }
    }
}
