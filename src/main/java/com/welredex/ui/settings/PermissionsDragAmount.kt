/*
 * Adds rightward drag deltas to the shared offset. Negative deltas, and drags flagged invalid with
 * Float.MAX_VALUE, leave the offset unchanged.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class PermissionsDragAmount(private val dragOffset: MutableFloatState) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, amount: Float) { if (dragOffset.floatValue != Float.MAX_VALUE && amount > 0) dragOffset.floatValue = dragOffset.floatValue + amount }
}
