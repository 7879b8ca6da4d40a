/*
 * Reads the alarm-bearing events from today on and splits them into user events and all others.
 * For each group it arms at most one exact wake-up alarm, at that group's earliest upcoming alarm
 * time. Each group has a fixed request code, 100 or 101, so each run replaces the alarm the group
 * had before instead of adding one. enqueueAlarmScheduleRequest queues a one-off run of doWork
 * through WorkManager.
 */
package com.selvavex.sync

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.AlarmManagerCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.util.AlarmNotificationService
import com.selvavex.util.AudioAlarmService
import java.util.Date
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Sets one exact alarm for the nearest alarm time of a user event, which rings through
 * AudioAlarmService, and one for the nearest alarm time of a holiday or imported event, which
 * notifies through AlarmNotificationService. Both services reschedule when they run.
 */
class ScheduleAlarmsWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private const val TAG = "ScheduleAlarmsWorker"
        private const val RC_AUDIO_ALARM = 100
        private const val RC_NOTIFICATION_ALARM = 101

        @JvmStatic
        fun enqueueAlarmScheduleRequest(context: Context) {
            Log.d(TAG, "enqueueAlarmScheduleRequest")
            val workManager = WorkManager.getInstance(context)
            val workRequest: WorkRequest = OneTimeWorkRequest.Builder(ScheduleAlarmsWorker::class.java).addTag(TAG).build()
            workManager.enqueue(workRequest)
        }
    }

    override fun doWork(): Result {
        Log.d(TAG, "ScheduleAlarmsWorker::doWork")
        DBHelper.getInstance(context)?.db?.let { db ->
            db.eventDAO()?.let { dao ->
                // Every row with an alarm from today on.
                val events = dao.getAlarmEventsFrom(LocalDate.now())
                    .filter { it.isAlarmSet() && !it.is_deleted }
                // partition keeps the list order; the first list holds the events whose
                // isUserEvent() is true, and the second holds all the rest.
                val (userEvents, otherEvents) = events.partition { it.isUserEvent() }
                scheduleNearest(userEvents, RC_AUDIO_ALARM) { title, _ ->
                    AudioAlarmService.getAlarmIntent(context, title)
                }
                scheduleNearest(otherEvents, RC_NOTIFICATION_ALARM) { title, event ->
                    Intent(context, AlarmNotificationService::class.java)
                        .putExtra("extraEventTitle", title)
                        .putExtra("extraIsHolidayEvent", event?.isHolidayEvent() == true)
                        .putExtra("extraIsImportedEvent", event?.isGoogleEvent() == true || event?.isBirthdayEvent() == true)
                }
            }
        }
        // Success is reported even when the database or DAO is unavailable, so WorkManager does
        // not retry this run.
        return Result.success()
    }

    /**
     * Events sharing the nearest future alarm time ring together, their titles joined. With no
     * future alarm left, the alarm set before under this request code is cancelled.
     */
    private fun scheduleNearest(
        events: List<EventEntity>,
        requestCode: Int,
        serviceIntent: (String, EventEntity?) -> Intent
    ) {
        val nowTime = LocalDateTime.now()
        // Each event is paired with its alarm moment; events that lack a start date or alarm time,
        // or whose alarm is not after now, drop out.
        val byTime = events.mapNotNull { event ->
            val date = event.start_date ?: return@mapNotNull null
            val time = event.alarm_time ?: return@mapNotNull null
            date.atTime(time).takeIf { it.isAfter(nowTime) }?.let { it to event }
        }
        // minOfOrNull gives null when no future alarm remains, which leads to the cancel branch
        // below.
        val alarmTime = byTime.minOfOrNull { it.first }
        val nearest = byTime.filter { it.first == alarmTime }.map { it.second }
        // Example: A and B at 09:00 and C at 10:00 give one alarm at 09:00 titled "A, B", with the
        // intent built from A.
        val title = nearest.joinToString(", ") { it.title ?: "" }
        // With no alarm left, the title is empty and the event is null, but the intent is still
        // built so that the cancel below matches the PendingIntent made earlier under this request
        // code.
        val intent = serviceIntent(title, nearest.firstOrNull())
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this request
        // code, so the new title reaches the service.
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the alarm starts the service as a foreground service, which
            // the background start limits require.
            PendingIntent.getForegroundService(context, requestCode, intent, flags)
        } else {
            PendingIntent.getService(context, requestCode, intent, flags)
        }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        alarmManager?.let {
            if (alarmTime == null) {
                it.cancel(pendingIntent)
                Log.d(TAG, "No alarm left for request code $requestCode")
                return
            }
            val timestamp = alarmTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            // RTC_WAKEUP with setExactAndAllowWhileIdle wakes the device at that moment, even in
            // Doze. Setting it again for an equal PendingIntent replaces the earlier alarm.
            AlarmManagerCompat.setExactAndAllowWhileIdle(it, AlarmManager.RTC_WAKEUP, timestamp, pendingIntent)
            Log.d(TAG, "Alarm for \"$title\" set to ${Date(timestamp)}")
        }
    }
}
