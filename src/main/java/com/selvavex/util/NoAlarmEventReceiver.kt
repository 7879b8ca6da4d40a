/*
 * Turns a broadcast for one calendar event into a posted notification that opens the main screen
 * at that event's date, then starts the alarm scheduler service. The receiver reads the event id
 * from the intent, loads that event through the DAO, builds a tap intent and a silent
 * high-importance channel, and posts under a fresh id from NotificationID. Any failed guard (wrong
 * action, no database, missing id, not exactly one row) returns before the scheduler service is
 * started.
 */
package com.selvavex.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.selvavex.MainActivity
import com.selvavex.R
import com.selvavex.database.DBHelper
import com.selvavex.sync.AlarmSchedulerService

class NoAlarmEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        if (intent.action != "action_no_alarm_events")
        {
            return
        }
        Log.d("NoAlarmEventReceiver", "NoAlarmEventReceiver onReceive, starting workers...")

        val eventDAO = DBHelper.getInstance(context)?.getDB()?.eventDAO() ?: return
        // A missing extra yields 0, which the next line treats as no event.
        val eventID = intent.getLongExtra("extraEventId", 0L)
        if (eventID == 0L) return
        val events = eventDAO.getEventById(eventID)

        // Zero rows and duplicate rows are both dropped rather than guessing which one to show.
        if (events.size != 1) return

        val event = events[0]

        val content = event.title.toString()

        val activityintent = Intent(context, MainActivity::class.java).apply {
            putExtra("selectedDate", event.start_date.toString())
            // If MainActivity is already in the task, the screens above it are cleared and that
            // instance receives the date through onNewIntent instead of a new copy being launched.
            flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingActivityIntent = PendingIntent.getActivity(
            context,
            eventID.toInt(),
            activityintent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val notificationManager = NotificationManagerCompat.from(context)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "NOTIFICATION_CONSTANTS_CHANNEL_ID",
                "Calendar notifications",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(context, "NOTIFICATION_CONSTANTS_CHANNEL_ID")
            .setLargeIcon(getIconBitmap(context))
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(content)
            .setSmallIcon(R.drawable.call_ntfy)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOnlyAlertOnce(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setAutoCancel(true) // remove notification after click
            .setContentIntent(pendingActivityIntent)

        val notification: Notification = builder.build()

        if ( notification != null)
        {
            // Each post takes a new counter value, so notifications stack instead of replacing an
            // earlier one.
            notificationManager.notify(NotificationID.getID(), notification)
        }

        AlarmSchedulerService.startService(context)
    }

    private fun getIconBitmap(context: Context): Bitmap {
        return BitmapFactory.decodeResource(context.resources,  R.drawable.forex_metatrader)
    }
}
