/*
 * Handles an "action_remind_events" broadcast by posting one notification built from
 * R.string.after_30_days and a stored event's title, then calling
 * AlarmSchedulerService.startService. The event id comes from the "extraEventId" extra, and the
 * event itself comes through the DAO. Tapping the notification opens MainActivity with the event's
 * start date as selectedDate. getIconBitmap decodes the large icon for the builder. The flow
 * matches Schedule2DaysRemindEventReceiver, apart from the text resource and the log tag.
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

class Schedule30DaysRemindEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "action_remind_events") {
            Log.d(
                "Schedule30DaysReceiver",
                "Schedule30DaysRemindEventReceiver onReceive, starting workers..."
            )

            val dao = DBHelper.getInstance(context)?.db?.eventDAO()
            // 0 is both the default for an absent extra and the value rejected below, so a
            // broadcast without an id ends here.
            val eventId = intent.getLongExtra("extraEventId", 0L)

            if (eventId == 0L) {
                return
            }

            // The notification needs exactly one matching row; an empty or longer result, or no
            // DAO, leaves the broadcast without effect. The lookup is repeated on the next line to
            // read row 0.
            if (dao?.getEventById(eventId)?.size == 1) {
                val event = dao.getEventById(eventId)[0]
                val notificationContextText = context.getString(R.string.after_30_days) + " ${event.title}"

                val appIntent = Intent(context, MainActivity::class.java)
                appIntent.putExtra("selectedDate", event.start_date.toString())
                // With both flags, a MainActivity already at the top of its task gets this intent
                // and the date in it, instead of a second instance being opened.
                appIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP

                // Extras take no part in PendingIntent matching, so each event's tap has its own
                // request code, the event's id, to open its own day.
                val pendingIntent = PendingIntent.getActivity(
                    context, eventId.toInt(), appIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                val manager = NotificationManagerCompat.from(context)

                // Below Android O there are no channels, and the builder's priority applies. From
                // O on, the channel created here sets high importance and no sound.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(
                        "NOTIFICATION_CONSTANTS_CHANNEL_ID",
                        "Calendar notifications",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.setSound(null, null)

                    manager.createNotificationChannel(channel)
                }

                // The inner also calls are made on one builder object, so the title, text, icons,
                // style and tap intent all end up on the builder stored here.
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

                // Runs after every posted reminder; early returns and failed lookups skip it.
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
