package com.welredex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.welredex.service.RingtoneService

/**
 * Reached by the timer's alarm and by TimerViewModel's broadcast when the countdown ends. It starts
 * RingtoneService, which rings and posts the time-is-up notification.
 */
class TimerExpiredReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        ContextCompat.startForegroundService(context, Intent(context, RingtoneService::class.java))
    }
}
