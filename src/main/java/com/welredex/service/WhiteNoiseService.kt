/*
 * Runs white-noise playback as a started service driven by intent actions, holding one
 * AmbientPlayer at a time and showing a foreground notification whose buttons send those same
 * actions back here. onStartCommand routes play, pause, resume and stop to private helpers that
 * change currentSoundId, player and isPaused together. Each helper then publishes the resulting
 * state with the current sound id to WhiteNoiseStateManager. playSound builds a SeamlessLoopPlayer
 * or a NoisePlayer from the sound's source. stopPlayback clears all three fields and removes the
 * notification, so any publish after it reports a null sound id.
 */
package com.welredex.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.welredex.MainActivity
import com.welredex.R
import com.welredex.data.WhiteNoisePlaybackState
import com.welredex.data.WhiteNoiseStateManager
import com.welredex.data.model.SoundSource
import com.welredex.data.model.WhiteNoiseSounds

/**
 * 白噪音播放Service
 * 支持后台播放
 */
class WhiteNoiseService : Service() {

    companion object {
        private const val CHANNEL_ID = "white_noise_channel"
        private const val NOTIFICATION_ID = 2

        const val ACTION_PLAY = "com.welredex.WHITE_NOISE_PLAY"
        const val ACTION_PAUSE = "com.welredex.WHITE_NOISE_PAUSE"
        const val ACTION_RESUME = "com.welredex.WHITE_NOISE_RESUME"
        const val ACTION_STOP = "com.welredex.WHITE_NOISE_STOP"
        const val EXTRA_SOUND_ID = "sound_id"
    }

    /**
     * These three fields are set together in playSound and cleared together in stopPlayback; a
     * null player makes pause and resume do nothing.
     */
    private var currentSoundId: String? = null
    private var player: AmbientPlayer? = null
    private var isPaused: Boolean = false

