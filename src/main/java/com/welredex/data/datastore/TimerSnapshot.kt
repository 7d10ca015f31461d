/*
 * Groups a timer's state string, total minutes, end timestamp and optional remaining seconds.
 */
package com.welredex.data.datastore

data class TimerSnapshot(
    val state: String?,
    val totalMinutes: Int,
    val endTimeMillis: Long,
    val remainingSeconds: Int?
)
