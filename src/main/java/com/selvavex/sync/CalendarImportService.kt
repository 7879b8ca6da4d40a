/*
 * Copies the device calendar's events into the app's event table, or removes them, whenever one of
 * two actions is started. IntentService handles these intents one at a time on its worker thread.
 * A sync first reads the calendar list to find calendars to leave out. It then queries events
 * whose start and end lie between the start of last year and the end of next year in the remaining
 * calendars. Each row becomes an EventEntity with its start as a local date-time, and the whole
 * batch is inserted before AlarmSchedulerService is started; an unsync deletes the imported rows
 * and also starts AlarmSchedulerService.
 */
package com.selvavex.sync

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.util.Log
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.util.Constants
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

class CalendarImportService : IntentService("CalendarImportService") {

    companion object {
        /**
         * onHandleIntent acts only on these two action strings, and startSync and startUnsync set
         * them on an explicit intent to this service.
         */
        private const val ACTION_SYNC = "actionSync"
        private const val ACTION_UNSYNC = "actionUnsync"

        @JvmStatic
        fun startSync(context: Context) {
            val intent = Intent(context, CalendarImportService::class.java)
            intent.action = ACTION_SYNC
            context.startService(intent)
        }

        @JvmStatic
        fun startUnsync(context: Context) {
            val intent = Intent(context, CalendarImportService::class.java)
            intent.action = ACTION_UNSYNC
            context.startService(intent)
        }
    }

