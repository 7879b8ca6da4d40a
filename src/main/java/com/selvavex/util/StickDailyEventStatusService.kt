/*
 * Shows an ongoing foreground notification whose title is today's date and whose text is the
 * number of today's non-deleted events. onCreate registers the notification channel, so it exists
 * before onStartCommand builds the notification. Every start command re-reads the events
 * synchronously and posts under the same ID, so calling startService again refreshes the text.
 * Tapping the notification opens MainActivity with ACTION_CREATE_EVENT. The Close action sends
 * "ACTION_STOP_SERVICE" back to this service, which removes the notification and stops itself.
 */
package com.selvavex.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.selvavex.MainActivity
import com.selvavex.R
import com.selvavex.database.DBHelper

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

class StickDailyEventStatusService : Service() {
    /**
     * Must match the channel registered in createNotificationChannel, or the builder posts to a
     * channel that does not exist on API 26+.
     */
    private val CHANNEL_ID = "daily_sticky_popup"
    /**
     * A fixed ID means each startForeground call replaces the existing notification instead of
     * adding another.
     */
    private val NOTIFICATION_ID = 2002

    companion object {
        /**
         * Starts the service, or, if it is running, delivers another start command that rebuilds
         * the notification.
         */
        fun startService(context: Context) {
            val serviceIntent = Intent(context, StickDailyEventStatusService::class.java)
            context.startService(serviceIntent)
        }

        /**
         * Set on the content intent so MainActivity can tell it was opened from this notification.
         */
        const val ACTION_CREATE_EVENT = "action_create_event"
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    private fun getLocalDate(): LocalDate {
        // Pairing the date with midnight and taking the date back out yields the same value as
        // LocalDate.now() in the default time zone.
        return LocalDateTime.of(LocalDate.now(), LocalTime.of(0, 0, 0)).toLocalDate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This intent comes from the Close action built below; stopForeground(true) also removes
        // the notification.
        if (intent?.action == "ACTION_STOP_SERVICE") {
            stopForeground(true)
            stopSelf()
            return START_NOT_STICKY
        }

        val notificationIntent = Intent(this, MainActivity::class.java).apply {
            action = ACTION_CREATE_EVENT
        }

        // Request code 0 does not clash with the stop PendingIntent, because one targets an
        // activity and the other a service.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val stopIntent = Intent(this, StickDailyEventStatusService::class.java).apply {
            action = "ACTION_STOP_SERVICE"
        }
        val stopPendingIntent = PendingIntent.getService(
            this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE
        )

        val currentDate = getLocalDate()
        val tomorrow = currentDate.plusDays(1)
        val currentLanguage = Constants.currentCountry

        // The pattern is formatted with the Constants.currentCountry locale.
        val formattedDate =
            currentDate.format(DateTimeFormatter.ofPattern(FormatUtils.alarmDateFormatPattern, currentLanguage))

        // If the helper or database is null, events stays null, eventCountText becomes null and
        // the notification shows only the date.
        val eventDAO = DBHelper.getInstance(application)?.getDB()?.eventDAO()
        // Using the same start and end date limits the query to today; soft-deleted rows are then
        // dropped.
        val events = eventDAO?.getAllForPeriodSync(currentDate, currentDate)?.filter { !it.is_deleted }

        // For example, no events gives the "tap to create" string, and 3 events gives the
        // event_count plural for quantity 3, with 3 as the format argument.
        val eventCountText = events?.let {
            if (it.isEmpty()) {
                getString(R.string.no_event_tap_create)
            } else {
                resources.getQuantityString(R.plurals.event_count, it.size, it.size)
            }
        }

        // Because it is ongoing, the user cannot swipe it away, so the Close action is how it gets
        // dismissed.
        val notification =
            NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle(formattedDate)
                .setContentText(eventCountText).setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.ic_delete, "Close", stopPendingIntent).setOngoing(true)
                .build()

        startForeground(NOTIFICATION_ID, notification)
        // The system will not recreate the service after killing it; it runs again only on the
        // next startService.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        // Channels only exist on API 26+; on older versions the builder ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "My Foreground Service Channel",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.enableLights(true)
            channel.enableVibration(false)
            channel.setSound(null, null) // Отключаем звук
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
