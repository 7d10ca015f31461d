/*
 * Runs at the start of a drag and resets the shared offset only for gestures that begin in the
 * left edge zone.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// 拖动不是从左侧边缘开始时，用 Float.MAX_VALUE 标记为无效拖动
internal class PermissionsEdgeDragHandler(private val edgeThreshold: Float, private val scope: PointerInputScope, private val dragOffset: MutableFloatState) : (Offset) -> Unit {
    /**
     * A threshold of 20 at density 2.5 gives 50 px, so a start at x=40 counts.
     */
    override fun invoke(offset: Offset) { if (offset.x <= edgeThreshold * scope.density) dragOffset.floatValue = 0f else dragOffset.floatValue = Float.MAX_VALUE }
}