    /**
     * A null intent, or an intent with any other action, does nothing.
     */
    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            when (it.action) {
                ACTION_SYNC -> importCalendarEvents()
                ACTION_UNSYNC -> clearCalendarEvents()
            }
        }
    }

    private fun importCalendarEvents() {
        Log.i("BBBB", "Google " + "importCalendarEvents: WORKED")
        //calendars
        val excludedCalendarIds: MutableList<Long> = mutableListOf()
        val calendarUri = CalendarContract.Calendars.CONTENT_URI
        var calendarCursor: Cursor? = null
        try {
            // Column 0 is read as the calendar ID and column 3 as its display name, so
            // Constants.CALENDAR_PROJECTION must keep that order. A row with a null value in
            // either column is never excluded.
            calendarCursor = contentResolver?.query(
                calendarUri,
                Constants.CALENDAR_PROJECTION,
                null,
                null,
                null
            )
            while (calendarCursor?.moveToNext() == true) {
                val calID: Long? = if (calendarCursor.isNull(0)) null else calendarCursor.getLong(0)
                val displayName: String? = if (calendarCursor.isNull(3)) null else calendarCursor.getString(3)
                // The second argument true makes both matches ignore case, so a name such as
                // "HOLIDAYS" also counts.
                if (calID != null &&
                    displayName != null &&
                    (
                            displayName.contains("contacts", true) ||
                                    displayName.contains("holiday", true)
                            )) {
                    // Contacts and holiday calendars are excluded from the import.
                    excludedCalendarIds.add(calID)
                }
            }
            calendarCursor?.close()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        // events
        val eventUri = CalendarContract.Events.CONTENT_URI
        val now = LocalDateTime.now()
        // The window covers three whole calendar years: if now falls in year Y, from is 1 January
        // of Y-1 at 00:00:00 and to is 31 December of Y+1 at 23:59:59, and both are read in the
        // device zone when converted to epoch milliseconds below.
        val from = now.minusYears(1)
            .withMonth(1).withDayOfMonth(1)
            .withHour(0).withMinute(0).withSecond(0)
        val to = now.plusYears(1)
            .withMonth(12).withDayOfMonth(31)
            .withHour(23).withMinute(59).withSecond(59)
        val fromMillis =
            ZonedDateTime.of(from, ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        val toMillis = ZonedDateTime.of(to, ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
        // One placeholder is built per excluded ID, so two IDs give NOT IN (?,?). Rows with a null
        // DTEND fail the <= comparison in SQL and are not returned.
        val whereClause = if (excludedCalendarIds.isNotEmpty()) {
            var clause = ""
            for (i in excludedCalendarIds.indices) {
                clause += if (i == 0) "?" else ",?"
            }
            "(${Events.DTSTART} >= ?) AND (${Events.DTEND} <= ?) AND ${Events.CALENDAR_ID} NOT IN ($clause)"
        } else "(${Events.DTSTART} >= ?) AND (${Events.DTEND} <= ?)"
        // The arguments must follow the placeholder order (from, to, then each excluded ID), e.g.
        // [from, to, "12", "15"] for two excluded calendars.
        val whereArgs = if (excludedCalendarIds.isEmpty()) {
            arrayOf(fromMillis.toString(), toMillis.toString())
        } else {
            val stringQuery = mutableListOf<String>().apply {
                add(fromMillis.toString())
                add(toMillis.toString())
                for (id in excludedCalendarIds) {
                    add(id.toString())
                }
            }
            stringQuery.toTypedArray()
        }

        val mutableEvents: MutableList<EventEntity> = mutableListOf()

        var cursor: Cursor? = null
        try {
            // All-day events are read in a zero-offset zone because the calendar provider stores
            // them at UTC midnight. Reading them in the device zone could shift the date: on a
            // UTC-5 device such an event would fall on the previous evening.
            val tz = TimeZone.getTimeZone("UTC+0")
            val defaultTz = TimeZone.getDefault()
            cursor = contentResolver?.query(
                eventUri,
                Constants.EVENT_PROJECTION,
                whereClause,
                whereArgs,
                null
            )
            while (cursor?.moveToNext() == true) {
                // Columns 0, 1, 2, 4 and 5 are read as the ID, title, start millis, all-day flag
                // and has-alarm flag, so Constants.EVENT_PROJECTION must keep that order.
                val id = cursor.getLong(0)
                val title = cursor.getString(1)
                val dtStart = cursor.getLong(2)
                cursor.getLong(3)
                val allDay = cursor.getInt(4)
                val hasAlarms = cursor.getInt(5)
                val beginDate = Date(dtStart)
                Log.d(
                    "SettingsActivity",
                    "$id: $title | $beginDate | allDay = ${allDay == 1} | hasAlarm = ${hasAlarms == 1}"
                )

                val mTimeZone = if (allDay == 1) tz else defaultTz
                val calendar = Calendar.getInstance(mTimeZone, Locale.US)
                calendar.timeInMillis = dtStart
                // All-day events get midnight on their date. Timed events keep the hour and minute
                // in the device zone and drop the seconds. Calendar.MONTH is zero-based, hence the
                // + 1.
                val time =
                    if (allDay == 1) LocalDateTime.of(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH),
                        0, 0, 0
                    ) else LocalDateTime.of(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), 0
                    )

                // The provider's Long ID is converted to Int and reused as the entity ID, with 0
                // replaced by 99.
                val autoIncrementId = if (id.toInt() == 0) 99 else id.toInt()
                mutableEvents.add(
                    EventEntity.getGoogleCalendarEventFrom(
                        autoIncrementId,
                        title,
                        time,
                        (allDay == 1),
                        (hasAlarms == 1)
                    )
                )
            }
            cursor?.close()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        // The insert is joined, so it has finished when the alarm scheduler below is started.
        Thread {
            // The insert runs on a separate thread with a copy of the list taken here. If the
            // DBHelper, database or DAO is null, nothing is inserted, but the scheduler still
            // starts.
            DBHelper.getInstance(this@CalendarImportService)?.db?.eventDAO()
                ?.insertAll(mutableEvents.toList())
        }.apply { start() }.join()
        AlarmSchedulerService.startService(this)
    }

    /**
     * Unlike the import, the delete runs directly on the service's worker thread. The scheduler is
     * started afterwards, the same as after an import.
     */
    private fun clearCalendarEvents() {
        Log.i("BBBB", "Google " + "clearCalendarEvents: WORKED")
        DBHelper.getInstance(this@CalendarImportService)?.db?.eventDAO()?.deleteAllGoogleCalendarEvents()
        AlarmSchedulerService.startService(this)
    }
}
