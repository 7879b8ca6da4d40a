/*
 * Drives MainActivity and EventsActivity through their real views and dialogs under Robolectric.
 * It covers creating, editing, deleting and sending events, the events screen with its month
 * filter, dialogs that must still save after a saved-state recreation, and shared links and text
 * becoming notes. Before each test, the first launch, version code, notification prompt and
 * overlay prompt are recorded as done, and exact alarms are allowed. The helpers click menu items
 * or row buttons, idle the main looper and press dialog positive buttons. Saving happens on
 * background threads that post back, so results are checked with waitFor, polling the database
 * through rows or the visible list through shownTitles until they match or 15 s pass.
 */
package com.selvavex

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.timepicker.MaterialTimePicker
import com.selvavex.activity.EventsActivity
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.datastore.AppStore
import com.selvavex.dialog.ConfirmEditEventDialog
import com.selvavex.dialog.CreateEventDialog
import com.selvavex.dialog.DeleteEventDialog
import com.selvavex.dialog.MonthPickerDialog
import com.selvavex.dialog.SendEventDialog
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import java.net.InetSocketAddress
import java.time.Duration

/** Jobs 4-9: create, edit, delete and send events; the edit-events screen; shared text as a note. */
@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val today = LocalDate.now()

    @Before
    fun afterFirstLaunch() {
        Host.freshInstall()
        Host.startProviders()
        // These AppStore updates run inside runBlocking, so they are finished before any test
        // builds an activity.
        runBlocking {
            AppStore(app).run {
                updateIsFirstLaunch(); updateVersionCode("1")
                setIsNotificationDisplayed(true); setIsOverAppsPermissionDisplayed(true)
            }
        }
        // Exact alarms are allowed on the AlarmManager shadow for the whole test.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    @Test
    fun createdEventIsStoredWithItsRecurrencesAndListedForItsDay() {
        val main = startMain()
        create(main, "Dentist", MONTHLY)
        val series = rows("Dentist").sortedBy { it.start_date }
        // A monthly event is stored as 36 rows one month apart starting today (today, today plus 1
        // month, up to today plus 35 months). All of them share a single non-null repeat_event_id.
        assertEquals((0 until 36).map { today.plusMonths(it.toLong()) }, series.map { it.start_date })
        assertEquals(1, series.map { it.repeat_event_id }.distinct().filterNotNull().size)
        tapDay(main, today)
        // After tapDay selects today, the list must show exactly this one event.
        waitFor("listed") { shownTitles(main) == listOf("Dentist") }
    }

    @Test
    fun editOneOccurrenceLeavesOthersEditAllChangesAll() {
        val main = startMain()
        create(main, "Yoga", MONTHLY)
        create(main, "Swim", MONTHLY)
        tapDay(main, today)
        edit(main, "Yoga", all = false, newTitle = "Yoga late")
        // Editing only today's Yoga renames that single row; the other 35 keep the old title.
        waitFor("one edited") { rows("Yoga late").size == 1 && rows("Yoga").size == 35 }
        assertEquals(today, rows("Yoga late")[0].start_date)
        // EIGHT_PM is the time that edit sets in the time picker.
        assertEquals(EIGHT_PM, rows("Yoga late")[0].event_time)
        waitFor("list refreshed") { shownTitles(main).sorted() == listOf("Swim", "Yoga late") }

        edit(main, "Swim", all = true, newTitle = "Swim pool")
        // With all = true, every one of the 36 rows is renamed, none keeps the old title, and the
        // earliest still falls today.
        waitFor("all edited") { rows("Swim pool").size == 36 && rows("Swim").isEmpty() }
        assertEquals(today, rows("Swim pool").minOf { it.start_date!! })
        assertEquals(listOf(EIGHT_PM), rows("Swim pool").map { it.event_time }.distinct())
    }

    @Test
    fun deleteOneAndDeleteAll() {
        val main = startMain()
        create(main, "Gym", MONTHLY)
        create(main, "Choir", MONTHLY)
        tapDay(main, today)
        delete(main, "Gym", all = false)
        waitFor("one deleted") { rows("Gym").size == 35 && shownTitles(main) == listOf("Choir") }
        // Deleting one occurrence removes today's row: 35 remain and none is dated today.
        assertTrue(rows("Gym").none { it.start_date == today })
        delete(main, "Choir", all = true)
        waitFor("all deleted") { rows("Choir").isEmpty() }
        // Deleting all of Choir must leave Gym's remaining 35 rows untouched.
        assertEquals(35, rows("Gym").size)
    }

    @Test
    fun sendButtonSharesTheEventTitle() {
        val main = startMain()
        // Spinner position 0 stores a single row, as create waits for.
        create(main, "Picnic", 0)
        tapDay(main, today)
        waitFor("Picnic row") { "Picnic" in shownTitles(main) }
        row(main, "Picnic").findViewById<View>(R.id.btnSend).performClick()
        idle()
        positive(main, SendEventDialog::class.java.name)
        // Started activities are drained until the chooser turns up, because other activities may
        // have been started before it. first throws if none is a chooser.
        val chooser = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text must begin with the event title.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Picnic"))
    }

    @Test
    fun editEventsScreenListsAllEventsOrThePickedMonth() {
        val dao = DBHelper.getInstance(app).db.eventDAO()
        dao.insert(EventEntity.getUserManualEventFrom("Now", today, today, LocalTime.NOON, null, 0, null, null))
        val later = today.plusMonths(2)
        dao.insert(EventEntity.getUserManualEventFrom("Later", later, later, LocalTime.NOON, null, 0, null, null))
        val screen = Robolectric.buildActivity(EventsActivity::class.java).setup().get()
        // Rows on this screen read "date: title", so only the part after the last ": " is
        // compared.
        val titles = { shownTitles(screen).map { it.substringAfterLast(": ") } } // rows read "date: title"
        waitFor("all listed") { titles().sorted() == listOf("Later", "Now") }

        shadowOf(screen).clickMenuItem(R.id.actionSearch)
        idle()
        // Confirming the picker at its initial month filters the list to this month, which leaves
        // Later, two months ahead, out.
        positive(screen, MonthPickerDialog::class.java.name) // the picker opens on this month
        waitFor("month listed") { titles() == listOf("Now") }
    }

    @Test
    fun createAndEditDialogsStillSaveOnceTheProcessIsRecreated() {
        // reopened clicks Add and then rebuilds MainActivity from the saved Bundle. The restored
        // create dialog must still save.
        val main = reopened(Robolectric.buildActivity(MainActivity::class.java).setup()) { shadowOf(it).clickMenuItem(R.id.actionAdd) }
        fragment(main, CreateEventDialog::class.java.name).requireView().run {
            findViewById<EditText>(R.id.etEventName).setText("Lunch")
            findViewById<View>(R.id.btnOK).performClick()
        }
        waitFor("Lunch stored") { rows("Lunch").size == 1 }

        val screen = Robolectric.buildActivity(EventsActivity::class.java).setup()
        waitFor("Lunch row") { rowViews(screen.get()).isNotEmpty() }
        // A row view taken before the adapter is told its data changed, so it is awaiting
        // rebinding when clicked.
        val stale = rowViews(screen.get())[0]
        // A tap on a row that awaits rebinding is ignored.
        screen.get().findViewById<RecyclerView>(R.id.listEvents).adapter!!.notifyDataSetChanged()
        stale.findViewById<View>(R.id.btnDelete).performClick()
        idle()
        // The click on that stale row must not open a delete dialog.
        assertNull(screen.get().supportFragmentManager.findFragmentByTag(DeleteEventDialog::class.java.name))

        // Here the recreation happens after the confirm step, so the edit dialog restored from
        // saved state must still write the change.
        val edit = reopened(screen) {
            rowViews(it)[0].findViewById<View>(R.id.btnEdit).performClick()
            idle()
            positive(it, ConfirmEditEventDialog::class.java.name)
        }
        fragment(edit, CreateEventDialog::class.java.name).requireView().run { // the edit dialog's tag
            findViewById<EditText>(R.id.etEventName).setText("Late lunch")
            findViewById<View>(R.id.btnOK).performClick()
        }
        waitFor("Lunch edited") { rows("Late lunch").size == 1 && rows("Lunch").isEmpty() }
    }

    /** Runs [open], then builds the screen anew from its saved state, as after the process was killed. */
    private fun <A : AppCompatActivity> reopened(controller: ActivityController<A>, open: (A) -> Unit): A {
        open(controller.get())
        idle()
        val state = Bundle()
        // pause, stop and saveInstanceState run in the order the system uses before the process
        // goes away. The new controller gets the same intent and the Bundle through setup(state).
        controller.pause().stop().saveInstanceState(state)
        return Robolectric.buildActivity(controller.get().javaClass, controller.get().intent).setup(state).get().also { idle() }
    }

    @Test
    fun sharedLinkAndTextBecomeTodaysNotes() {
        // Port 0 lets the OS pick a free port, read back from server.address. The page title
        // contains &amp;, which must end up as a plain & in the stored note.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/page") { ex ->
            val body = "<html><head><title>Fish &amp; Chips</title></head><body>x</body></html>".toByteArray()
            ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // A shared URL is fetched, and its page title becomes a note dated today.
            startMain(share("http://127.0.0.1:${server.address.port}/page"))
            waitFor("link note") { rows("Fish & Chips").map { it.start_date } == listOf(today) }
        } finally {
            // The server is stopped even if the wait times out.
            server.stop(0)
        }
        // Plain text with no link becomes a note with that text as its title.
        startMain(share("Buy milk"))
        waitFor("text note") { rows("Buy milk").map { it.start_date } == listOf(today) }
    }

    private fun share(text: String) = Intent(app, MainActivity::class.java)
        .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    /**
     * Each call builds a new MainActivity, from a share intent if one is given, and idles the
     * looper once.
     */
    private fun startMain(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    /** Menu Add, title, repeat position, OK; waits for the rows. */
    private fun create(main: MainActivity, title: String, repeat: Int) {
        shadowOf(main).clickMenuItem(R.id.actionAdd)
        idle()
        val view = fragment(main, CreateEventDialog::class.java.name).requireView()
        view.findViewById<EditText>(R.id.etEventName).setText(title)
        // repeat is a spinner position. The wait below expects 36 rows for MONTHLY and one row
        // otherwise.
        view.findViewById<AppCompatSpinner>(R.id.spAlarmPeriods).setSelection(repeat)
        view.findViewById<View>(R.id.btnOK).performClick()
        waitFor("$title stored") { rows(title).size == if (repeat == MONTHLY) 36 else 1 }
    }

    /** Row's Edit, the confirm dialog (with "all occurrences" or not), new title, 20:00 in the time picker, OK. */
    private fun edit(main: MainActivity, title: String, all: Boolean, newTitle: String) {
        waitFor("$title row") { title in shownTitles(main) }
        row(main, title).findViewById<View>(R.id.btnEdit).performClick()
        idle()
        // The checkbox decides whether the edit covers every occurrence, so it is set before the
        // positive button is pressed.
        dialog(main, ConfirmEditEventDialog::class.java.name).findViewById<CheckBox>(R.id.cbRecurringAsWell)!!.isChecked = all
        positive(main, ConfirmEditEventDialog::class.java.name)
        val view = fragment(main, CreateEventDialog::class.java.name).requireView() // the edit dialog's tag
        // Typing waits until the start-date field is enabled, which the test treats as the series
        // having loaded.
        waitFor("series loaded") { view.findViewById<View>(R.id.tvStartDate).isEnabled }
        view.findViewById<EditText>(R.id.etEventName).setText(newTitle)
        view.findViewById<View>(R.id.tvTime).performClick()
        idle()
        // The time picker is found by the tag it is shown under, and its hour and minute are set
        // before OK.
        val picker = main.supportFragmentManager.findFragmentByTag("MaterialTimePickerTAG") as MaterialTimePicker
        picker.hour = EIGHT_PM.hour
        picker.minute = EIGHT_PM.minute
        picker.requireView().findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        idle()
        view.findViewById<View>(R.id.btnOK).performClick()
    }

    private fun delete(main: MainActivity, title: String, all: Boolean) {
        waitFor("$title row") { title in shownTitles(main) }
        row(main, title).findViewById<View>(R.id.btnDelete).performClick()
        idle()
        // The checkbox decides whether the delete covers every occurrence; it is set before
        // confirming.
        dialog(main, DeleteEventDialog::class.java.name).findViewById<CheckBox>(R.id.cbRecurringAsWell)!!.isChecked = all
        positive(main, DeleteEventDialog::class.java.name)
    }

    private fun fragment(a: Activity, tag: String) =
        (a as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment

    /**
     * The dialog fragment's dialog is cast to AlertDialog to reach its positive button.
     */
    private fun dialog(a: Activity, tag: String) = fragment(a, tag).dialog as AlertDialog

    private fun positive(a: Activity, tag: String) {
        dialog(a, tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Taps this month's cell of the date in the calendar grid. */
    private fun tapDay(main: MainActivity, date: LocalDate) {
        // Cells from neighbouring months can show the same day number; alpha 1 picks this month's
        // cell. The click goes to the text view itself or its nearest ancestor that has a click
        // listener.
        views(main.findViewById(R.id.calendarView)).first {
            it.id == R.id.calendarDayText && (it as TextView).text == date.dayOfMonth.toString() && it.alpha == 1f
        }.let { text -> generateSequence(text) { it.parent as? View }.first { it.hasOnClickListeners() } }.performClick()
        idle()
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.listEvents).apply {
        // Measures at 1000 px wide and lays out at 1000 by 5000 so the RecyclerView creates row
        // views without a window. A height spec of 0 is UNSPECIFIED.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        layout(0, 0, 1000, 5000)
    }

    /**
     * Only children containing an eventTitle view count as rows; any other views in the list are
     * skipped.
     */
    private fun rowViews(a: Activity) = list(a).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
        .filter { it.findViewById<TextView>(R.id.eventTitle) != null }

    private fun shownTitles(a: Activity) = rowViews(a).map { it.findViewById<TextView>(R.id.eventTitle).text.toString() }

    private fun row(a: Activity, title: String) =
        rowViews(a).first { it.findViewById<TextView>(R.id.eventTitle).text.toString() == title }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun rows(title: String) = DBHelper.getInstance(app).db.eventDAO()
        .getAllForPeriodSync(LocalDate.of(1900, 1, 1), LocalDate.of(2999, 12, 31)).filter { it.title == title }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Background threads write the DB and post back to the main looper: run both until [done]. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Polls every 20 ms of real time and advances the main looper 20 ms each round so posted
        // results run. After 15 s it fails with the label.
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting: $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private companion object {
        const val MONTHLY = 5 // alarm_repeat_arrays: "Every month", 36 occurrences
        val EIGHT_PM: LocalTime = LocalTime.of(20, 0)
    }
}
