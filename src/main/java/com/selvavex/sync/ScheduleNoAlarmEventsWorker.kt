/*
 * For the events that getNearestNoAlarmEvents returns for today, arms one exact broadcast alarm
 * per event at its event time. Each alarm targets NoAlarmEventReceiver and carries the event id as
 * an extra. doWork picks and filters the events, and scheduleNoAlarmNotification builds the
 * PendingIntent and sets the alarm. enqueueAlarmScheduleRequest queues a one-off run.
 */
package com.selvavex.sync

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.AlarmManagerCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.util.NoAlarmEventReceiver
import java.util.Date
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Schedules a notification at the time of each of today's events that has no alarm.
 */
class ScheduleNoAlarmEventsWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private const val TAG = "ScheduleNoAlarmEventsWo"

        @JvmStatic
        fun enqueueAlarmScheduleRequest(context: Context) {
            Log.d(TAG, "enqueueAlarmScheduleRequest")
            val workManager = WorkManager.getInstance(context)
            val workRequest: WorkRequest = OneTimeWorkRequest.Builder(ScheduleNoAlarmEventsWorker::class.java).addTag(TAG).build()
            workManager.enqueue(workRequest)
        }
    }

    override fun doWork(): Result {
        Log.d(TAG, "ScheduleNoAlarmEventsWorker::doWork")
        DBHelper.getInstance(context)?.db?.let { db ->
            db.eventDAO()?.let { eventDAO ->
                val today = LocalDate.now()
                // Both "now" values are read once, so every event in the run is compared against
                // the same moment.
                val nowTime = LocalDateTime.now()
                eventDAO.getNearestNoAlarmEvents(today).forEach { event ->
                    val eventTime = event.event_time ?: return@forEach
                    // The event time is always put on today's date, whatever the event's own start
                    // date. Example: with now at 17:00, an event at 18:30 is armed for today at
                    // 18:30 and one at 16:00 is not.
                    val alarmDateTime = today.atTime(eventTime)
                    // Times at or before now are skipped.
                    if (!event.is_deleted && alarmDateTime.isAfter(nowTime)) {
                        scheduleNoAlarmNotification(event, alarmDateTime)
                    }
                }
            }
        }
        // Success is reported even when the database or DAO is unavailable, so WorkManager does
        // not retry this run.
        return Result.success()
    }

    private fun scheduleNoAlarmNotification(event: EventEntity, alarmDateTime: LocalDateTime) {
        val notificationIntent = Intent(context, NoAlarmEventReceiver::class.java)
        // The action counts in PendingIntent matching, together with the request code and the
        // receiver class.
        notificationIntent.action = "action_no_alarm_events"
        notificationIntent.putExtra("extraEventId", event.event_id)
        // One PendingIntent per event id; the receiver class keeps them apart from the reminders.
        val requestCode = (event.event_id?.toInt() ?: 0) + 1000
        // Without FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps its first extras;
        // those hold the same event id that the request code is built from.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        alarmManager?.let {
            val timestamp = alarmDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            // Setting an alarm again for an equal PendingIntent replaces the earlier one, so
            // repeated runs do not stack alarms for one event.
            AlarmManagerCompat.setExactAndAllowWhileIdle(it, AlarmManager.RTC_WAKEUP, timestamp, pendingIntent)
            Log.d(TAG, "No-alarm event notification set to ${Date(timestamp)}")
        }
    }
}
