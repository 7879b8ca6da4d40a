/*
 * Posts a reminder notification made from R.string.after_7_days and an event's title whenever an
 * "action_remind_events" broadcast carries the id of exactly one stored event. The id is read from
 * the intent, and the event is fetched through the DAO. A MainActivity intent carrying the event's
 * start date becomes the tap action, and the notification is posted through
 * NotificationManagerCompat. AlarmSchedulerService.startService is then called. getIconBitmap
 * provides the large icon, and every other broadcast is ignored.
 */
package com.selvavex.util

import android.annotation.SuppressLint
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

class Schedule7DaysRemindEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "action_remind_events") {
            Log.d(
                "Schedule7DaysReceiver",
                "Schedule7DaysRemindEventReceiver onReceive, starting workers..."
            )

            val dao = DBHelper.getInstance(context)?.db?.eventDAO()
            // Falls back to 0 when the extra is absent, and 0 counts as no event on the next
            // check.
            val eventId = intent.getLongExtra("extraEventId", 0L)

            if (eventId == 0L) {
                return
            }

            // A count other than one, or a null DAO, skips the whole reminder, including the
            // service start; when the count is one, the following line queries again for the row
            // itself.
            if (dao?.getEventById(eventId)?.size == 1) {
                val event = dao.getEventById(eventId)[0]
                val notificationContextText = context.getString(R.string.after_7_days) + " ${event.title}"

                val appIntent = Intent(context, MainActivity::class.java)
                appIntent.putExtra("selectedDate", event.start_date.toString())
                // SINGLE_TOP plus CLEAR_TOP sends the intent to an existing MainActivity on top of
                // its task, which then receives the new selectedDate.
                appIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP

                // Extras take no part in PendingIntent matching, so each event's tap has its own
                // request code, the event's id, to open its own day.
                val pendingIntent = PendingIntent.getActivity(
                    context, eventId.toInt(), appIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                val manager = NotificationManagerCompat.from(context)

                // Creating the channel is limited to Android O and later. On those versions its
                // high importance and null sound govern the alert, not the builder's priority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(
                        "NOTIFICATION_CONSTANTS_CHANNEL_ID",
                        "Calendar notifications",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.setSound(null, null)

                    manager.createNotificationChannel(channel)
                }

                // Both also blocks configure the same builder, so the chained setters apply to the
                // object assigned here.
                val notificationBuilder: NotificationCompat.Builder =
                    NotificationCompat.Builder(context, "NOTIFICATION_CONSTANTS_CHANNEL_ID").also { builder ->
                        builder.setLargeIcon(getIconBitmap(context)).also {
                            builder.setContentTitle(context.getString(R.string.app_name))
                                .setContentText(notificationContextText)
                                // Notification icon
                                .setSmallIcon(R.drawable.call_ntfy)
                                .setCategory(NotificationCompat.CATEGORY_ALARM)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setOnlyAlertOnce(true)
                                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationContextText))
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                        }
                    }

                @SuppressLint("MissingPermission")
                val notification = notificationBuilder.build()
                notification?.let {
                    manager.notify(
                        NotificationID.getID(),
                        it
                    )
                }

                // Called only after a reminder was posted; broadcasts that return earlier never
                // reach it.
                AlarmSchedulerService.startService(context)
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun getIconBitmap(context: Context): Bitmap {
        return BitmapFactory.decodeResource(
            context.resources,
            R.drawable.forex_metatrader
        )
    }

}
