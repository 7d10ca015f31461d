package com.welredex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welredex.data.datastore.PreferencesManager
import com.welredex.ui.components.TabType
import com.welredex.ui.theme.ThemeMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for managing app-wide UI state such as tab selection
 */
class MainViewModel(
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    /**
     * CLOCK is shown until the stored default tab loads.
     */
    private val _selectedTab = MutableStateFlow(TabType.CLOCK)
    val selectedTab: StateFlow<TabType> = _selectedTab.asStateFlow()

    private val _showSettings = MutableStateFlow(false)
    val showSettings: StateFlow<Boolean> = _showSettings.asStateFlow()

    private val _showWhiteNoise = MutableStateFlow(false)
    val showWhiteNoise: StateFlow<Boolean> = _showWhiteNoise.asStateFlow()

    // Theme mode state
    val themeMode: StateFlow<ThemeMode> = preferencesManager.themeMode
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = ThemeMode.Light
        )

    // Terms agreement state
    val hasAgreedToTerms: StateFlow<Boolean> = preferencesManager.hasAgreedToTerms
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = false
        )

    init {
        // Initialize selected tab from preferences
        viewModelScope.launch {
            // Only the first stored value is read, so later changes to the default tab never move
            // the selection. A tab chosen before it arrives (the Timer tab an intent opens) stays.
            val defaultTab = preferencesManager.defaultTab.first()
            _selectedTab.compareAndSet(TabType.CLOCK, defaultTab)
        }
    }

    /**
     * Select a tab
     */
    fun selectTab(tab: TabType) {
        _selectedTab.value = tab
    }

    /**
     * Open settings panel
     */
    fun openSettings() {
        _showSettings.value = true
    }

    /**
     * Close settings panel
     */
    fun closeSettings() {
        _showSettings.value = false
    }

    /**
     * Open white noise panel
     */
    fun openWhiteNoise() {
        _showWhiteNoise.value = true
    }

    /**
     * Close white noise panel
     */
    fun closeWhiteNoise() {
        _showWhiteNoise.value = false
    }

    /**
     * Toggle theme between light and dark mode
     */
    fun toggleTheme() {
        viewModelScope.launch {
            // Reads the cached state, not the store. Before anything has collected themeMode it
            // still holds the initial Light, so the toggle writes Dark. System becomes Light.
            val newTheme = when (themeMode.value) {
                ThemeMode.Light -> ThemeMode.Dark
                ThemeMode.Dark -> ThemeMode.Light
                ThemeMode.System -> ThemeMode.Light
            }
            // themeMode is not set here. It changes only once the stored value is emitted back
            // through preferencesManager.themeMode.
            preferencesManager.setThemeMode(newTheme)
        }
    }

    /**
     * Set agreement to terms
     */
    fun setAgreedToTerms(hasAgreed: Boolean) {
        viewModelScope.launch {
            preferencesManager.setHasAgreedToTerms(hasAgreed)
        }
    }
}
