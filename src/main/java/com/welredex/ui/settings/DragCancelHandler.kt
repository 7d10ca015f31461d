/*
 * Resets the shared drag offset to zero, discarding any distance accumulated so far.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableFloatState

internal class DragCancelHandler(
    private val dragOffset: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        dragOffset.floatValue = 0.0f
    }
}