    /**
     * Player errors are posted to the main looper, the thread onStartCommand runs on, so error
     * handling reads and clears these fields on that same thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_PLAY -> {
                val soundId = intent.getStringExtra(EXTRA_SOUND_ID)
                // If the id is missing or unknown, nothing plays and no state is published.
                val sound = WhiteNoiseSounds.byId(soundId)
                if (sound != null) {
                    playSound(sound.id)
                }
            }
            ACTION_PAUSE -> {
                pausePlayback()
            }
            ACTION_RESUME -> {
                resumePlayback()
            }
            ACTION_STOP -> {
                stopPlayback()
                // stopPlayback has already cleared currentSoundId, so STOPPED is published with a
                // null id.
                publish(WhiteNoisePlaybackState.STOPPED)
                stopSelf()
            }
        }
        // If the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID,
                getString(R.string.white_noise_notification_channel_name),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = getString(R.string.white_noise_notification_channel_description)
                // Clearing the channel sound keeps notification updates from chiming over the
                // audio.
                setSound(null, null)
            }
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun createNotification(isPlaying: Boolean): Notification {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The content intent uses request code 0. Pause and resume share code 1, and their
        // different actions keep the PendingIntents distinct. Stop uses code 2.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val actions = mutableListOf<NotificationCompat.Action>()

        // isPlaying picks the toggle button: true shows pause and false shows resume. Stop is
        // always added, so the notification always carries exactly two actions.
        if (isPlaying) {
            // 暂停按钮
            val pauseIntent = Intent(this, WhiteNoiseService::class.java).apply {
                action = ACTION_PAUSE
            }
            val pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            actions.add(NotificationCompat.Action(
                android.R.drawable.ic_media_pause,
                getString(R.string.pause),
                pausePendingIntent
            ))
        } else {
            // 继续按钮
            val resumeIntent = Intent(this, WhiteNoiseService::class.java).apply {
                action = ACTION_RESUME
            }
            val resumePendingIntent = PendingIntent.getService(this, 1, resumeIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            actions.add(NotificationCompat.Action(
                android.R.drawable.ic_media_play,
                getString(R.string.start),
                resumePendingIntent
            ))
        }

        // 停止按钮
        val stopIntent = Intent(this, WhiteNoiseService::class.java).apply {
            action = ACTION_STOP
        }
        val stopPendingIntent = PendingIntent.getService(this, 2, stopIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        actions.add(NotificationCompat.Action(
            android.R.drawable.ic_delete,
            getString(R.string.stop),
            stopPendingIntent
        ))

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.white_noise_notification_title))
            .setContentText(if (isPlaying) getString(R.string.white_noise_playing) else getString(R.string.white_noise_paused))
            .setSmallIcon(android.R.drawable.ic_lock_silent_mode_off)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .apply {
                actions.forEach { addAction(it) }
            }
            .setContentIntent(pendingIntent)
            .build()
    }

    /**
     * A repeat request for the current sound does not restart the loop. A paused player resumes,
     * and a playing one is left untouched.
     */
    private fun playSound(soundId: String) {
        // 如果正在播放同一首
        if (currentSoundId == soundId && player != null) {
            // 如果暂停了, 恢复播放
            if (isPaused) {
                resumePlayback()
            }
            return
        }

        // The previous player is released and the foreground removed before the new player is
        // built. startForeground below restores it.
        stopPlayback()
        currentSoundId = soundId
        isPaused = false

        try {
            // onStartCommand passes only ids that byId has already matched.
            val item = WhiteNoiseSounds.byId(soundId)!!
            val newPlayer: AmbientPlayer = when (val source = item.source) {
                is SoundSource.Recording ->
                    SeamlessLoopPlayer(this, source.audioRes, source.loop)
                is SoundSource.Noise ->
                    NoisePlayer(this, source.color)
            }

            // The handler is set before start() so errors raised while starting are also reported.
            // Posting them defers the identity check until start() has returned.
            newPlayer.onError = {
                mainHandler.post {
                    // 仅当当前仍是这个 player 时才处理(防止旧 player 的延迟错误干扰新播放)
                    if (player === newPlayer) {
                        stopPlayback()
                        publish(WhiteNoisePlaybackState.STOPPED)
                        stopSelf()
                    }
                }
            }
            // Assigned before start(), so the catch below releases a player whose start throws.
            player = newPlayer
            newPlayer.start()

            // The foreground notification is posted only after start() returns without throwing,
            // so a failed start never shows it.
            startForeground(NOTIFICATION_ID, createNotification(true))
            publish(WhiteNoisePlaybackState.PLAYING)
        } catch (e: Exception) {
            // Any failure while building or starting the player releases it, reports STOPPED and
            // ends the service.
            e.printStackTrace()
            stopPlayback()
            publish(WhiteNoisePlaybackState.STOPPED)
            stopSelf()
        }
    }

    private fun pausePlayback() {
        // Without a player, the call returns before publishing or touching the notification.
        if (player == null) return
        isPaused = true
        player?.pause()
        publish(WhiteNoisePlaybackState.PAUSED)

        // 更新通知
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.notify(NOTIFICATION_ID, createNotification(false))
    }

    private fun resumePlayback() {
        if (player == null) return
        isPaused = false
        player?.resume()
        publish(WhiteNoisePlaybackState.PLAYING)

        // 更新通知
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.notify(NOTIFICATION_ID, createNotification(true))
    }

    private fun stopPlayback() {
        isPaused = false
        player?.release()
        player = null
        currentSoundId = null

        // STOP_FOREGROUND_REMOVE also removes the notification. playSound calls this before any
        // foreground exists.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private fun publish(state: WhiteNoisePlaybackState) {
        // The published id is whatever currentSoundId holds at call time.
        WhiteNoiseStateManager.update(currentSoundId, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        // After the stop action, stopSelf leads here, so STOPPED is published a second time with a
        // null id.
        stopPlayback()
        publish(WhiteNoisePlaybackState.STOPPED)
    }
}
