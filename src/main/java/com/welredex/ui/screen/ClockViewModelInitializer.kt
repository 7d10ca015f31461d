/*
 * Factory for ClockViewModel that ignores the creation extras and builds each instance from the
 * held context and its application context.
 */
package com.welredex.ui.screen

import android.content.Context
import androidx.lifecycle.viewmodel.CreationExtras
import com.welredex.data.datastore.PreferencesManager
import com.welredex.viewmodel.ClockViewModel

class ClockViewModelInitializer(private val context: Context) : (CreationExtras) -> ClockViewModel by {
    ClockViewModel(PreferencesManager(context), context.applicationContext)
}
