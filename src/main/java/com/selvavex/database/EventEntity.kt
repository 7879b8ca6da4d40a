/*
 * Models one row of the Room "events" table and converts it to and from other forms: string arrays
 * for backup and import, web holiday models, Google calendar and birthday entries, and events a
 * user enters by hand. getBackupArray, getColumnNames and from(Array) share one 15-field order, so
 * any change must touch all three. The comparator orders events by start date and then by the
 * alarm time, or the event time when there is no alarm. getRecurringEventsFrom expands one event
 * into single-day copies that share a random repeat id, and it changes the event passed in (its
 * repeat id, and in mode 3 its start date) as it goes.
 */
package com.selvavex.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.selvavex.web.EventGsonModel
import java.util.Locale
import java.util.UUID
import kotlin.math.min
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.Month
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.format.DateTimeParseException
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.TemporalAdjusters

@Entity(tableName = "events")
data class EventEntity(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id")
        var event_id: Long?,
        @ColumnInfo(name = "event_name")
        var title: String?,
        @ColumnInfo(name = "valid_date")
        var start_date: LocalDate?,
        // remind_date < :today in getRemindEvents compares with the last day of the event.
        @ColumnInfo(name = "remind_date")
        var end_date: LocalDate?,
        var admin_event: Boolean,
        @ColumnInfo(name = "valid_time")
        var event_time: LocalTime?,
        var alarm_time: LocalTime?,
        // The repeat mode of getRecurringEventsFrom (0-6).
        @ColumnInfo(name = "repeatable")
        var alarm_repeat_position: Int,
        var google_event_id: Int?,
        var google_reminder_id: Int?,
        var birthday_event_id: Int?,
        var birthday_reminder_id: Int?,
        var is_original_event: Boolean,
        @ColumnInfo(name = "original_id")
        var repeat_event_id: String?,
        var is_user_event: Boolean,
        var biWeeklyFirstDay: DayOfWeek?,
        var biWeeklySecondDay: DayOfWeek?,
        var is_deleted: Boolean
) : java.io.Serializable {
    /**
     * Stored so that the DAO can tell events with an alarm (1) from events without one (0); it
     * always follows alarm_time.
     */
    @ColumnInfo(name = "remind_active")
    var remindActive: Boolean = false
        get() = alarm_time != null

    // Property forms of the checks below, for callers that read them as properties.
    val isAlarmSet: Boolean @JvmName("isAlarmSetProperty") get() = isAlarmSet()
    val isBirthdayEvent: Boolean @JvmName("isBirthdayEventProperty") get() = isBirthdayEvent()
    val isGoogleEvent: Boolean @JvmName("isGoogleEventProperty") get() = isGoogleEvent()
    val isUserEvent: Boolean @JvmName("isUserEventProperty") get() = isUserEvent()
    val isHolidayEvent: Boolean @JvmName("isHolidayEventProperty") get() = isHolidayEvent()
    val backupArray: Array<String> @JvmName("backupArrayProperty") get() = getBackupArray()

    fun isAlarmSet() = alarm_time != null
    /**
     * An id of 0 counts as unset as well as null; getGoogleBirthdayEventFrom relies on this by
     * storing 0 in the Google ids.
     */
    fun isBirthdayEvent() = (birthday_event_id != null) && (birthday_event_id != 0)
    /**
     * Birthday events built by getGoogleBirthdayEventFrom store 0 here, so this is false for them
     * even though they come from Google.
     */
    fun isGoogleEvent() = (google_event_id != null) && (google_event_id != 0)
    fun isUserEvent() = is_user_event
    fun isHolidayEvent() = admin_event
    fun getAlarmTime() = alarm_time
    /**
     * Judged only by repeat_event_id, which getRecurringEventsFrom assigns; a mode 0 event
     * spanning a single day keeps a null id and is not recurring.
     */
    fun isRecurring(): Boolean {
        return repeat_event_id != null
    }

    /**
     * Passes all 18 constructor fields unchanged, including event_id; remindActive is not passed
     * because its getter always reads alarm_time.
     */
    fun copy(): EventEntity {
        return EventEntity(
                event_id, title, start_date, end_date, admin_event, event_time, alarm_time,
                alarm_repeat_position, google_event_id, google_reminder_id, birthday_event_id, birthday_reminder_id,
                is_original_event, repeat_event_id, is_user_event, biWeeklyFirstDay, biWeeklySecondDay, is_deleted
        )
    }

    /**
     * Field order matches getColumnNames and is what from(Array) reads back. Nulls become empty
     * strings, and the biweekly days and is_user_event are not exported, so from(Array) sets them
     * to fixed values on import.
     */
    fun getBackupArray(): Array<String> {
        val backupDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        // "hh:mm a" writes 12-hour time with an AM/PM marker, e.g. 14:05 becomes "02:05 PM";
        // Locale.US is applied at each use so the marker is always in English.
        val backupTimeFormatter = DateTimeFormatter.ofPattern("hh:mm a")

        return arrayOf(
                event_id.toString(),
                title ?: "",
                start_date?.format(backupDateTimeFormatter) ?: "",
                end_date?.format(backupDateTimeFormatter) ?: "",
                admin_event.toString(),
                event_time?.format(backupTimeFormatter.withLocale(Locale.US)) ?: "",
                alarm_time?.format(backupTimeFormatter.withLocale(Locale.US)) ?: "",
                alarm_repeat_position.toString(),
                google_event_id?.toString() ?: "",
                google_reminder_id?.toString() ?: "",
                birthday_event_id?.toString() ?: "",
                birthday_reminder_id?.toString() ?: "",
                is_original_event.toString(),
                repeat_event_id ?: "",
                is_deleted.toString()
        )
    }

    companion object {
        const val TAG = "EventEntity"
        val columnNames: Array<String> @JvmName("columnNamesProperty") get() = getColumnNames()
        val eventTimeComparator: Comparator<EventEntity>
            @JvmName("eventTimeComparatorProperty") get() = getEventTimeComparator()

        /**
         * Reads indexes 0 to 13 by position, and index 14 only if present, so a 14-field row gets
         * is_deleted false. Any exception, such as a short array or a non-numeric id or repeat
         * mode, gives null. toBoolean is true only for "true", in any case.
         */
        fun from(line: Array<String>): EventEntity? {
            return try {
                EventEntity(
                        line[0].toLong(10),
                        line[1],
                        parseDateFromText(line[2]),
                        parseDateFromText(line[3]),
                        admin_event = line[4].toBoolean(),
                        parseTimeFromText(line[5]),
                        parseTimeFromText(line[6]),
                        line[7].toInt(10),
                        line[8].toIntOrNull(10),
                        line[9].toIntOrNull(10),
                        line[10].toIntOrNull(10),
                        line[11].toIntOrNull(10),
                        line[12].toBoolean(),
                        repeat_event_id = if (line[13] == "") null else line[13],
                        is_user_event = true,
                        biWeeklyFirstDay = null,
                        biWeeklySecondDay = null,
                        is_deleted = line.getOrNull(14)?.toBoolean() ?: false
                ).takeIf {
                    // Rows without dates or event time are skipped
                    it.start_date != null && it.end_date != null && it.event_time != null
                }
            } catch (e: Exception) {
                // The failure is reported only through the stack trace; the caller just sees null
                // for that row.
                e.printStackTrace()
                null
            }
        }

        /**
         * Tries ISO "yyyy-MM-dd" first. If that fails, it splits on spaces and expects text shaped
         * like "EEE MMM d hh:mm:ss zzz yyyy". It takes token 1 as the month abbreviation, token 2
         * as the day and token 5 as the year. Empty text returns null without parsing.
         */
        private fun parseDateFromText(text: String): LocalDate? {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)
            val alternativeFormatter = DateTimeFormatter.ofPattern("EEE MMM d hh:mm:ss zzz yyyy", Locale.US)
            val alternativeFormatter2 = DateTimeFormatter.ofPattern("EEE MMM dd hh:mm:ss zzz yyyy", Locale.US)
            return try {
                if (text != "") LocalDate.parse(text, formatter) else null
            } catch (e: DateTimeParseException) {
                // With fewer than six tokens this throws IndexOutOfBoundsException, and
                // LocalDate.of throws DateTimeException for a day that does not exist. Neither is
                // a DateTimeParseException, so both escape to from(Array), which drops the whole
                // row.
                val tokens = text.trim().split(" ")
                val month = getMonth(tokens[1].trim())
                val day = tokens[2].trim().toIntOrNull(10)
                val year = tokens[5].trim().toIntOrNull(10)
                val date = if (month != null && day != null && year != null)
                    LocalDate.of(year, month, day)
                else null
                // The two formatter patterns are tried only when the token route found no month,
                // day or year; they differ only in one-digit or two-digit days.
                date ?: try {
                    if (text != "") LocalDate.parse(text, alternativeFormatter) else null
                } catch (e: DateTimeParseException) {
                    try {
                        if (text != "") LocalDate.parse(text, alternativeFormatter2) else null
                    } catch (e: DateTimeParseException) {
                        e.printStackTrace()
                        null
                    }
                }
            }
        }

        /**
         * Three patterns are tried in order, all case-insensitive: "hh:mm a" (e.g. "02:05 PM"),
         * 24-hour "H:mm" (e.g. "14:05"), then "h:mm a" (e.g. "2:05 pm"). Null from all three makes
         * from(Array) drop the row when it is the event time, but only means "no alarm" when it is
         * the alarm time.
         */
        private fun parseTimeFromText(text: String): LocalTime? {
            val formatter = DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("hh:mm a").toFormatter(Locale.US)
            val alternativeFormatter = DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("H:mm").toFormatter(Locale.US)
            val alternativeFormatter2 = DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("h:mm a").toFormatter(Locale.US)
            return try {
                if (text != "") LocalTime.parse(text, formatter) else null
            } catch (e: DateTimeParseException) {
                try {
                    if (text != "") LocalTime.parse(text, alternativeFormatter) else null
                } catch (e: DateTimeParseException) {
                    try {
                        if (text != "") LocalTime.parse(text, alternativeFormatter2) else null
                    } catch (e: DateTimeParseException) {
                        e.printStackTrace()
                        null
                    }
                }
            }
        }

        /**
         * Accepts only three-letter English abbreviations, in any case; a full name such as
         * "March" returns null.
         */
        private fun getMonth(name: String): Month? {
            return when (name.trim().lowercase(Locale.US)) {
                "jan" -> Month.JANUARY
                "feb" -> Month.FEBRUARY
                "mar" -> Month.MARCH
                "apr" -> Month.APRIL
                "may" -> Month.MAY
                "jun" -> Month.JUNE
                "jul" -> Month.JULY
                "aug" -> Month.AUGUST
                "sep" -> Month.SEPTEMBER
                "oct" -> Month.OCTOBER
                "nov" -> Month.NOVEMBER
                "dec" -> Month.DECEMBER
                else -> null
            }
        }

        /**
         * Header labels, one per value of getBackupArray and in the same 15-field order.
         */
        fun getColumnNames(): Array<String> {
            return arrayOf(
                    "id",
                    "title",
                    "startDate",
                    "endDate",
                    "adminEvent",
                    "eventTime",
                    "alarmTime",
                    "alarmRepeatPosition",
                    "googleEventId",
                    "googleReminderId",
                    "birthdayEventId",
                    "birthdayReminderId",
                    "isOriginalEvent",
                    "repeatEventId",
                    "is_deleted"
            )
        }

        /**
         * Returns null when the id, title or either date text is null. Dates must be "yyyy-MM-dd",
         * and a parse failure throws out of this method because nothing here catches it.
         */
        fun from(gsonEvent: EventGsonModel): EventEntity? {
            val id = gsonEvent.id
            val title = gsonEvent.title
            val startDateText = gsonEvent.start_date
            val endDateText = gsonEvent.end_date
            if (id == null || title == null || startDateText == null || endDateText == null)
                return null
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            val startDate = LocalDate.parse(startDateText, formatter)
            val endDate = LocalDate.parse(endDateText, formatter)
            return getHolidayEventFrom(id, title, startDate, endDate)
        }

        /**
         * Builds a single-day event on the start date. An all-day event gets midnight, other
         * events keep their hour and minute, and seconds are dropped. Because the alarm falls back
         * to 08:00 when hasAlarm is false, alarm_time is never null, so isAlarmSet is always true
         * for these events. A calendarId of 0 makes isGoogleEvent false.
         */
        fun getGoogleCalendarEventFrom(
                calendarId: Int,
                title: String?,
                startDateTime: LocalDateTime,
                isAllDay: Boolean,
                hasAlarm: Boolean
        ): EventEntity {
            val date = LocalDate.of(startDateTime.year, startDateTime.monthValue, startDateTime.dayOfMonth)
            val time = if (isAllDay) LocalTime.of(0, 0, 0)
            else LocalTime.of(startDateTime.hour, startDateTime.minute, 0)
            val alarmTime = if (hasAlarm) time else LocalTime.of(8, 0, 0)
            return EventEntity(
                    event_id = null,
                    title = title,
                    start_date = date,
                    end_date = date,
                    admin_event = false,
                    event_time = time,
                    alarm_time = alarmTime,
                    alarm_repeat_position = 0,
                    google_event_id = calendarId,
                    google_reminder_id = calendarId,
                    birthday_event_id = null,
                    birthday_reminder_id = null,
                    is_original_event = false,
                    repeat_event_id = null,
                    is_user_event = false,
                    biWeeklyFirstDay = null,
                    biWeeklySecondDay = null,
                    is_deleted = false
            )
        }

        /**
         * Every birthday is a single day at midnight with an alarm at 09:00. The Google ids are 0,
         * so only isBirthdayEvent can be true, and only when calendarId is not 0.
         */
        fun getGoogleBirthdayEventFrom(
                calendarId: Int,
                title: String,
                startDateTime: LocalDateTime
        ): EventEntity {
            val date = LocalDate.of(startDateTime.year, startDateTime.monthValue, startDateTime.dayOfMonth)
            val time = LocalTime.of(0, 0, 0)
            val alarmTime = LocalTime.of(9, 0, 0)
            return EventEntity(
                    event_id = null,
                    title = title,
                    start_date = date,
                    end_date = date,
                    admin_event = false,
                    event_time = time,
                    alarm_time = alarmTime,
                    alarm_repeat_position = 0,
                    google_event_id = 0,
                    google_reminder_id = 0,
                    birthday_event_id = calendarId,
                    birthday_reminder_id = calendarId,
                    is_original_event = false,
                    repeat_event_id = null,
                    is_user_event = false,
                    biWeeklyFirstDay = null,
                    biWeeklySecondDay = null,
                    is_deleted = false
            )
        }

        /**
         * Keeps the given uid as event_id instead of null, so Room does not generate a key for
         * holidays. admin_event true makes isHolidayEvent true. The alarm is fixed at 08:01.
         */
        fun getHolidayEventFrom(uid: Long, title: String, startDate: LocalDate, endDate: LocalDate): EventEntity {
            return EventEntity(
                    event_id = uid,
                    title = title,
                    start_date = startDate,
                    end_date = endDate,
                    admin_event = true,
                    event_time = LocalTime.of(0, 0),
                    alarm_time = LocalTime.of(8, 1),
                    alarm_repeat_position = 0,
                    google_event_id = null,
                    google_reminder_id = null,
                    birthday_event_id = null,
                    birthday_reminder_id = null,
                    is_original_event = true,
                    repeat_event_id = null,
                    is_user_event = false,
                    biWeeklyFirstDay = null,
                    biWeeklySecondDay = null,
                    is_deleted = false
            )
        }

        /**
         * A null endDate makes the event a single day on startDate. event_id is null so Room
         * assigns the key on insert, and repeat_event_id stays null until getRecurringEventsFrom
         * runs.
         */
        fun getUserManualEventFrom(
            title: String,
            startDate: LocalDate?,
            endDate: LocalDate?,
            eventTime: LocalTime,
            alarmTime: LocalTime?,
            alarmRepeatMode: Int,
            biWeeklyFirstDay: DayOfWeek?,
            biWeeklySecondDay: DayOfWeek?
        ): EventEntity {
            return EventEntity(
                event_id = null,
                title = title,
                start_date = startDate,
                end_date = endDate ?: startDate,
                admin_event = false,
                event_time = eventTime,
                alarm_time = alarmTime,
                alarm_repeat_position = alarmRepeatMode,
                google_event_id = null,
                google_reminder_id = null,
                birthday_event_id = null,
                birthday_reminder_id = null,
                is_original_event = true,
                repeat_event_id = null,
                is_user_event = true,
                biWeeklyFirstDay = biWeeklyFirstDay,
                biWeeklySecondDay = biWeeklySecondDay,
                is_deleted = false
            )
        }

        /**
         * A null event sorts before a non-null one. After that, events are compared by start date,
         * then by the epoch millis of that date at the alarm time, or the event time when no alarm
         * is set, in the system zone.
         */
        fun getEventTimeComparator(): Comparator<EventEntity> {
            return object : Comparator<EventEntity> {
                override fun compare(o1: EventEntity?, o2: EventEntity?): Int {
                    if (o1 == null || o2 == null) {
                        return if (o1 == null && o2 == null)
                            0
                        else if (o1 == null)
                            -1
                        else
                            1
                    }
                    // A null start date on either side counts as equal here, so the comparison
                    // falls through to the times.
                    val startDateComparison = o2.start_date?.let { o1.start_date?.compareTo(it) } ?: 0
                    // A later start date gives a positive result, so events sort by date first
                    // regardless of time.
                    if (startDateComparison != 0) return startDateComparison

                    // If same start dates, compare by alarm_time, falling back to event_time
                    val mainTime1 = o1.alarm_time ?: o1.event_time
                    // For example, an event with an alarm at 08:30 and one with no alarm but an
                    // event time of 09:00 are compared as 08:30 against 09:00.
                    val mainTime2 = o2.alarm_time ?: o2.event_time

                    if (mainTime1 == null || mainTime2 == null) {
                        return 0 // If either time is null, consider them equal
                    }
                    // A null start date can still reach here because the date check above treats
                    // it as equal; the null check below then returns 0.
                    val event1DateTime = o1.start_date?.atTime(mainTime1.hour, mainTime1.minute, 0)
                    val event2DateTime = o2.start_date?.atTime(mainTime2.hour, mainTime2.minute, 0)

                    if (event1DateTime == null || event2DateTime == null) {
                        return 0 // If either date-time conversion failed, consider them equal
                    }

                    // convert local date time to epoch millis and subtract
                    val firstCalendarEpochMilli = ZonedDateTime.of(
                        event1DateTime,
                        ZoneId.systemDefault()
                    ).toInstant().toEpochMilli()
                    val secondCalendarEpochMilli = ZonedDateTime.of(
                        event2DateTime,
                        ZoneId.systemDefault()
                    ).toInstant().toEpochMilli()

                    // Dates are equal at this point, so the gap is under a day. A day is
                    // 86,400,000 ms, which fits in an Int. Example: 09:00 against 08:30 gives
                    // 1,800,000, so the first event sorts after the second.
                    return (firstCalendarEpochMilli - secondCalendarEpochMilli).toInt()
                }
            }
        }

        /**
         * Each copy keeps the input's event_id and is a single day (end equals start). All copies
         * share the fresh UUID written into the input event. A mode outside 0 to 6 returns an
         * empty list and leaves the input untouched.
         */
        fun getRecurringEventsFrom(event: EventEntity): ArrayList<EventEntity> {
            val recurringEvents = arrayListOf<EventEntity>()
            val uuid = UUID.randomUUID().toString()
            val maxNumberOfEvents_1Year = 366
            val maxNumberOfEvents_2Years = 104
            val maxNumberOfEvents_3Years = 36
            val maxNumberOfEvents_5Years = 10
            when (event.alarm_repeat_position) {
                0 -> {
                    // Days from start to end; e.g. an end date 3 days after the start gives 3, and
                    // the inclusive loop below makes 4 copies, one per day. The count is capped at
                    // 366, so the list holds at most 367 copies.
                    val daysAfter = event.start_date?.until(event.end_date, ChronoUnit.DAYS) ?: 0
                    if (daysAfter > 0) {
                        event.repeat_event_id = uuid
                        for (i in 0..min(daysAfter.toInt(), maxNumberOfEvents_1Year)) {
                            recurringEvents.add(
                                event.copy()
                                    .apply {
                                        start_date = event.start_date?.plusDays(1L * i)
                                        end_date = start_date
                                    }
                            )
                        }
                    } else {
                        // For a span of zero or negative days, the input itself is returned rather
                        // than a copy, and it keeps a null repeat id.
                        recurringEvents.add(event)
                    }
                }
                1 -> {
                    event.repeat_event_id = uuid
                    // Daily: 366 copies, the first on the start date itself.
                    for (i in 0 until maxNumberOfEvents_1Year) {
                        recurringEvents.add(
                            event.copy()
                                .apply {
                                    start_date = event.start_date?.plusDays(1L * i)
                                    end_date = start_date
                                }
                        )
                    }
                }
                2 -> {
                    event.repeat_event_id = uuid
                    // Weekly: 104 copies, a week apart, starting on the start date.
                    for (i in 0 until maxNumberOfEvents_2Years) {
                        recurringEvents.add(
                            event.copy()
                                .apply {
                                    start_date = event.start_date?.plusWeeks(1L * i)
                                    end_date = start_date
                                }
                        )
                    }
                }
                3 -> {
                    event.repeat_event_id = uuid
                    // TemporalAdjusters.next always moves strictly forward. If the start date is
                    // already the chosen weekday, the first occurrence is 7 days later.
                    val firstRefDate = event.start_date?.with(TemporalAdjusters.next(event.biWeeklyFirstDay))
                    val secondRefDate = event.start_date?.with(TemporalAdjusters.next(event.biWeeklySecondDay))
                    // The input's start date is overwritten here and again below, and the copies
                    // inside each loop read it. After this mode, the input holds the second
                    // reference date.
                    event.start_date = firstRefDate
                    for (i in 0 until maxNumberOfEvents_2Years) {
                        recurringEvents.add(
                            event.copy()
                                .apply {
                                    start_date = event.start_date?.plusWeeks(1L * i)
                                    end_date = start_date
                                }
                        )
                    }
                    event.start_date = secondRefDate
                    // The second series of 104 weekly copies is appended after the first rather
                    // than interleaved, so the list is ordered by series, not by date.
                    for (i in 0 until maxNumberOfEvents_2Years) {
                        recurringEvents.add(
                            event.copy()
                                .apply {
                                    start_date = event.start_date?.plusWeeks(1L * i)
                                    end_date = start_date
                                }
                        )
                    }
                }
                4 -> {
                    event.repeat_event_id = uuid
                    // The day advances 2i weeks, because plusWeeks(i) is applied twice. i runs 0
                    // to 51, giving 52 copies every two weeks, the last 102 weeks after the start.
                    for (i in 0 until maxNumberOfEvents_2Years / 2) {
                        recurringEvents.add(
                            event.copy()
                                .apply {
                                    start_date = event.start_date?.plusWeeks(1L * i)?.plusWeeks(1L * i)
                                    end_date = start_date
                                }
                        )
                    }
                }
                5 -> {
                    event.repeat_event_id = uuid
                    for (i in 0 until maxNumberOfEvents_3Years) {
                        recurringEvents.add(
                            event.copy()
                                .apply {
                                    // Each month is computed from the original start date, so a
                                    // start on the 31st gives the last day of shorter months but
                                    // returns to the 31st where that month has one.
                                    start_date = event.start_date?.plusMonths(1L * i)
                                    end_date = start_date
                                }
                        )
                    }
                }
                6 -> {
                    event.repeat_event_id = uuid
                    for (i in 0 until maxNumberOfEvents_5Years) {
                        recurringEvents.add(
                            event.copy()
                                .apply {
                                    // Ten yearly copies. A start on 29 February gives 28 February
                                    // in years that are not leap years, since plusYears clamps to
                                    // a valid day.
                                    start_date = event.start_date?.plusYears(1L * i)
                                    end_date = start_date
                                }
                        )
                    }
                }
            }
            return recurringEvents
        }
    }

    /**
     * Multi-line text of the id, title, dates and times only; the flags and external ids are not
     * included.
     */
    fun print(): String {
        return "id: $event_id\n" +
                "title: $title\n" +
                "startDate: $start_date\n" +
                "End date: $end_date\n" +
                "Event time: $event_time\n" +
                "Alarm Time: $alarm_time"
    }
}
