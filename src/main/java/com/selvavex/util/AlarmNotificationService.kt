/*
 * Posts a one-off event notification from an intent that carries a title and two boolean flags,
 * then asks AlarmSchedulerService to run and stops itself. onStartCommand passes the intent
 * straight to onHandleIntent, which checks the extras. On Android O and later it first enters
 * foreground state with a plain notification from getForegroundNotification. It then builds the
 * tappable event notification, posts it and leaves foreground state. Both builders use the same
 * channel id and the large icon from getIconBitmap. Every path through onHandleIntent ends with
 * AlarmSchedulerService.startService and stopSelf.
 */
package com.selvavex.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.selvavex.MainActivity
import com.selvavex.R
import com.selvavex.sync.AlarmSchedulerService

internal class AlarmNotificationService : Service() {

    companion object {
        const val TAG = "AlarmNotifService"
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("not implemented")
    }

    /**
     * All the work runs synchronously inside this call. START_NOT_STICKY keeps the system from
     * recreating the service with a null intent after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onHandleIntent(intent)

        return START_NOT_STICKY
    }

    /**
     * All three extras must be present, not just the title, or nothing is posted and only the log
     * line below is written.
     */
    private fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            Log.e(TAG, "Intent is missing")
        } else if (intent.hasExtra("extraEventTitle") && intent.hasExtra("extraIsHolidayEvent") && intent.hasExtra(
                "extraIsImportedEvent"
            )
        ) {
            // The key can exist with a null value, so the app name is the fallback; for example,
            // "Meeting" gives the today string, a space, then "Meeting".
            val title = getString(R.string.today) + " " + (intent.getStringExtra("extraEventTitle")
                ?: getString(R.string.app_name))

            // The foreground notification uses id 776, separate from NotificationID.ID, so the two
            // can coexist until stopForeground below.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(776, getForegroundNotification(title))
            }

            val isHoliday = intent.getBooleanExtra("extraIsHolidayEvent", false)
            val isImported = intent.getBooleanExtra("extraIsImportedEvent", false)
            val context: Context = this

            // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instead of stacking a new
            // one on each tap.
            val intentForActivity = Intent(context, MainActivity::class.java)
                .apply { flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP }

            val contentIntent = PendingIntent.getActivity(
                context, 0, intentForActivity, PendingIntent.FLAG_IMMUTABLE
            )

            val notificationManager = NotificationManagerCompat.from(context)
            // Creating a channel whose id already exists keeps its first sound and importance, so
            // repeating this on every call does not reset the user's channel settings.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    "NOTIFICATION_CONSTANTS_CHANNEL_ID",
                    "Calendar notifications",
                    NotificationManagerCompat.IMPORTANCE_HIGH
                ).apply { setSound(null, null) }
                notificationManager.createNotificationChannel(notificationChannel)
            }

            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val builder = NotificationCompat.Builder(context, "NOTIFICATION_CONSTANTS_CHANNEL_ID")
                .setLargeIcon(getIconBitmap())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(title)
                .setSmallIcon(R.drawable.call_ntfy)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOnlyAlertOnce(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(title))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)

            // Only events that are neither holiday nor imported get the default notification tone;
            // the others are posted silently.
            if (notificationSound != null && !isHoliday && !isImported) {
                builder.setSound(notificationSound)
            }

            val notification = builder.build()
            // NotificationID.ID is also the id AudioAlarmService uses for its foreground
            // notification, so a post from either service replaces the other's in the shade.
            notificationManager.notify(NotificationID.ID, notification)
            AlarmSchedulerService.startService(context)

            if (SDK_INT >= Build.VERSION_CODES.O) {
                // Passing true removes only the id 776 foreground notification; the event
                // notification posted above stays.
                stopForeground(true)
            }
        } else {
            Log.e(TAG, "No required extras")
        }

        // This also runs on the null-intent and missing-extras paths, so scheduling carries on and
        // the service ends even when nothing was shown.
        AlarmSchedulerService.startService(this@AlarmNotificationService)
        stopSelf()
    }

    /**
     * Creates the channel itself because on O and later it is called before onHandleIntent creates
     * it.
     */
    private fun getForegroundNotification(title: String): Notification {
        val context: Context = this
        val notificationManager = NotificationManagerCompat.from(context)

        if (SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "NOTIFICATION_CONSTANTS_CHANNEL_ID", "Calendar notifications", NotificationManagerCompat.IMPORTANCE_HIGH
            )
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(context, "NOTIFICATION_CONSTANTS_CHANNEL_ID")
            .setContentTitle(getString(R.string.app_name))
            .setContentText(title)
            .setSmallIcon(R.drawable.call_ntfy)
            .setLargeIcon(getIconBitmap())

        return builder.build()
    }

    /**
     * Decodes the resource again on every call; nothing is cached.
     */
    private fun getIconBitmap(): Bitmap {
        return BitmapFactory.decodeResource(resources, R.drawable.forex_metatrader)
    }
}
