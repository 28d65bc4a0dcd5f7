package com.dortevik.hm.core.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Foreground service that shows the geofencing state in a notification while location updates
 * run. WorkerUtils starts it with the state's title and summary; UpdateStateWorker stops it.
 */
class LocationUpdateService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val title = intent?.getStringExtra(KEY_TITLE) ?: ""
        val message = intent?.getStringExtra(KEY_MESSAGE) ?: ""
        startForeground(NOTIFICATION_ID, buildNotification(title, message))
        // A stop requested while the service was starting is carried out now.
        launcher.onServiceStarted(this)
        return START_NOT_STICKY
    }

    private fun buildNotification(title: String, message: String): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat.from(this).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Location updates", NotificationManager.IMPORTANCE_LOW)
            )
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle(title)
            .setContentText(message)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "location_updates"
        private const val NOTIFICATION_ID = 12535
        private const val KEY_TITLE = "notification_update_title"
        private const val KEY_MESSAGE = "notification_update_msg"

        private val launcher = ForegroundServiceLauncher(LocationUpdateService::class.java)

        fun startService(context: Context, intent: Intent) {
            launcher.start(context, intent)
        }

        fun stopService(context: Context) {
            launcher.stop(context)
        }
    }
}
