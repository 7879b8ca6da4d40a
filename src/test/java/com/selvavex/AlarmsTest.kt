/*
 * Exercises alarms and reminders end to end. Events are inserted through the DAO, and a scheduling
 * worker is run synchronously by runWorker. The next AlarmManager entry is read from the shadow
 * and its trigger time is compared with millis, which converts a local date and time in the system
 * zone to epoch milliseconds, so expectations follow whatever zone the JVM uses. Alarms are then
 * fired, or their saved intents started by hand, to reach the ringing service, the alarm screen or
 * the reminder notification. The sticky notification is checked separately by starting its service
 * and reading its last foreground notification.
 */
package com.selvavex

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.selvavex.activity.AlarmActivity
import com.selvavex.database.DBHelper
import com.selvavex.database.EventEntity
import com.selvavex.sync.Schedule2DaysRemindAlarmsWorker
import com.selvavex.sync.Schedule30DaysRemindAlarmsWorker
import com.selvavex.sync.Schedule7DaysRemindAlarmsWorker
import com.selvavex.sync.ScheduleAlarmsWorker
import com.selvavex.util.StickDailyEventStatusService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.threeten.bp.ZoneId
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/** Alarms, reminders and the sticky daily notification (issue 8). */
@RunWith(RobolectricTestRunner::class)
class AlarmsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Declared as a getter, so every use goes through DBHelper.getInstance instead of keeping one
     * DAO from construction time.
     */
    private val dao get() = DBHelper.getInstance(app).db.eventDAO()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before
    fun emptyDb() = Host.freshInstall()

    /**
     * Builds a one-day user event whose start and end dates are both day and whose two times are
     * both time. The remaining arguments are the same 0 and nulls in every use here.
     */
    private fun event(title: String, day: LocalDate, time: LocalTime) =
        EventEntity.getUserManualEventFrom(title, day, day, time, time, 0, null, null)

    /** Runs a worker as WorkManager would, on this thread. */
    private fun runWorker(type: Class<out Worker>) {
        // The executor runs each task immediately on the calling thread, so doWork and anything it
        // hands to the task executor finish before runWorker returns.
        val direct = Executor { it.run() }
        // Uses a random id, empty input data and no tags. The progress and foreground updaters
        // throw, so a worker that tried to report either would fail the test instead of waiting.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, direct,
            WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") }
        )
        // The worker is built by reflection through its (Context, WorkerParameters) constructor
        // and doWork is called directly. Its Result is not checked; the tests look at its effect
        // on the AlarmManager shadow instead.
        type.getConstructor(Context::class.java, WorkerParameters::class.java).newInstance(app, params).doWork()
    }

    /**
     * Example: tomorrow at 08:30 in the default zone becomes that instant's epoch milliseconds,
     * which the scheduled alarm's triggerAtMs must equal.
     */
    private fun millis(day: LocalDate, time: LocalTime) = day.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun alarmRingsAtItsTimeAndASwipeStopsIt() {
        Host.startProviders()
        // Tomorrow keeps the 08:30 alarm in the future whatever the current time.
        val day = LocalDate.now().plusDays(1)
        dao.insert(event("Dentist", day, LocalTime.of(8, 30)))
        runWorker(ScheduleAlarmsWorker::class.java)
        // The next scheduled alarm is the one to check. The !! fails the test if the worker
        // scheduled nothing.
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(millis(day, LocalTime.of(8, 30)), alarm.triggerAtMs)

        // It fires: the ringing service opens the alarm screen with the title.
        val ring = shadowOf(alarm.operation).savedIntent
        // The service class comes from the saved intent's component, so this file never names it.
        // The cast is unchecked because Class.forName gives Class<*>.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(ring.component!!.className) as Class<Service>
        // create followed by startCommand delivers the alarm intent the way the system would. The
        // service must then start an activity carrying the title in extraEventTitle.
        val service = Robolectric.buildService(type, ring).create().startCommand(0, 1).get()
        ShadowLooper.idleMainLooper()
        val screen = shadowOf(app).nextStartedActivity
        assertEquals("Dentist", screen.getStringExtra("extraEventTitle"))

        // Swipe right across the button: the service stops and the schedulers are enqueued again.
        // Over a locked screen, as an alarm rings (Robolectric's unlocked keyguard rejects a null callback).
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // The activity is built from the very intent the service started, so it sees the same
        // extras.
        val activity = Robolectric.buildActivity(AlarmActivity::class.java, screen).setup().visible().get()
        val swipe = activity.findViewById<android.view.View>(R.id.btnDismissSwipe)
        val now = SystemClock.uptimeMillis()
        // Only an ACTION_UP at 90% of the view's width is dispatched. The loop then allows up to
        // 300 rounds of 100 ms main-looper time plus a 10 ms real sleep, ending as soon as the
        // service stops itself.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, swipe.width * 0.9f, 1f, 0))
        for (i in 0 until 300) {
            if (shadowOf(service).isStoppedBySelf) break
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(activity.isFinishing)
        // After the dismiss, work tagged with ScheduleAlarmsWorker's class name must be queued
        // again.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(ScheduleAlarmsWorker::class.java.name).get()
        assertTrue(work.isNotEmpty())
    }

    @Test
    fun stopWithNothingRingingEndsTheServiceAndNoEarlierTimeoutCutsALaterAlarmShort() {
        Host.startProviders()
        // The service is addressed only by class name and action strings, since it is not imported
        // here.
        val service = "com.selvavex.util.AudioAlarmService"
        fun ring(title: String) = Intent().setClassName(app, service).setAction("actionStartAlarm").putExtra("extraEventTitle", title)
        @Suppress("UNCHECKED_CAST")
        fun start(intent: Intent) = Robolectric.buildService(Class.forName(service) as Class<Service>, intent).create().startCommand(0, 1).get()
        // settle runs up to 50 rounds of a 10 ms sleep plus a main-looper idle, skipping both once
        // until returns true. With no argument it always runs all 50 rounds.
        fun settle(until: () -> Boolean = { false }) = repeat(50) { if (!until()) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }

        // As on a device, the stop command follows onCreate before the main thread runs anything else.
        val stop = Intent().setClassName(app, service).setAction("actionStopAlarm")
        @Suppress("UNCHECKED_CAST")
        val idle = Robolectric.buildService(Class.forName(service) as Class<Service>, stop).get().apply { onCreate(); onStartCommand(stop, 0, 1) }
        settle { shadowOf(idle).isStoppedBySelf }
        assertTrue(shadowOf(idle).isStoppedBySelf)

        // An alarm screen closed at once and a first alarm, then a second alarm 30 s later.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // An alarm screen opened and destroyed before any alarm rings. Nothing it leaves behind
        // may later stop the alarm that follows.
        Robolectric.buildActivity(AlarmActivity::class.java, Intent().putExtra("extraEventTitle", "First")).setup().destroy()
        settle()
        val alarm = start(ring("First"))
        // Timeline: First starts at 0 s and Second arrives at 30 s. At 70 s the service must still
        // run; after 25 s more (95 s in, 65 s after Second) it must have stopped itself. So a
        // timeout armed for First must not end the ringing restarted by Second.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        alarm.onStartCommand(ring("Second"), 0, 2)
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS)
        settle()
        assertFalse(shadowOf(alarm).isStoppedBySelf)
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS)
        settle { shadowOf(alarm).isStoppedBySelf }
        assertTrue(shadowOf(alarm).isStoppedBySelf)
    }

    @Test
    fun alarmBehindTwentyRowsWithoutOneIsSetAndGoesWithItsEvent() {
        val day = LocalDate.now().plusDays(1)
        // Twenty notes at 08:00 through 08:19 on the same day, each passing null as the second
        // time unlike event(). The 23:55 event behind them must still get its alarm.
        dao.insertAll((0 until 20).map { EventEntity.getUserManualEventFrom("Note $it", day, day, LocalTime.of(8, it), null, 0, null, null) })
        // insert returns the new row's id, used below to fetch and delete exactly this event.
        val late = dao.insert(event("Late call", day, LocalTime.of(23, 55)))
        runWorker(ScheduleAlarmsWorker::class.java)
        assertEquals(millis(day, LocalTime.of(23, 55)), alarms.peekNextScheduledAlarm()!!.triggerAtMs)

        dao.deleteSingleEvent(dao.getEventById(late)[0])
        runWorker(ScheduleAlarmsWorker::class.java)
        // Rescheduling after the delete must leave no pending alarm in the shadow.
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun remindersNotifyWithTheTitleTwoSevenAndThirtyDaysAhead() {
        Host.startProviders()
        // Waits out the last ten seconds of the day so that LocalDate.now() stays the same
        // throughout the loop below.
        while (LocalTime.now().isAfter(LocalTime.of(23, 59, 50))) Thread.sleep(100)
        val time = LocalTime.of(23, 59, 59)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        for ((days, worker) in listOf(2 to Schedule2DaysRemindAlarmsWorker::class.java,
                7 to Schedule7DaysRemindAlarmsWorker::class.java, 30 to Schedule30DaysRemindAlarmsWorker::class.java)) {
            val day = LocalDate.now().plusDays(days.toLong())
            dao.insert(event("Anniversary $days", day, time))
            runWorker(worker)
            val alarm = alarms.peekNextScheduledAlarm()!!
            // Every worker must schedule at today's 23:59:59 plus 1000 ms, the first instant of
            // tomorrow, whether the lead is 2, 7 or 30 days. Only the notification text and the
            // tapped date carry the distance.
            assertEquals(millis(LocalDate.now(), time) + 1000, alarm.triggerAtMs)

            alarms.fireAlarm(alarm)
            ShadowLooper.idleMainLooper()
            // last() takes the newest entry, since allNotifications can still hold earlier
            // iterations' notifications.
            val notification = notifications.allNotifications.last()
            assertEquals("In $days days: Anniversary $days", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            // Each tap opens its own day.
            assertEquals(day.toString(), shadowOf(notification.contentIntent).savedIntent.getStringExtra("selectedDate"))
        }
    }

    @Test
    fun stickyNotificationCountsTodaysEvents() {
        // Each call creates and starts a new service instance, so the text reflects the DAO
        // contents at that moment. Its content intent must carry ACTION_CREATE_EVENT.
        fun shownText(): String {
            val service = Robolectric.buildService(StickDailyEventStatusService::class.java).create().startCommand(0, 1).get()
            val notification = shadowOf(service).lastForegroundNotification
            assertEquals(StickDailyEventStatusService.ACTION_CREATE_EVENT, shadowOf(notification.contentIntent).savedIntent.action)
            return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        }
        assertEquals(app.getString(R.string.no_event_tap_create), shownText())
        val today = LocalDate.now()
        // Two events fall today and one tomorrow, so the count shown must be 2.
        dao.insertAll(listOf(event("A", today, LocalTime.of(9, 0)), event("B", today, LocalTime.of(10, 0)), event("C", today.plusDays(1), LocalTime.of(9, 0))))
        assertEquals("2 events today", shownText())
    }
}
