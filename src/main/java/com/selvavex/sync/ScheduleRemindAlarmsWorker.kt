/*
 * Reuses Schedule2DaysRemindAlarmsWorker with a one-day offset and RemindEventReceiver as the
 * alarm target, so all the scheduling logic lives in that parent.
 */
package com.selvavex.sync

import android.content.Context
import android.util.Log
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import com.selvavex.util.RemindEventReceiver

/**
 * Schedules a reminder alarm the day before each event that starts tomorrow, as Schedule2DaysRemindAlarmsWorker does for two days.
 */
class ScheduleRemindAlarmsWorker(context: Context, workerParams: WorkerParameters) :
    Schedule2DaysRemindAlarmsWorker(context, workerParams, 1, RemindEventReceiver::class.java) {

    companion object {
        private const val TAG = "ScheduleRemindAlarmsWo"

        @JvmStatic
        fun enqueueAlarmScheduleRequest(context: Context) {
            Log.d(TAG, "enqueueAlarmScheduleRequest")
            // This is a plain enqueue, not unique work: each call adds another tagged run, so
            // several calls queue several runs.
            val workRequest: WorkRequest = OneTimeWorkRequest.Builder(ScheduleRemindAlarmsWorker::class.java).addTag(TAG).build()
            WorkManager.getInstance(context).enqueue(workRequest)
        }
    }
}
