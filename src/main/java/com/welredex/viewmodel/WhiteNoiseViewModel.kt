/*
 * Keeps the screen's white-noise state in step with a background playback service. Each user
 * action first updates the state flow at once, then sends an Intent with a play, pause, resume or
 * stop action to WhiteNoiseService. The shared WhiteNoiseStateManager.playback flow reports what
 * the service is actually doing, and applyServiceState folds that back into the same state. At
 * creation the view model reads the saved scroll position and last chosen sound from
 * PreferencesManager. lastSelectedSound is what the play controls replay when no sound is current.
 */
package com.welredex.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welredex.data.WhiteNoisePlayback
import com.welredex.data.WhiteNoisePlaybackState
import com.welredex.data.WhiteNoiseStateManager
import com.welredex.data.datastore.PreferencesManager
import com.welredex.data.model.WhiteNoiseSound
import com.welredex.data.model.WhiteNoiseSounds
import com.welredex.service.WhiteNoiseService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WhiteNoiseViewModel(private val context: Context) : ViewModel() {
    
    private val preferencesManager = PreferencesManager(context)
    
    private val _uiState = MutableStateFlow(WhiteNoiseUiState())
    val uiState: StateFlow<WhiteNoiseUiState> = _uiState.asStateFlow()
    
    init {
        viewModelScope.launch {
            // Both reads suspend, so the collector launched below may already have applied a
            // service update by the time they return.
            val lastSoundId = preferencesManager.getLastSelectedWhiteNoiseSoundIdSync()
            val scrollPosition = preferencesManager.getWhiteNoiseScrollPosition()
            
            // The copy is taken after both reads return, so it keeps any service state already
            // written by the collector.
            var updatedState = _uiState.value.copy(
                scrollIndex = scrollPosition.first,
                scrollOffset = scrollPosition.second,
                scrollRestored = true
            )
            
            // Restore the last selected sound only when the service is not already playing something
            if (lastSoundId != null && WhiteNoiseStateManager.playback.value.soundId == null) {
                // A saved ID that no longer matches any listed sound is ignored, and the default
                // lastSelectedSound stays.
                val lastSound = WhiteNoiseSounds.sounds.find { it.id == lastSoundId }
                if (lastSound != null) {
                    updatedState = updatedState.copy(lastSelectedSound = lastSound)
                }
            }
            
            _uiState.value = updatedState
        }
        
        viewModelScope.launch {
            WhiteNoiseStateManager.playback.collect { playback ->
                applyServiceState(playback)
            }
        }
    }
    
    /**
     * For example, PAUSED with a known soundId clears currentSound but keeps that sound as
     * lastSelectedSound, so a later resume can show it. An unknown or null ID leaves the earlier
     * sounds in place, and STOPPED never touches lastSelectedSound.
     */
    private fun applyServiceState(playback: WhiteNoisePlayback) {
        val sound = playback.soundId?.let { id -> WhiteNoiseSounds.sounds.find { it.id == id } }
        val current = _uiState.value
        
        _uiState.value = when (playback.state) {
            WhiteNoisePlaybackState.PLAYING -> {
                current.copy(
                    playState = WhiteNoisePlayState.PLAYING,
                    currentSound = sound ?: current.currentSound,
                    lastSelectedSound = sound ?: current.lastSelectedSound
                )
            }
            WhiteNoisePlaybackState.PAUSED -> {
                current.copy(
                    playState = WhiteNoisePlayState.PAUSED,
                    currentSound = null,
                    lastSelectedSound = sound ?: current.lastSelectedSound
                )
            }
            WhiteNoisePlaybackState.STOPPED -> {
                current.copy(
                    playState = WhiteNoisePlayState.STOPPED,
                    currentSound = null
                )
            }
        }
    }
    
    fun selectSound(sound: WhiteNoiseSound) {
        val current = _uiState.value
        
        // Tapping the sound that is already current acts as a stop, not a restart.
        if (current.currentSound?.id == sound.id) {
            stopPlayback()
        } else {
            _uiState.value = current.copy(
                currentSound = sound,
                playState = WhiteNoisePlayState.PLAYING,
                lastSelectedSound = sound
            )
            // The saved choice is written in the background and is not awaited before the service
            // is started.
            viewModelScope.launch {
                preferencesManager.setLastSelectedWhiteNoiseSoundId(sound.id)
            }
            val intent = Intent(context, WhiteNoiseService::class.java).apply {
                action = WhiteNoiseService.ACTION_PLAY
                putExtra(WhiteNoiseService.EXTRA_SOUND_ID, sound.id)
            }
            // The UI already shows PLAYING here, and the service's own report through the playback
            // flow can still overwrite it.
            context.startService(intent)
        }
    }
    
    /**
     * 切换播放状态：根据当前状态执行播放、暂停或恢复操作
     * - 播放中 -> 暂停
     * - 暂停中或停止 -> 播放上次选择的声音
     */
    fun onVinylRecordClick() {
        val current = _uiState.value
        
        when (current.playState) {
            WhiteNoisePlayState.PLAYING -> {
                pausePlayback()
            }
            WhiteNoisePlayState.PAUSED -> {
                resumePlayback()
            }
            WhiteNoisePlayState.STOPPED -> {
                // Unlike selectSound, this branch does not store the sound as the last choice
                // again.
                val soundToPlay = current.lastSelectedSound
                _uiState.value = current.copy(
                    playState = WhiteNoisePlayState.PLAYING,
                    currentSound = soundToPlay
                )
                val intent = Intent(context, WhiteNoiseService::class.java).apply {
                    action = WhiteNoiseService.ACTION_PLAY
                    putExtra(WhiteNoiseService.EXTRA_SOUND_ID, soundToPlay.id)
                }
                context.startService(intent)
            }
        }
    }
    
    fun pausePlayback() {
        val current = _uiState.value
        // Any other state is a no-op, and then no intent is sent.
        if (current.playState == WhiteNoisePlayState.PLAYING) {
            _uiState.value = current.copy(
                playState = WhiteNoisePlayState.PAUSED,
                lastSelectedSound = current.currentSound ?: current.lastSelectedSound,
                currentSound = null
            )
            val intent = Intent(context, WhiteNoiseService::class.java).apply {
                action = WhiteNoiseService.ACTION_PAUSE
            }
            context.startService(intent)
        }
    }
    
    fun resumePlayback() {
        val current = _uiState.value
        // Only a paused session resumes. The resume intent carries no sound ID, so the UI assumes
        // the service resumes lastSelectedSound.
        if (current.playState == WhiteNoisePlayState.PAUSED) {
            _uiState.value = current.copy(
                playState = WhiteNoisePlayState.PLAYING,
                currentSound = current.lastSelectedSound
            )
            val intent = Intent(context, WhiteNoiseService::class.java).apply {
                action = WhiteNoiseService.ACTION_RESUME
            }
            context.startService(intent)
        }
    }
    
    /**
     * Same as onVinylRecordClick except that STOPPED replays lastSelectedSound through selectSound,
     * which also stores it as the last choice.
     */
    fun togglePlayPause() {
        val current = _uiState.value
        
        when (current.playState) {
            WhiteNoisePlayState.PLAYING -> {
                pausePlayback()
            }
            WhiteNoisePlayState.PAUSED -> {
                resumePlayback()
            }
            WhiteNoisePlayState.STOPPED -> {
                selectSound(current.lastSelectedSound)
            }
        }
    }
    
    fun stopPlayback() {
        // Runs in every state, so a stop intent is sent even when playback is already stopped.
        // lastSelectedSound is kept for the next play.
        _uiState.value = _uiState.value.copy(
            playState = WhiteNoisePlayState.STOPPED,
            currentSound = null
        )
        val intent = Intent(context, WhiteNoiseService::class.java).apply {
            action = WhiteNoiseService.ACTION_STOP
        }
        context.startService(intent)
    }
    
    fun saveScrollPosition(index: Int, offset: Int) {
        // The in-memory position changes at once. Each call also launches its own preferences
        // write, so rapid calls queue several writes.
        _uiState.value = _uiState.value.copy(
            scrollIndex = index,
            scrollOffset = offset
        )
        viewModelScope.launch {
            preferencesManager.setWhiteNoiseScrollPosition(index, offset)
        }
    }
    
    /**
     * No stop intent is sent when the view model is cleared, so playback is left to the service.
     */
    override fun onCleared() {
        super.onCleared()
    }
    
    companion object {
        /**
         * Lets callers stop playback without a view model. Any live view model sees the result
         * only through the playback flow.
         */
        fun stopWhiteNoise(context: Context) {
            val intent = Intent(context, WhiteNoiseService::class.java).apply {
                action = WhiteNoiseService.ACTION_STOP
            }
            context.startService(intent)
        }
    }
}
