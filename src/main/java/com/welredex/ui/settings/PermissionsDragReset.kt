/*
 * Sets the shared drag offset to zero, which also clears any Float.MAX_VALUE invalid-drag marker.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableFloatState

internal class PermissionsDragReset(private val dragOffset: MutableFloatState) : () -> Unit { override fun invoke() { dragOffset.floatValue = 0f } }
