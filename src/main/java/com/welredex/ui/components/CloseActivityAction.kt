/*
 * Callable action that finishes the held context when it is an Activity; any other context makes
 * it do nothing.
 */
package com.welredex.ui.components

import android.app.Activity
import android.content.Context

class CloseActivityAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        (context as? Activity)?.finish()
    }
}
