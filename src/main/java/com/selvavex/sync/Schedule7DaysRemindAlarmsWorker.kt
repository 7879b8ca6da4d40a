package com.selvavex.sync

import android.content.Context
import android.util.Log
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import com.selvavex.util.Schedule7DaysRemindEventReceiver

/**
 * Schedules a reminder alarm seven days before each event that starts seven days from today, as Schedule2DaysRemindAlarmsWorker does for two days.
 */
class Schedule7DaysRemindAlarmsWorker(context: Context, workerParams: WorkerParameters) :
    Schedule2DaysRemindAlarmsWorker(context, workerParams, 7, Schedule7DaysRemindEventReceiver::class.java) {

    companion object {
        private const val TAG = "Schedule7DaysRemindAla"

        @JvmStatic
        fun enqueueAlarmScheduleRequest(context: Context) {
            Log.d(TAG, "enqueueAlarmScheduleRequest")
            val workRequest: WorkRequest = OneTimeWorkRequest.Builder(Schedule7DaysRemindAlarmsWorker::class.java).addTag(TAG).build()
            WorkManager.getInstance(context).enqueue(workRequest)
        }
    }
}
