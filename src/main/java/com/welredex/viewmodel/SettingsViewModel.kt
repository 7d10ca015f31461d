/*
 * Exposes stored user settings to the Settings screen as state flows and writes changes back
 * through PreferencesManager. Each setting is read from a preferences flow and cached in a
 * StateFlow. Each setter starts a coroutine that writes through the manager. A new value reaches
 * the matching StateFlow only after the manager's flow emits it, so a read made straight after a
 * setter call can still return the old value.
 */
package com.welredex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welredex.data.datastore.PreferencesManager
import com.welredex.data.model.TimeFormat
import com.welredex.ui.components.TabType
import com.welredex.ui.theme.ThemeMode
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for Settings screen
 */
class SettingsViewModel(
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    /**
     * Upstream collection starts with the first subscriber and stops 5000 ms after the last one
     * leaves, so short gaps such as configuration changes do not restart it. Until the stored
     * value arrives, value holds the given default, here CLOCK.
     */
    val defaultTab: StateFlow<TabType> = preferencesManager.defaultTab
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), TabType.CLOCK)

    val timeFormat: StateFlow<TimeFormat> = preferencesManager.timeFormat
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), TimeFormat.FORMAT_24)

    val showDate: StateFlow<Boolean> = preferencesManager.showDate
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val ringtoneEnabled: StateFlow<Boolean> = preferencesManager.ringtoneEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val tickSoundEnabled: StateFlow<Boolean> = preferencesManager.tickSoundEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Starts at null, so a null read can mean either that no value is stored or that the stored
     * value has not loaded yet.
     */
    val ringtoneUri: StateFlow<String?> = preferencesManager.ringtoneUri
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val themeMode: StateFlow<ThemeMode> = preferencesManager.themeMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ThemeMode.Light)

    val stopWhiteNoiseOnTimerEnd: StateFlow<Boolean> = preferencesManager.stopWhiteNoiseOnTimerEnd
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * The write runs in viewModelScope, so it is cancelled if the ViewModel is cleared before it
     * completes.
     */
    fun setDefaultTab(tab: TabType) {
        viewModelScope.launch {
            preferencesManager.setDefaultTab(tab)
        }
    }

    fun setTimeFormat(format: TimeFormat) {
        viewModelScope.launch {
            preferencesManager.setTimeFormat(format)
        }
    }

    fun setShowDate(show: Boolean) {
        viewModelScope.launch {
            preferencesManager.setShowDate(show)
        }
    }

    fun setRingtoneEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferencesManager.setRingtoneEnabled(enabled)
        }
    }

    fun setTickSoundEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferencesManager.setTickSoundEnabled(enabled)
        }
    }

    fun setRingtoneUri(uri: String?) {
        viewModelScope.launch {
            preferencesManager.setRingtoneUri(uri)
        }
    }

    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch {
            preferencesManager.setThemeMode(mode)
        }
    }

    /**
     * This reads the cached value, so if the stored format has not loaded yet, the FORMAT_24
     * default is used. For example, a cached FORMAT_12 becomes FORMAT_24, and anything else
     * becomes FORMAT_12.
     */
    fun toggleTimeFormat() {
        val newFormat = if (timeFormat.value == TimeFormat.FORMAT_12) {
            TimeFormat.FORMAT_24
        } else {
            TimeFormat.FORMAT_12
        }
        setTimeFormat(newFormat)
    }

    fun setStopWhiteNoiseOnTimerEnd(stop: Boolean) {
        viewModelScope.launch {
            preferencesManager.setStopWhiteNoiseOnTimerEnd(stop)
        }
    }
}
