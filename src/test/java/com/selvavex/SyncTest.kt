/*
 * Runs the server sync workers against a local stub server, and checks the widget's list factory,
 * the widget refresh alarm and the digest screen. Each test instance starts its own stub server on
 * a free port. @Before points the sync base URL system property at that server and sets the
 * country to Germany; @After stops the server and restores both. Workers are built through
 * WorkManager's configured factory and run synchronously by run(), which needs WorkManager to
 * exist already, as created by the providers that Host.startProviders sets up.
 */
package com.selvavex

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.selvavex.Host.waitFor
import com.selvavex.activity.FullScreenDialogActivity
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.stubs.SyncServer
import com.selvavex.sync.AlarmSchedulerService
import com.selvavex.sync.UpdateAdPrefsWorker
import com.selvavex.sync.UpdateHolidaysWorker
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.FormatUtils
import com.selvavex.widget.CalendarWidget
import com.selvavex.widget.CalendarWidgetService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.nio.file.Paths
import java.util.Locale
import java.util.UUID

/** Issue 9: the server sync workers, the widget's list and the daily digest. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = DBHelper.getInstance(app).db.eventDAO()
    /**
     * Port 0 lets the OS pick a free port. JUnit makes a new instance per test, so each test gets
     * its own server.
     */
    private val server = SyncServer.start(0, Paths.get("stubs/data"))
    private val country = Constants.currentCountry

    @Before
    fun start() {
        Host.freshInstall()
        Host.startProviders()
        // The sync code reads its base URL from this property, so it reaches the stub server.
        System.setProperty("selvavex.sync.baseUrl", "http://127.0.0.1:${server.address.port}/api/")
        // The country decides which holiday list the worker asks for.
        Constants.currentCountry = Locale.GERMANY
    }

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty("selvavex.sync.baseUrl")
        // Set only by the fallback test, but cleared after every test, so it cannot leak into the
        // next one.
        System.clearProperty("selvavex.sync.backupUrl")
        Constants.currentCountry = country
    }

    @Test
    fun holidaysWorkerStoresTheCountrysHolidaysAndKeepsADeletedOneDeleted() {
        assertEquals(ListenableWorker.Result.success(), run(UpdateHolidaysWorker::class.java))
        val stored = dao.getAllAdminEvents()
        // Four holidays for Germany, ordered by event_id.
        assertEquals(listOf("Neujahr", "Tag der Arbeit", "Tag der Deutschen Einheit", "Weihnachten"),
            stored.sortedBy { it.event_id }.map { it.title })
        assertTrue(CustomizationHelper.getFetchAdminEventsStatus(app))

        // Marks one stored holiday deleted, as a user would, before syncing again.
        dao.update(stored.first { it.title == "Neujahr" }.apply { is_deleted = true })
        assertEquals(ListenableWorker.Result.success(), run(UpdateHolidaysWorker::class.java))
        val deleted = dao.getAllAdminEvents().filter { it.is_deleted }.map { it.title }
        assertEquals(listOf("Neujahr"), deleted)
        // The second sync adds no duplicates, and the deleted holiday stays deleted instead of
        // coming back.
        assertEquals(4, dao.getAllAdminEvents().size)
    }

    @Test
    fun adPrefsWorkerStoresTheAdSettings() {
        assertEquals(ListenableWorker.Result.success(), run(UpdateAdPrefsWorker::class.java))
        // Expected values are the ad settings the stub server serves.
        assertEquals("ca-app-pub-3940256099942544/6300978111", CustomizationHelper.getBannerAdId(app))
        assertEquals("ca-app-pub-3940256099942544/1033173712", CustomizationHelper.getInterstitialAdId(app))
        assertTrue(CustomizationHelper.isBannerEnabled(app) && CustomizationHelper.isInterstitialEnabled(app))
    }

    @Test
    fun bothWorkersFallBackToTheSecondServerWhenTheFirstIsDown() {
        // Starting and stopping a server at once yields a port that nothing listens on, so the
        // first URL fails to connect.
        val down = SyncServer.start(0, Paths.get("stubs/data")).run { stop(0); address.port }
        System.setProperty("selvavex.sync.baseUrl", "http://127.0.0.1:$down/api/")
        System.setProperty("selvavex.sync.backupUrl", "http://127.0.0.1:${server.address.port}/api/")
        assertEquals(ListenableWorker.Result.success(), run(UpdateHolidaysWorker::class.java))
        assertEquals(4, dao.getAllAdminEvents().size)
        assertEquals(ListenableWorker.Result.success(), run(UpdateAdPrefsWorker::class.java))
        assertEquals("ca-app-pub-3940256099942544/6300978111", CustomizationHelper.getBannerAdId(app))
    }

    @Test
    fun widgetListsTodaysEventsThenTheMonths() {
        val today = LocalDate.now()
        // Another day of this month: day 1, or day 2 when today is the 1st.
        val otherDay = today.withDayOfMonth(if (today.dayOfMonth == 1) 2 else 1)
        userEvent("Standup", today, 9)
        userEvent("Review", today, 15)
        userEvent("Haircut", otherDay, 12)
        userEvent("Next month", today.plusMonths(1).withDayOfMonth(2), 12)

        // create() runs the service's onCreate before the factory is asked for.
        val service = Robolectric.buildService(CalendarWidgetService::class.java).create().get()
        val factory = service.onGetViewFactory(Intent())!!
        // The factory loads its rows in onCreate, so count is read after it.
        factory.onCreate()
        val rows = (0 until factory.count).map { position ->
            val view = factory.getViewAt(position)!!.apply(app, FrameLayout(app))
            texts(view).joinToString(" ")
        }

        // Six rows: today's two events, a month-name header, then the month's three events. The
        // event in the next month is left out.
        assertEquals(rows.toString(), 6, rows.size)
        assertTrue(rows[0], rows[0].contains("Standup"))
        assertTrue(rows[1], rows[1].contains("Review"))
        // The header row's only text is the month name.
        assertEquals(FormatUtils.getMonthName(today.month), rows[2])
        listOf("Standup", "Review", "Haircut").forEach { title ->
            assertTrue(rows.toString(), rows.drop(3).any { it.contains(title) })
        }

        // The midnight refresh, first set before any widget exists, carries the bound widget's id.
        AlarmSchedulerService.startWidgetUpdateAlarm(app)
        // A widget is bound only after the alarm is set, so its id must be read from
        // AppWidgetManager when the alarm fires, not at scheduling time.
        val widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CalendarWidget::class.java, R.layout.widget_layout)
        val midnight = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The alarm's PendingIntent carries the bound widget's id in EXTRA_APPWIDGET_IDS.
        assertArrayEquals(intArrayOf(widget), shadowOf(midnight.operation).savedIntent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
    }

    @Test
    fun digestShowsTomorrowsEventUnderTomorrow() {
        userEvent("Pick up parcel", LocalDate.now().plusDays(1), 11)
        // The digest screen is built without an intent and loads its lists off the main thread.
        val digest = Robolectric.buildActivity(FullScreenDialogActivity::class.java).setup().get()
        val tomorrow = digest.findViewById<TextView>(R.id.tomorrow_title)
        waitFor { tomorrow.text.contains("Pick up parcel") }
        // The event shows only under tomorrow, not under today.
        assertFalse(digest.findViewById<TextView>(R.id.today_title).text.contains("Pick up parcel"))
    }

    /**
     * A user event lasting one day, at the given hour, with no alarm.
     */
    private fun userEvent(title: String, day: LocalDate, hour: Int) {
        dao.insert(EventEntity.getUserManualEventFrom(title, day, day, LocalTime.of(hour, 0), null, 0, null, null))
    }

    /** Builds the worker as WorkManager does and runs its doWork. */
    private fun run(type: Class<out Worker>): ListenableWorker.Result {
        // WorkManager already exists because the startup provider started in @Before initialised
        // it.
        val wm = WorkManagerImpl.getInstance(app)
        val executor = wm.workTaskExecutor
        // A random work id, empty input data, no tags and run attempt 0. The executors and
        // updaters are WorkManager's own.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            wm.configuration.executor, executor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, executor), WorkForegroundUpdater(wm.workDatabase, wm.processor, executor)
        )
        // Uses the configured factory, falling back to building the worker by reflection from its
        // class name.
        val worker = wm.configuration.workerFactory.createWorkerWithDefaultFallback(app, type.name, params) as Worker
        // Runs main-thread work the worker posted, so assertions see its effects.
        return worker.doWork().also { ShadowLooper.idleMainLooper() }
    }

    /**
     * Collects the texts of all TextViews under the view, depth-first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

}
