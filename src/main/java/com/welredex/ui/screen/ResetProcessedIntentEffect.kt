/*
 * Suspending effect that clears the shared processed flag, so ProcessIntentEffect can act on the
 * current intent again.
 */
package com.welredex.ui.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// 重置标志的effect
class ResetProcessedIntentEffect(private val hasProcessedIntent: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit by {
    hasProcessedIntent.value = false
}
