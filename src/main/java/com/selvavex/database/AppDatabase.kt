package com.selvavex.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import androidx.sqlite.db.SimpleSQLiteQuery
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

@Database(entities = [EventEntity::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun roomEventDAO(): EventDAO

    private val rangedEventDAO: EventDAO by lazy { RangedEventDAO(roomEventDAO(), this) }

    /**
     * The DAO whose inserts give each new row (event_id == null) an id in its category's range.
     */
    fun eventDAO(): EventDAO = rangedEventDAO
}

/**
 * ISO text keeps the DAO's comparisons right: "yyyy-MM-dd" and "HH:mm[:ss]" sort as they compare.
 */
class Converters {
    @TypeConverter
    fun fromLocalDate(date: LocalDate?): String? = date?.toString()

    @TypeConverter
    fun toLocalDate(text: String?): LocalDate? = text?.let { LocalDate.parse(it) }

    @TypeConverter
    fun fromLocalTime(time: LocalTime?): String? = time?.toString()

    @TypeConverter
    fun toLocalTime(text: String?): LocalTime? = text?.let { LocalTime.parse(it) }

    @TypeConverter
    fun fromDayOfWeek(day: DayOfWeek?): Int? = day?.value

    @TypeConverter
    fun toDayOfWeek(value: Int?): DayOfWeek? = value?.let { DayOfWeek.of(it) }
}

/**
 * Gives every new row the lowest free id in the range of its kind (EventDAO's comment): birthdays
 * 70000-79999, Google events 60000-69999, admin events 50000-59999, user events 2-99. Rows that
 * already carry an id (holidays from the server, restored rows) keep it. When a range is full
 * the row gets an id above 79999, which no range delete touches and the backup still reads.
 */
internal class RangedEventDAO(private val dao: EventDAO, private val db: RoomDatabase) : EventDAO by dao {

    override fun insert(eventEntity: EventEntity): Long = synchronized(LOCK) {
        db.runInTransaction<Long> {
            assignId(eventEntity)
            dao.insert(eventEntity)
        }
    }

    override fun insertAll(eventsList: List<EventEntity>) = synchronized(LOCK) {
        db.runInTransaction(Runnable {
            eventsList.forEach {
                assignId(it)
                dao.insert(it)
            }
        })
    }

    private fun assignId(event: EventEntity) {
        if (event.event_id != null) return
        val range = when {
            event.birthday_event_id != null -> 70000L..79999L
            event.google_event_id != null -> 60000L..69999L
            event.admin_event -> 50000L..59999L
            else -> 2L..99L
        }
        val first = longQuery("SELECT _id FROM events WHERE _id = ?", range.first)
        val free = if (first == null) range.first else longQuery(
            "SELECT MIN(_id) + 1 FROM events WHERE _id BETWEEN ? AND ? AND _id + 1 NOT IN (SELECT _id FROM events)",
            range.first, range.last
        )
        event.event_id = if (free != null && free <= range.last) free
        else (longQuery("SELECT MAX(_id) FROM events WHERE _id > ?", OVERFLOW_START - 1) ?: (OVERFLOW_START - 1)) + 1
    }

    private fun longQuery(sql: String, vararg args: Any): Long? =
        db.query(SimpleSQLiteQuery(sql, args)).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null
        }

    companion object {
        private val LOCK = Any()
        private const val OVERFLOW_START = 80000L
    }
}
