/*
 * Sets exact reminder alarms from a one-time WorkManager job for events that start a set number of
 * days after today, have an alarm set and are not deleted. doWork stores the DAO in a lateinit
 * field before calling setRemindAlarms, which queries it again for each event, so that order must
 * be kept. Reminder times are collected in a TreeMap, so alarms are set in ascending time order.
 * Each event then gets its own broadcast alarm to the receiver class, carrying its event ID.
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
import com.selvavex.database.EventDAO
import com.selvavex.database.EventEntity
import com.selvavex.util.Schedule2DaysRemindEventReceiver
import java.util.Date
import java.util.TreeMap
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Schedules a reminder alarm two days before each event that starts two days from today. The
 * day-before and 7-day workers run it with their own span and receiver.
 */
open class Schedule2DaysRemindAlarmsWorker @JvmOverloads constructor(private val context: Context, workerParams: WorkerParameters, private val days: Long = 2, private val receiver: Class<*> = Schedule2DaysRemindEventReceiver::class.java) : Worker(context, workerParams) {

    companion object {
        private const val TAG = "Schedule2DaysRemindAla"

        @JvmStatic
        fun enqueueAlarmScheduleRequest(context: Context) {
            Log.d(TAG, "enqueueAlarmScheduleRequest")
            val workManager = WorkManager.getInstance(context)
            // WorkManager's default factory builds the worker through the (Context,
            // WorkerParameters) constructor that @JvmOverloads generates. A job enqueued here
            // therefore runs with days = 2 and Schedule2DaysRemindEventReceiver.
            val workRequest: WorkRequest = OneTimeWorkRequest.Builder(Schedule2DaysRemindAlarmsWorker::class.java).addTag(TAG).build()
            workManager.enqueue(workRequest)
        }
    }

    private lateinit var dao: EventDAO

    override fun doWork(): Result {
        Log.d(TAG, "Schedule2DaysRemindAlarmsWorker::doWork")
        DBHelper.getInstance(context)?.db?.let { db ->
            db.eventDAO()?.let { eventDAO ->
                dao = eventDAO
                // Events are fetched for today plus days, and the reminder date is their start
                // minus days, so for an event starting on that date the reminder falls today. With
                // days = 2, an event at 09:30 two days ahead gives an alarm today at 09:30.
                val eventDate = LocalDate.now().plusDays(days)
                setRemindAlarms(dao.getAllForPeriodSync(eventDate, eventDate)
                    .filter { it.isAlarmSet() && !it.is_deleted })
            }
        }
        return Result.success()
    }

    private fun setRemindAlarms(events: List<EventEntity>) {
        val map = TreeMap<LocalDateTime, ArrayList<EventEntity>>()
        val nowTime = LocalDateTime.now()
        // All events start on the same date. An empty list skips the lambda, so events[0] is never
        // read.
        for (event in events.filter { it.start_date!! == events[0].start_date }) {
            val eventStartDate = event.start_date!!
            val eventEndDate = event.end_date
            val eventTime = event.alarm_time ?: event.event_time
            // Events with no end date, or with neither an alarm time nor an event time, get no
            // reminder.
            if (eventEndDate == null) continue
            if (eventTime == null) continue
            val remindDate = eventStartDate.minusDays(days)
            var remindAlarmTime: LocalDateTime
            // The reminder is skipped when any event on the reminder date already uses the same
            // alarm-or-event time. That list is not filtered here for deleted or alarm-less
            // events.
            if (dao.getAllForPeriodSync(remindDate, remindDate).none { (it.alarm_time ?: it.event_time) == eventTime }) {
                remindAlarmTime = LocalDateTime.of(
                    remindDate.year,
                    remindDate.monthValue,
                    remindDate.dayOfMonth,
                    eventTime.hour,
                    eventTime.minute,
                    eventTime.second
                )
                // Times not strictly after now are dropped, so a 09:30 reminder computed when the
                // job runs at 10:00 is never set. Events that share a time share one map entry.
                if (!remindAlarmTime.isAfter(nowTime)) continue else {
                    if (map.containsKey(remindAlarmTime)) {
                        map[remindAlarmTime]?.add(event)
                    } else {
                        map[remindAlarmTime] = ArrayList()
                        map[remindAlarmTime]?.add(event)
                    }
                }
            }
        }
        Log.d(TAG, "remind alarms map size: ${map.size}")
        for ((alarmTime, dayEvents) in map) {
            dayEvents.forEach {
                scheduleRemindAlarmNotification(it, alarmTime)
            }
        }
        Log.d(TAG, "remind alarms end")
    }

    private fun scheduleRemindAlarmNotification(event: EventEntity, alarmDateTime: LocalDateTime) {
        val notificationIntent = Intent(context, receiver)
        notificationIntent.action = "action_remind_events"
        notificationIntent.putExtra("extraEventId", event.event_id)
        // The request code is the event ID + 1000, or 1000 for a null ID. An equal intent with the
        // same code yields the same PendingIntent, so a second alarm set with it replaces the
        // first. The receiver class is part of that equality, so workers with other receivers do
        // not collide on the same code.
        val requestCode = (event.event_id?.toInt() ?: 0) + 1000
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        alarmManager?.let {
            // One second is added, so a 09:30:00 reminder fires at 09:30:01. RTC_WAKEUP uses
            // wall-clock time and wakes the device.
            val remindAlarmTimeStamp = getAlarmTimestamp(alarmDateTime) + 1000
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                alarmManager,
                AlarmManager.RTC_WAKEUP,
                remindAlarmTimeStamp,
                pendingIntent
            )
            Log.d(TAG, "Safe remind alarm notification set to ${Date(remindAlarmTimeStamp)}")
        }
    }

    private fun getAlarmTimestamp(datetime: LocalDateTime): Long {
        // The local date-time is placed in the device's current zone to get its epoch
        // milliseconds.
        return datetime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }
}
