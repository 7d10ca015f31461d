/*
 * When a drag ends, calls onBackClick if a valid offset exceeds swipeThreshold, then resets the
 * offset to zero so each gesture starts fresh.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableFloatState

internal class PermissionsDragRelease(private val swipeThreshold: Float, private val onBackClick: () -> Unit, private val dragOffset: MutableFloatState) : () -> Unit {
    override fun invoke() { if (dragOffset.floatValue != Float.MAX_VALUE && dragOffset.floatValue > swipeThreshold) onBackClick(); dragOffset.floatValue = 0f }
}
