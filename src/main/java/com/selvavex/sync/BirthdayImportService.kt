/*
 * Runs two actions on the IntentService worker thread. Sync collects the ids of calendars whose
 * name lacks "contacts", then reads events from the other calendars inside a fixed date window.
 * Each event becomes an EventEntity dated at midnight of its start day, and the batch is inserted.
 * Unsync deletes all Google birthday events. Both actions end by calling
 * AlarmSchedulerService.startService, so the alarms and the widget follow the new database
 * contents.
 */
package com.selvavex.sync

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.util.Log
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.util.Constants
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

class BirthdayImportService : IntentService("BirthdayImportService") {

    companion object {
        private const val ACTION_SYNC = "actionSync"
        private const val ACTION_UNSYNC = "actionUnsync"

        /**
         * Sends this service an intent with the sync action; the work runs later on the worker
         * thread.
         */
        fun startSync(context: Context) {
            val intent = Intent(context, BirthdayImportService::class.java)
            intent.action = ACTION_SYNC
            context.startService(intent)
        }

        /**
         * Sends this service an intent with the unsync action, which deletes the imported rows.
         */
        fun startUnsync(context: Context) {
            val intent = Intent(context, BirthdayImportService::class.java)
            intent.action = ACTION_UNSYNC
            context.startService(intent)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        Log.i("BBBB", "onHandleIntent: " + intent?.action)
        // A null or unknown action does nothing.
        when (intent?.action) {
            ACTION_SYNC -> importCalendarEvents()
            ACTION_UNSYNC -> clearCalendarEvents()
        }
    }

    private fun importCalendarEvents() {
        Log.i("BBBB", "importCalendarEvents: WORKED")
        val localCalendarIds = ArrayList<Long>()
        val uri = Calendars.CONTENT_URI
        var cur: Cursor? = null
        try {
            cur = contentResolver?.query(uri, Constants.CALENDAR_PROJECTION, null, null, null)
            // A row is collected only if its id is non-null and the value at index 3 is non-null
            // and does not contain "contacts", ignoring case. A null name gives null rather than
            // false, so that row is skipped.
            while (cur != null && cur.moveToNext()) {
                val id: Long? = if (cur.isNull(0)) null else cur.getLong(0)
                val name: String? = if (cur.isNull(3)) null else cur.getString(3)
                if (id != null && name?.contains("contacts", true) == false)
                    localCalendarIds.add(id)
            }
            cur?.close()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        val eventUri = Events.CONTENT_URI
        val now = LocalDateTime.now()
        // The window runs from Jan 1 00:00:00 of last year to Dec 31 23:59:59 five years ahead.
        // Called in year Y, it covers Y−1 through Y+5.
        val before =
            now.minusYears(1L).withMonth(1).withDayOfMonth(1).withHour(0).withMinute(0).withSecond(0)
        val after =
            now.plusYears(5L).withMonth(12).withDayOfMonth(31).withHour(23).withMinute(59).withSecond(59)
        val beforeMillis = ZonedDateTime.of(before, ZoneId.systemDefault()).toInstant().toEpochMilli()
        val afterMillis = ZonedDateTime.of(after, ZoneId.systemDefault()).toInstant().toEpochMilli()

        val selection: String
        // Builds one placeholder per collected id; three ids give "?,?,?". With no ids the NOT IN
        // clause is left out, since "NOT IN ()" would have nothing to compare.
        if (localCalendarIds.isNotEmpty()) {
            val sb = StringBuilder()
            for (i in 0 until localCalendarIds.size) {
                if (i == 0) sb.append("?") else sb.append(",?")
            }
            selection = "(dtstart >= ?) AND (dtend <= ?) AND ${Events.CALENDAR_ID} NOT IN (${sb})"
        } else {
            selection = "(dtstart >= ?) AND (dtend <= ?)"
        }
        // The arguments follow the placeholder order: the start bound, then the end bound, then
        // each id in collection order.
        val selectionArgs = if (localCalendarIds.isEmpty()) {
            arrayOf(beforeMillis.toString(), (afterMillis).toString())
        } else {
            val selectionArgsList = ArrayList<String>()
            selectionArgsList.add(beforeMillis.toString())
            selectionArgsList.add(afterMillis.toString())
            for (id in localCalendarIds) {
                selectionArgsList.add(id.toString())
            }
            selectionArgsList.toTypedArray()
        }

        val entityList = ArrayList<EventEntity>()
        try {
            val calendarUTC = TimeZone.getTimeZone("UTC+0")
            val calendarDef = TimeZone.getDefault()
            cur = contentResolver?.query(eventUri, Constants.EVENT_PROJECTION, selection, selectionArgs, null)
            // Columns are read by position from Constants.EVENT_PROJECTION: 0 id, 1 title, 2
            // start, 3 end, 4 all-day flag, 5 alarm flag, 6 an integer.
            while (cur != null && cur.moveToNext()) {
                val eventId = cur.getLong(0)
                val title = cur.getString(1)
                val dtStart = cur.getLong(2)
                val dtEnd = cur.getLong(3)
                val allDay = cur.getInt(4)
                val hasAlarm = cur.getInt(5)
                val rPeriod = cur.getInt(6)
                val dateStart = Date(dtStart)
                val isAllDay = allDay == 1
                val isWithAlarm = hasAlarm == 1
                Log.d("SettingsActivity", "$eventId: $title | $dateStart | allDay = $isAllDay | hasAlarm = $isWithAlarm")

                // All-day events are read in UTC, others in the device time zone
                val isDateOnUTC = allDay == 1
                // The calendar provider stores all-day starts as UTC midnight. Reading one in a
                // zone west of UTC would shift it back a day; UTC midnight seen in UTC−5 is 19:00
                // of the day before.
                val calendar = Calendar.getInstance(if (isDateOnUTC) calendarUTC else calendarDef, Locale.US)
                calendar.timeInMillis = dtStart
                // Calendar.MONTH counts from 0, hence the +1. The time of day is dropped, so every
                // event lands at 00:00.
                val startDateTime = LocalDateTime.of(
                    calendar.get(YEAR),
                    calendar.get(MONTH) + 1,
                    calendar.get(DAY_OF_MONTH),
                    0, 0, 0
                )
                // The event id, narrowed to Int, is passed on as the type; a value of 0 is
                // replaced by 99.
                var eventType = eventId.toInt()
                if (eventType == 0) eventType = 99
                val event = EventEntity.getGoogleBirthdayEventFrom(
                    eventType,
                    title,
                    startDateTime
                )
                entityList.add(event)
            }
            cur?.close()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        // The insert runs on its own thread and is awaited, so the workers below are enqueued
        // after the rows are written.
        Thread {
            DBHelper.getInstance(this@BirthdayImportService)?.db?.eventDAO()
                ?.insertAll(entityList.toList())
        }.apply { start() }.join()

        // Runs even when no events were found, so an empty import still reschedules.
        AlarmSchedulerService.startService(this)
    }

    /**
     * Deletes every Google birthday row on a separate thread and waits with join, so the
     * reschedule below sees the rows already removed.
     */
    private fun clearCalendarEvents() {
        Log.i("BBBB", "clearCalendarEvents: WORKED")
        Thread {
            DBHelper.getInstance(this@BirthdayImportService)?.db?.eventDAO()
                ?.deleteAllGoogleBirthdayEvents()
        }.apply { start() }.join()

        // Reschedules the alarms and refreshes the widget after the deletion.
        AlarmSchedulerService.startService(this)
    }
}
