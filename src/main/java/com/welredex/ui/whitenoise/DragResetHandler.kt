/*
 * Zeroes the shared drag offset, clearing any accumulated distance or untracked marker.
 */
package com.welredex.ui.whitenoise

import androidx.compose.runtime.MutableFloatState

private class DragResetHandler(private val dragOffset: MutableFloatState) : () -> Unit {
    override fun invoke() {
        dragOffset.floatValue = 0f
    }
}
