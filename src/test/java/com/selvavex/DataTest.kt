/*
 * Works directly against the Room database behind DBHelper and against EventViewModel, with no
 * screen involved. setUp replaces ArchTaskExecutor's delegate with one that runs every task inline
 * and reports the main thread, so view-model LiveData has its value as soon as it is observed.
 * Both setUp and tearDown clear all tables so tests stay independent. The tests cover recurrence
 * expansion, the time comparator with a missing date, deletes by event kind, and a CSV backup and
 * restore round trip through a file Uri.
 */
package com.selvavex

import android.net.Uri
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.util.BackupAsyncTask
import com.selvavex.util.RestoreAsyncTask
import com.selvavex.viewmodel.EventViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.YearMonth
import java.io.File
import java.util.concurrent.Executor

/** Events through DBHelper's DAO and EventViewModel, the id ranges, and the CSV backup. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept once per instance; clearAllTables empties the tables behind it without replacing the
     * DAO.
     */
    private val dao = DBHelper.getInstance(app).db.eventDAO()

    @Before
    fun setUp() {
        // Room's LiveData queries and postValue run inline.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            // Reporting the main thread lets observeForever and LiveData value updates run from
            // the test thread without an error.
            override fun isMainThread() = true
        })
        DBHelper.getInstance(app).db.clearAllTables()
    }

    @After
    fun tearDown() {
        DBHelper.getInstance(app).db.clearAllTables()
        // Passing null puts the library's default executor back for later test classes.
        ArchTaskExecutor.getInstance().setDelegate(null)
    }

    private fun userEvent(title: String, date: LocalDate, repeat: Int = 0) = EventEntity.getUserManualEventFrom(
        title, date, date, LocalTime.of(9, 30), null, repeat, null, null)

    @Test
    fun weeklyEventComesBackByDayAndByMonth() {
        // 2026-03-03 is a Tuesday; mode 2 repeats weekly.
        dao.insertAll(EventEntity.getRecurringEventsFrom(userEvent("Gym", LocalDate.of(2026, 3, 3), 2)))

        val onDay = dao.getAllForPeriodSync(LocalDate.of(2026, 3, 10), LocalDate.of(2026, 3, 10))
        assertEquals(listOf("Gym"), onDay.map { it.title })
        assertEquals(LocalTime.of(9, 30), onDay[0].event_time)
        // The day after an occurrence holds nothing, so only the repeating dates are stored.
        assertEquals(0, dao.getAllForPeriodSync(LocalDate.of(2026, 3, 11), LocalDate.of(2026, 3, 11)).size)

        val march = EventViewModel(app).getEventsForMonth(YearMonth.of(2026, 3))
        // An observer must be attached before value is filled; the inline executor makes it
        // available at once. March 2026 has five Tuesdays starting on the 3rd: 3, 10, 17, 24, 31.
        march.observeForever { }
        assertEquals(listOf(3, 10, 17, 24, 31), march.value!!.map { it.start_date!!.dayOfMonth }.sorted())
    }

    @Test
    fun timeComparatorSortsAnEventWithoutADateAmongDatedOnes() {
        val day = LocalDate.of(2026, 3, 3)
        val undated = userEvent("Undated", day).apply { start_date = null; event_time = LocalTime.of(8, 0) }
        val sorted = listOf(undated, userEvent("Later", day.plusDays(1)), userEvent("Sooner", day))
            .sortedWith(EventEntity.getEventTimeComparator())
        // Only the relative order of the dated events is asserted. The undated event may land
        // anywhere, but the sort must complete with a null start_date.
        assertEquals(listOf("Sooner", "Later"), sorted.map { it.title }.filter { it != "Undated" })
    }

    @Test
    fun idRangesKeepUserHolidayAndImportedEventsApart() {
        val day = LocalDate.of(2026, 5, 1)
        dao.insert(userEvent("Mine", day))
        dao.insert(userEvent("Mine too", day))
        dao.insert(EventEntity.getHolidayEventFrom(50001, "Holiday", day, day))
        dao.insert(EventEntity.getGoogleCalendarEventFrom(7, "Meeting", day.atTime(10, 0), false, true))
        dao.insert(EventEntity.getGoogleBirthdayEventFrom(8, "Ann", LocalDateTime.of(day, LocalTime.MIDNIGHT)))
        fun titles() = dao.getAllForPeriodSync(day, day).map { it.title }.toSet()
        assertEquals(setOf("Mine", "Mine too", "Holiday", "Meeting", "Ann"), titles())

        // Removes only the holiday; the two user events, the calendar event and the birthday must
        // remain.
        dao.deleteAllAdminEvents()
        assertEquals(setOf("Mine", "Mine too", "Meeting", "Ann"), titles())
        dao.deleteAllGoogleCalendarEvents()
        assertEquals(setOf("Mine", "Mine too", "Ann"), titles())
        dao.deleteAllGoogleBirthdayEvents()
        assertEquals(setOf("Mine", "Mine too"), titles())
        // At the end, getAllUserEvents returns exactly the two manual events.
        assertEquals(2, dao.getAllUserEvents().size)
    }

    @Test
    fun backupWithCommasQuotesAndLineBreaksRestores() {
        // A comma, double quotes and a line break in one title are the cases CSV must quote to
        // keep the row intact.
        val title = "Lunch, \"Big\" day\nsecond line"
        dao.insert(userEvent(title, LocalDate.of(2026, 6, 2)))
        // createNewFile provides an empty file for the backup to write into.
        val uri = Uri.fromFile(File(app.filesDir, "backup.csv").apply { createNewFile() })
        // Both tasks run inline through executeOnExecutor, and idling the main looper then
        // delivers their results. The error fields start non-null, so a callback that never ran
        // fails assertNull.
        val inline = Executor { it.run() }
        var backupError: String? = "not finished"
        BackupAsyncTask(uri, object : BackupAsyncTask.BackupCallback {
            override fun onBackupFinished(error: String?) { backupError = error }
        }, app).executeOnExecutor(inline)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(backupError)

        // Clearing first means any restored row can only come from the file.
        DBHelper.getInstance(app).db.clearAllTables()
        var restoreError: String? = "not finished"
        RestoreAsyncTask(uri, object : RestoreAsyncTask.RestoreCallback {
            override fun onRestoreFinished(error: String?) { restoreError = error }
        }, app).executeOnExecutor(inline)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(restoreError)

        val restored = dao.getAllUserEvents()
        // One row must come back with the exact multi-line title, its date and its 09:30 time.
        assertEquals(listOf(title), restored.map { it.title })
        assertEquals(LocalDate.of(2026, 6, 2), restored[0].start_date)
        assertEquals(LocalTime.of(9, 30), restored[0].event_time)
    }
}
