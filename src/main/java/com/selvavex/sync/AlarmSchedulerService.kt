/*
 * Holds two static helpers for scheduling. startService enqueues six scheduling workers and then
 * asks the calendar widget to refresh. startWidgetUpdateAlarm sets an exact wake-up broadcast that
 * sends ACTION_APPWIDGET_UPDATE to CalendarWidget at the next local midnight. Neither helper
 * starts this Service itself.
 */
package com.selvavex.sync

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.selvavex.widget.CalendarWidget
import java.util.Date
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

class AlarmSchedulerService : Service() {

    companion object {
        const val TAG = "AlarmSchedulerService"

        /**
         * The six workers are enqueued in this order. The widget refresh is requested as soon as
         * the enqueue calls return, not when the workers finish.
         */
        fun startService(context: Context) {
            ScheduleAlarmsWorker.enqueueAlarmScheduleRequest(context)
            ScheduleRemindAlarmsWorker.enqueueAlarmScheduleRequest(context)
            ScheduleNoAlarmEventsWorker.enqueueAlarmScheduleRequest(context)
            Schedule2DaysRemindAlarmsWorker.enqueueAlarmScheduleRequest(context)
            Schedule7DaysRemindAlarmsWorker.enqueueAlarmScheduleRequest(context)
            Schedule30DaysRemindAlarmsWorker.enqueueAlarmScheduleRequest(context)

            // Update widget content
            Log.d("BootReceiver", "update widget")
            CalendarWidget.notifyWidgetDataChanged(context)
        }

        fun startWidgetUpdateAlarm(context: Context) {
            Log.d("BootReceiver", "startWidgetUpdateAlarm")
            val manager = AppWidgetManager.getInstance(context)
            // Collects the ids of every placed CalendarWidget instance; these are the ids the
            // midnight broadcast will carry.
            val ids = manager.getAppWidgetIds(ComponentName(context, CalendarWidget::class.java))
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            val widgetIntent = Intent(context, CalendarWidget::class.java)
            widgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            // The same request code and intent give back the same PendingIntent, so cancel() below
            // removes the previous alarm and repeated calls leave only one; FLAG_UPDATE_CURRENT
            // puts this call's widget ids in it.
            val pi = PendingIntent.getBroadcast(
                context, 888, widgetIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            am?.also {
                // Set the alarm to start at the next 00:00
                val now = LocalDateTime.now().plusDays(1).withHour(0)
                    .withMinute(0).withSecond(0)
                // The local midnight is converted to epoch milliseconds in the device's default
                // zone, which suits RTC_WAKEUP.
                val calendarTime =
                    now.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                am.cancel(pi)
                // An exception from setExact is only printed. In that case the earlier cancel
                // still stands and no widget alarm remains.
                try {
                    am.setExact(AlarmManager.RTC_WAKEUP, calendarTime, pi)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // This log line runs even when setExact threw.
                Log.d("BootReceiver", "Widget update set to " + Date(calendarTime))
            }
        }
    }

    override fun onBind(intent: Intent): IBinder = TODO("not implemented")
}
