/*
 * Classifies where a drag starts: near the left edge it is armed at zero, farther right it is
 * marked non-edge.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class EdgeSwipeStartHandler(
    private val edgeThreshold: Float,
    private val scope: PointerInputScope,
    private val dragOffset: MutableFloatState
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // edgeThreshold is multiplied by density to get pixels; for example, 20 at density 3
        // accepts x up to 60 px.
        if ((offset.x <= (edgeThreshold * scope.density))) {
            dragOffset.floatValue = 0.0f
        } else {
            // Float.MAX_VALUE marks a drag that did not start at the edge
            dragOffset.floatValue = Float.MAX_VALUE
        }
    }
}
