/*
 * Defines the Room queries, inserts, updates and deletes for the events table. The _id value sorts
 * rows into fixed bands: 2–99 are read as user events, 100–599 as holidays, and 50000–59999,
 * 60000–69999 and 70000–79999 are each cleared or read as a group. Methods returning LiveData
 * re-emit whenever the table changes. The plain List methods run once per call, and Room rejects
 * such calls on the main thread unless that check is disabled.
 */
package com.selvavex.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

@Dao
interface EventDAO {
    @Query("SELECT * FROM events")
    fun getAll(): LiveData<MutableList<EventEntity>>


    /**
     * Only rows with an active reminder whose remind_date is before today are returned, and rows
     * with repeatable equal to 16 are left out. The oldest valid_date comes first.
     */
    @Query("SELECT * FROM events WHERE remind_active = 1 and remind_date < :today and repeatable != 16 ORDER BY valid_date ASC")
    fun getRemindEvents(today: LocalDate): List<EventEntity>

    /**
     * BETWEEN includes both ends, so from = to = one date gives that single day.
     */
    @Query("SELECT * FROM events WHERE valid_date BETWEEN :from AND :to")
    fun getAllForPeriodSync(from: LocalDate, to: LocalDate): List<EventEntity>

    @Query("SELECT * FROM events WHERE valid_date = :today ")
    fun getAllForTodaySync(today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM events WHERE valid_date BETWEEN :from AND :to")
    fun getAllForPeriod(from: LocalDate, to: LocalDate): LiveData<MutableList<EventEntity>>

    @Query("SELECT * FROM events WHERE repeatable = 1 and valid_date BETWEEN :from AND :to")
    fun getDailyEventsForPeriod(from: LocalDate, to: LocalDate): List<EventEntity>

    /**
     * Today is excluded. The call returns at most the two earliest later events, and an empty list
     * if none exist.
     */
    @Query("SELECT * FROM events WHERE valid_date > :today ORDER BY valid_date LIMIT 2")
    fun getNextNearestEvent(today: LocalDate): List<EventEntity>

    /**
     * This returns at most one event, the latest one dated strictly before today.
     */
    @Query("SELECT * FROM events WHERE valid_date < :today ORDER BY valid_date desc LIMIT 1")
    fun getPreviousNearestEvent(today: LocalDate): List<EventEntity>

    @Query(
        "SELECT * FROM events WHERE remind_active = 0 and valid_date = :today ORDER " +
                "BY valid_time ASC"
    )
    fun getNearestNoAlarmEvents(today: LocalDate): List<EventEntity>

    /**
     * Only events later today count, so an event at exactly nowTime is skipped.
     */
    @Query("SELECT * FROM events WHERE valid_date == :today and valid_time > :nowTime ORDER BY valid_time ASC LIMIT 1")
    fun getNearestEvent(nowTime: LocalTime, today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM events where _id BETWEEN 2 and 99")
    fun getUserEvent(): LiveData<MutableList<EventEntity>>

    /**
     * This merges the rest of today with all later days, sorts by date and then time, and caps the
     * result at 20 rows.
     */
    @Query("SELECT * FROM events WHERE (valid_date == :today and valid_time > :nowTime) or valid_date > :today ORDER BY valid_date,valid_time LIMIT 20")
    fun getUpcomingEvents(today: LocalDate, nowTime: LocalTime): List<EventEntity>

    @Query("SELECT * FROM events WHERE valid_date >= :today and alarm_time IS NOT NULL")
    fun getAlarmEventsFrom(today: LocalDate): List<EventEntity>

    /**
     * An event matching several of the five dates still appears only once.
     */
    @Query("SELECT * FROM events WHERE valid_date IN (:today, :tomorrow, :inTwoDays, :nextWeek, :nextMonth) ORDER BY valid_date ASC")
    fun getEventsForSelectedDays(
        today: LocalDate,
        tomorrow: LocalDate,
        inTwoDays: LocalDate,
        nextWeek: LocalDate,
        nextMonth: LocalDate
    ): LiveData<MutableList<EventEntity>>

    /**
     * This finds holiday rows in the date range that share one exact time of day.
     */
    @Query("SELECT * FROM events WHERE _id BETWEEN 100 and 599 and valid_date BETWEEN :startDate AND :endDate  and valid_time = :eventTime ORDER BY valid_date")
    fun getSameHolidayFor(startDate: LocalDate, endDate: LocalDate, eventTime: LocalTime): List<EventEntity>

    @Query("SELECT * FROM events WHERE _id = :id")
    fun getEventById(id: Long): List<EventEntity>

    @Query("SELECT * FROM events WHERE original_id = :repeatEventId")
    fun getAllRecurringEventsBy(repeatEventId: String): MutableList<EventEntity>

    /**
     * REPLACE deletes a row with the same key and inserts the new one. The return value is the new
     * rowId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(eventEntity: EventEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(eventsList: List<EventEntity>)

    /**
     * Rows are matched by primary key. An entity with no stored row changes nothing.
     */
    @Update
    fun update(event: EventEntity)

    @Update
    fun updateAll(events: MutableList<EventEntity>)

    @Query("DELETE FROM events WHERE _ID BETWEEN 100 AND 599")
    fun deleteAllHolidays()

    @Query("DELETE FROM events WHERE _ID BETWEEN 50000 AND 59999")
    fun deleteAllAdminEvents()

    @Query("DELETE FROM events WHERE _ID BETWEEN 60000 AND 69999")
    fun deleteAllGoogleCalendarEvents()

    @Query("DELETE FROM events WHERE _ID BETWEEN 70000 AND 79999")
    fun deleteAllGoogleBirthdayEvents()

    @Query("DELETE FROM events WHERE original_id = :repeatEventId")
    fun deleteAllRecurringEventsBy(repeatEventId: String)

    /**
     * Both id and title must match. A null title makes the comparison never true, so nothing is
     * deleted.
     */
    @Query("DELETE FROM events WHERE _ID = :eventId and event_name = :title")
    fun deleteAdminEvent(eventId: Long, title: String?)

    @Delete
    fun deleteSingleEvent(event: EventEntity)

    @Query("SELECT * FROM events WHERE _ID BETWEEN 50000 AND 59999 OR _ID BETWEEN 60000 AND 69999 OR _ID BETWEEN 70000 AND 79999 OR (_id between 2 and 99)")
    fun getAllUserEvents(): List<EventEntity>

    /**
     * Because _ID > 59999 already includes both later bands, this returns every id below 100 plus
     * every id from 60000 up.
     */
    @Query("SELECT * FROM events WHERE _ID < 100 OR _ID > 59999 OR _ID BETWEEN 60000 AND 69999 OR _ID BETWEEN 70000 AND 79999")
    fun getAllUserEventsAndDeletedAdminEvents(): List<EventEntity>

    @Query("SELECT * FROM events WHERE _ID BETWEEN 50000 AND 59999")
    fun getAllAdminEvents(): List<EventEntity>
}
