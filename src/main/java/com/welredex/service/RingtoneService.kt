package com.welredex.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.welredex.MainActivity
import com.welredex.R
import com.welredex.data.datastore.PreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 计时结束铃声Service
 * Started by TimerExpiredReceiver: it posts the time-is-up notification and rings when the ringtone
 * setting is on. ACTION_STOP_RINGTONE stops both and resets the timer.
 */
class RingtoneService : Service() {

    companion object {
        private const val CHANNEL_ID = "timer_channel"
        private const val NOTIFICATION_ID = 1

        const val ACTION_STOP_RINGTONE = "com.welredex.STOP_RINGTONE"
        const val ACTION_RESET_TIMER = "com.welredex.RESET_TIMER"
        const val EXTRA_SKIP_ACTIVITY_LAUNCH = "skip_activity_launch"
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP_RINGTONE) {
            stopRinging()
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()

            // TimerViewModel listens for this and goes back to its initial state
            sendBroadcast(Intent(ACTION_RESET_TIMER).setPackage(packageName))

            // stopTimer sets the extra: the app is already open there
            if (!intent.getBooleanExtra(EXTRA_SKIP_ACTIVITY_LAUNCH, false)) {
                startActivity(Intent(this, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("reset_timer", true)
                })
            }
        } else {
            startForeground(NOTIFICATION_ID, createNotification())
            scope.launch {
                val preferencesManager = PreferencesManager(this@RingtoneService)
                if (preferencesManager.getRingtoneEnabledSync()) {
                    startRinging(preferencesManager.getRingtoneUriSync())
                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        scope.cancel()
        stopRinging()
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID,
                getString(R.string.pomodoro_timer),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                // The ringtone is played by the MediaPlayer, and only when the setting is on
                setSound(null, null)
            }
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun createNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("from_timer_notification", true)
        }
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val stopIntent = Intent(this, RingtoneService::class.java).apply {
            action = ACTION_STOP_RINGTONE
        }
        val stopPendingIntent = PendingIntent.getService(this, 0, stopIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.time_is_up))
            .setContentText(getString(R.string.pomodoro_timer))
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentIntent(pendingIntent)
            .addAction(android.R.drawable.ic_media_pause, getString(R.string.stop), stopPendingIntent)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .build()
    }

    /**
     * 播放铃声：已保存的铃声，否则系统默认闹钟铃声，循环播放直到停止
     */
    private fun startRinging(ringtoneUri: String?) {
        // The receiver may start the service twice (the alarm and the countdown's broadcast)
        if (mediaPlayer != null) return
        val uri = if (ringtoneUri.isNullOrEmpty()) {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        } else {
            Uri.parse(ringtoneUri)
        }
        try {
            mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                setWakeMode(this@RingtoneService, PowerManager.PARTIAL_WAKE_LOCK)
                setDataSource(this@RingtoneService, uri)
                isLooping = true
                prepare()
                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopRinging() {
        mediaPlayer?.let {
            it.stop()
            it.release()
        }
        mediaPlayer = null
    }
}
