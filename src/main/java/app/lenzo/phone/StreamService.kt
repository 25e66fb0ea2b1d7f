/*
 * Runs as a foreground service whose notification shows the title and text extras of the start
 * intent; binding is not supported, as onBind gives null.
 */
package app.lenzo.phone

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

/** Keeps the stream running in the foreground, with a notification of its title and text. */
class StreamService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // From API 26 a notification needs a channel; creating the same channel id again on each
        // start does not add a second one.
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Streaming", NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        val notification = builder
            .setContentTitle(intent?.getStringExtra("title"))
            .setContentText(intent?.getStringExtra("text"))
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setOngoing(true)
            .build()
        // Every start uses notification id 1, so a later start replaces the shown notification
        // instead of adding another.
        startForeground(1, notification)
        return START_NOT_STICKY
    }

    companion object {
        const val CHANNEL_ID = "stream"
    }
}
