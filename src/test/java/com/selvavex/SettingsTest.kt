/*
 * Checks the settings screen end to end: the week-start choice reaching a live MainActivity, CSV
 * backup then restore through the document picker, and the import switch adding and removing
 * provider events. Each test starts from an emptied DataStore and database with the manifest's
 * providers created. System pickers are answered through the activity shadow's recorded result
 * requests. The import services are run by calling their onHandleIntent on the test thread, so
 * results can be read as soon as the call returns. snapshot() and shortName() turn stored rows and
 * day names into values that can be compared directly.
 */
package com.selvavex

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.CalendarView
import com.selvavex.Host.waitFor
import com.selvavex.activity.SettingsActivity
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.datastore.AppStore
import com.selvavex.dialog.PickSettingsDialog
import com.selvavex.stubs.CalendarProviderStub
import com.selvavex.util.Constants
import com.selvavex.util.FormatUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.TextStyle
import java.io.File

/** Issue 7: the settings screen's week start, backup and restore, calendar and birthday import. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks DBHelper for the DAO instead of holding one across
     * clearAllTables.
     */
    private val dao get() = DBHelper.getInstance(app).db.eventDAO()

    @Before
    fun start() {
        Host.freshInstall()
        Host.startProviders()
    }

    @Test
    fun weekStartChosenInSettingsReachesMainCalendar() {
        runBlocking { AppStore(app).updateIsFirstLaunch() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Before any choice, the first weekday title shows Monday.
        assertEquals(shortName(DayOfWeek.MONDAY), main.findViewById<TextView>(R.id.day1Title).text.toString())

        settings.findViewById<View>(R.id.btnWeekStart).performClick()
        ShadowLooper.idleMainLooper()
        // The dialog is found by the tag SettingsActivity gives it when showing it.
        val picker = settings.supportFragmentManager.findFragmentByTag("SettingsActivity.weekStart") as PickSettingsDialog
        val dialog = picker.dialog as AlertDialog
        val list = dialog.findViewById<RecyclerView>(R.id.list)!!
        // Laying the list out creates its view holders, so findViewHolderForAdapterPosition can
        // return a row.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // second row: Sunday
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        // The MainActivity built before the change is still alive, so this checks that the setting
        // reaches an existing screen without rebuilding it.
        assertEquals(shortName(DayOfWeek.SUNDAY), main.findViewById<TextView>(R.id.day1Title).text.toString())
        val grid = main.findViewById<CalendarView>(R.id.calendarView).findFirstVisibleMonth()!!
        // The first day of the first week of the first visible month falls on Sunday.
        assertEquals(DayOfWeek.SUNDAY, grid.weekDays[0][0].date.dayOfWeek)
    }

    @Test
    fun backupThenRestoreIntoEmptiedDatabaseGivesBackTheEvents() {
        val day = LocalDate.now().plusDays(3)
        // The title holds a comma and double quotes, which the backup's CSV format has to quote
        // and read back unchanged.
        dao.insert(EventEntity.getUserManualEventFrom("Dentist, \"Dr. Who\"", day, day, LocalTime.of(9, 30), LocalTime.of(9, 0), 0, null, null))
        dao.insert(EventEntity.getUserManualEventFrom("Gym", day.plusDays(1), day.plusDays(2), LocalTime.of(18, 0), null, 0, null, null))
        val before = snapshot()
        // The backup file sits in the cache dir and is handed to the activity as a file URI, as
        // the document picker would.
        val uri = Uri.fromFile(File(app.cacheDir, "events_backup.csv"))

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        pickDocument(settings, R.id.btnBackup, uri)
        // Waits until the latest toast is the backup-done text. On timeout the failure message
        // shows whatever toast was seen last.
        waitFor({ ShadowToast.getTextOfLatestToast() }) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.backup_done) }

        // Emptying the tables makes the restore the only source of the events compared below.
        DBHelper.getInstance(app).db.clearAllTables()
        assertEquals(0, dao.getAllUserEvents().size)
        pickDocument(settings, R.id.btnRestore, uri)
        waitFor({ ShadowToast.getTextOfLatestToast() }) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.restore_done) }

        // Equal snapshots mean ids, titles, dates, times and alarm fields all came back.
        assertEquals(before, snapshot())
    }

    @Test
    fun importSwitchAddsProviderEventsAndBirthdaysInTheirRangesAndRemovesThem() {
        // The stub provider answers the calendar authority, so the import reads the rows inserted
        // here.
        Robolectric.setupContentProvider(CalendarProviderStub::class.java, CalendarContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        val resolver = app.contentResolver
        // Three calendars with different owner accounts: an ordinary one, a contacts-birthday one
        // and a holiday one.
        listOf(1L to "me@example.com", 2L to "addressbook#contacts@group.v.calendar.google.com",
            3L to "en.usa#holiday@group.v.calendar.google.com").forEach { (id, owner) ->
            resolver.insert(CalendarContract.Calendars.CONTENT_URI, ContentValues().apply {
                put(CalendarContract.Calendars._ID, id); put(CalendarContract.Calendars.OWNER_ACCOUNT, owner)
            })
        }
        val tomorrow = LocalDate.now().plusDays(1)
        // A timed event at 10:00 local time on tomorrow's date, one hour long.
        val tenAm = tomorrow.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // All-day events are given at UTC midnight, as the calendar provider stores them, so they
        // map to tomorrow in any zone.
        val utcMidnight = tomorrow.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        providerEvent(11, 1, "Team meeting", tenAm, tenAm + 3_600_000, allDay = 0, rrule = null)
        providerEvent(12, 2, "Anna's birthday", utcMidnight, utcMidnight + 86_400_000, allDay = 1, rrule = "FREQ=YEARLY")
        providerEvent(13, 3, "Bank holiday", utcMidnight, utcMidnight + 86_400_000, allDay = 1, rrule = null)
        // A user-created event, which both toggles must leave in place.
        dao.insert(EventEntity.getUserManualEventFrom("Own note", tomorrow, tomorrow, LocalTime.of(8, 0), null, 0, null, null))

        toggleImportSwitch(on = true)
        // Maps the title to event_id for everything stored on tomorrow; evaluated anew on each
        // call.
        val stored = { dao.getAllForPeriodSync(tomorrow, tomorrow).associate { it.title to it.event_id!! } }
        // The holiday-calendar event is not imported; the timed event and the birthday are.
        assertEquals(setOf("Own note", "Team meeting", "Anna's birthday"), stored().keys)
        // Imported calendar events get ids between 60000 and 69999 and birthdays between 70000 and
        // 79999, so the two sources stay apart from each other and from user ids.
        assertTrue(stored().toString(), stored().getValue("Team meeting") in 60000L..69999L)
        assertTrue(stored().toString(), stored().getValue("Anna's birthday") in 70000L..79999L)

        toggleImportSwitch(on = false)
        // Switching off removes both imported events and keeps the user's own.
        assertEquals(setOf("Own note"), stored().keys)
    }

    /** Flips the settings screen's import switch and runs the import services it starts. */
    private fun toggleImportSwitch(on: Boolean) {
        // A fresh settings screen is built for each toggle, so its switch state is read from
        // storage each time.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val switch = settings.findViewById<SwitchCompat>(R.id.switchGoogleAndBirthdayEvents)
        waitFor { switch.isChecked != on } // the screen first reads whether imported events are stored
        // Clears earlier started services, so only those started by this click are counted.
        shadowOf(app).clearStartedServices()
        switch.performClick()
        // Drains the shadow's queue of started services until it returns null.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        val imports = started.filter { it.component!!.className.endsWith("ImportService") }
        assertEquals(2, imports.size)
        // onHandleIntent is protected, so it is reached by reflection on a service built from the
        // recorded intent.
        imports.forEach { intent ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<android.app.Service>
            // Handled on this thread, as the service's worker thread would, and read as soon as it returns.
            type.getDeclaredMethod("onHandleIntent", Intent::class.java).apply { isAccessible = true }
                .invoke(Robolectric.buildService(type, intent).get(), intent)
        }
    }

    /**
     * Inserts one event row into the stub calendar provider with the given calendar id, times,
     * all-day flag and recurrence rule.
     */
    private fun providerEvent(id: Long, calendar: Long, title: String, start: Long, end: Long, allDay: Int, rrule: String?) {
        app.contentResolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events._ID, id); put(CalendarContract.Events.CALENDAR_ID, calendar)
            put(CalendarContract.Events.TITLE, title); put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, end); put(CalendarContract.Events.ALL_DAY, allDay)
            // No alarm. A null rrule is stored as null, meaning a single event.
            put(CalendarContract.Events.HAS_ALARM, 0); put(CalendarContract.Events.RRULE, rrule)
        })
    }

    /** Taps the button and answers the system document picker it opens with the given file. */
    private fun pickDocument(activity: Activity, button: Int, uri: Uri) {
        // Tapping opens the document picker, which is only recorded; the result is then delivered
        // back as if a file had been chosen.
        activity.findViewById<View>(button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The chosen file's URI goes back in the result intent's data with RESULT_OK, which
        // reaches the activity's result handling.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Sorted by event_id, so the comparison doesn't depend on query order.
     */
    private fun snapshot() = dao.getAllUserEvents().map {
        listOf(it.event_id, it.title, it.start_date, it.end_date, it.event_time, it.alarm_time, it.alarm_repeat_position)
    }.sortedBy { it[0] as Long }

    /**
     * Formatted with the app's country and first-letter capitalisation, the same way as the
     * weekday titles compared against it.
     */
    private fun shortName(day: DayOfWeek) =
        FormatUtils.firstLetterUpperCase(day.getDisplayName(TextStyle.SHORT, Constants.currentCountry))

}
