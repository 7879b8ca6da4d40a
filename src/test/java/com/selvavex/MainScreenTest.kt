/*
 * Drives the main calendar screen and the first-launch screens under Robolectric, each test
 * starting from an emptied DataStore and database with the manifest's content providers created.
 * Activities are built with setup(), then the main looper is run, and waitFor polls wherever
 * results arrive off the main thread. The first test follows the intents each screen records as
 * started. The other two first call updateIsFirstLaunch and then read the calendar's views.
 * Recursive view-tree helpers find day cells by their shown number and collect texts.
 */
package com.selvavex

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvavex.Host.waitFor
import com.selvavex.activity.GetStartActivity
import com.selvavex.activity.PermissionActivity
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.datastore.AppStore
import com.selvavex.datastore.dataStore
import kotlinx.coroutines.flow.first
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
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.format.TextStyle
import java.util.Locale

/** Job 1 (start) and jobs 2-3 (month calendar, day list). */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Robolectric makes a new application for every test, so this is read once per test instance.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Without this reset, a first-launch flag or an event stored by an earlier test would carry
     * into the next one.
     */
    @Before
    fun startHost() {
        Host.freshInstall()
        Host.startProviders()
    }

    @Test
    fun firstLaunchGoesThroughWelcomeAndPermissionsToMain() {
        // setup() takes the activity through create, start and resume. On a fresh install
        // MainActivity finishes at once instead of staying.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        // Ending the first launch stores the consent date that the monthly consent question counts from.
        waitFor { runBlocking { app.dataStore.data.first()[AppStore.CONSENT_LAUNCH_DATE] } != null }
        // nextStartedActivity takes the next recorded intent off the shadow's queue. The intent is
        // only recorded, so each following screen is built by hand from it.
        val welcome = shadowOf(main).nextStartedActivity
        assertEquals(GetStartActivity::class.java.name, welcome.component!!.className)

        val getStart = Robolectric.buildActivity(GetStartActivity::class.java, welcome).setup().get()
        getStart.findViewById<View>(R.id.get_start).performClick()
        val permissions = shadowOf(getStart).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, permissions.component!!.className)

        val permission = Robolectric.buildActivity(PermissionActivity::class.java, permissions).setup().get()
        permission.findViewById<View>(R.id.finishButton).performClick()
        // While the consent switch is off, the finish button starts nothing.
        assertEquals("consent is asked first", null, shadowOf(permission).nextStartedActivity)
        permission.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.consent_switch).isChecked = true
        // Runs main-looper work queued by the switch change before the second tap.
        ShadowLooper.idleMainLooper()
        permission.findViewById<View>(R.id.finishButton).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(permission).nextStartedActivity.component!!.className)
    }

    @Test
    fun monthShowsEventDotAndTappedDayListsItsEvents() {
        // Marks the first launch as done, so MainActivity does not finish the way it does in the
        // first test.
        runBlocking { AppStore(app).updateIsFirstLaunch() }
        val today = LocalDate.now()
        // Day 15, or 16 when today is the 15th, so the event is never on today. Both exist in
        // every month. Example: on the 15th the event goes on the 16th.
        val day = today.withDayOfMonth(if (today.dayOfMonth == 15) 16 else 15)
        DBHelper.getInstance(app).db.eventDAO().insert(
            EventEntity.getUserManualEventFrom("Dentist", day, day, LocalTime.of(9, 30), null, 0, null, null)
        )
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        // Lowercased on both sides, so the locale's capitalisation of the month name doesn't
        // matter.
        val title = main.findViewById<TextView>(R.id.tvMonth).text.toString().lowercase()
        assertTrue(title, title.contains(today.month.getDisplayName(TextStyle.FULL, Locale.getDefault()).lowercase()))
        assertTrue(title, title.contains(today.year.toString()))

        // Kept as a lambda, so each poll looks the cell up again in the current view tree.
        val cell = { dayCell(main.findViewById(R.id.calendarView), day.dayOfMonth) }
        waitFor { cell().findViewById<View>(R.id.calendarDayEventDot).visibility == View.VISIBLE } // loaded off the main thread
        // A neighbouring day with no event: 14 when the event is on 15, otherwise 13 when it is on
        // 16.
        val other = dayCell(main.findViewById(R.id.calendarView), if (day.dayOfMonth == 15) 14 else 13)
        assertEquals(View.GONE, other.findViewById<View>(R.id.calendarDayEventDot).visibility)

        cell().performClick()
        val list = main.findViewById<RecyclerView>(R.id.listEvents)
        waitFor { list.adapter!!.itemCount == 1 }
        // Without a measure and layout pass the RecyclerView has no child views, so texts() would
        // find nothing.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertTrue(texts(list).any { it.contains("Dentist") })
    }

    @Test
    fun arrowsAndMonthPickerChangeTheMonthAndWeekNumbersShow() {
        runBlocking { AppStore(app).updateIsFirstLaunch() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val title = main.findViewById<TextView>(R.id.tvMonth)
        fun shows(month: org.threeten.bp.YearMonth) = title.text.toString().lowercase().let {
            it.contains(month.month.getDisplayName(TextStyle.FULL, Locale.getDefault()).lowercase()) &&
                it.contains(month.year.toString())
        }
        val now = org.threeten.bp.YearMonth.now()
        main.findViewById<View>(R.id.btnNext).performClick()
        // Runs the main looper in twenty 100 ms steps, two seconds in all, so delayed posts from
        // the month change run before the title is read.
        repeat(20) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
        assertTrue(title.text.toString(), shows(now.plusMonths(1)))

        val toolbar = main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // Calls the menu handler directly with the toolbar's item instead of tapping the toolbar.
        main.onOptionsItemSelected(toolbar.menu.findItem(R.id.actionSearch))
        ShadowLooper.idleMainLooper()
        // The picker is looked up by a tag equal to its class name.
        val picker = main.supportFragmentManager.findFragmentByTag(com.selvavex.dialog.MonthPickerDialog::class.java.name)
            as androidx.fragment.app.DialogFragment
        // Only the year is changed, so after confirming, the title is expected to show the current
        // month of next year, not the month the arrow moved to.
        picker.dialog!!.findViewById<android.widget.NumberPicker>(R.id.npYear).value = now.year + 1
        (picker.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(title.text.toString(), shows(now.plusYears(1)))

        main.onOptionsItemSelected(toolbar.menu.findItem(R.id.actionShowWeekNumber))
        ShadowLooper.idleMainLooper()
        // Week numbers count as shown if any week-text view in the calendar is visible.
        assertTrue(views(main.findViewById(R.id.calendarView)).any { it.id == R.id.calendarWeekText && it.visibility == View.VISIBLE })
    }


    /** The cell of this month's day number on the visible page of the calendar. */
    private fun dayCell(calendar: View, dayOfMonth: Int): View =
        views(calendar).first {
            // An alpha of 1 leaves out the dimmed day numbers of neighbouring months that share
            // the page. From the matched text, the walk goes up its parents to the first view with
            // a click listener, which is the tappable cell.
            it.id == R.id.calendarDayText && (it as TextView).text == dayOfMonth.toString() && it.alpha == 1f
        }.let { text -> generateSequence(text) { it.parent as? View }.first { it.hasOnClickListeners() } }

    /**
     * Depth-first list of the root and all its descendants, root first.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }
}
