package com.selvavex.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * MainActivity's periodic check: reschedules every alarm and reminder through
 * AlarmSchedulerService.
 */
class CheckAlarmWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        Log.d(TAG, "doWork")
        // Posted to the main looper, as UpdateHolidaysWorker does, since the widget is refreshed
        // there too.
        Handler(Looper.getMainLooper()).post {
            AlarmSchedulerService.startService(context)
        }
        return Result.success()
    }

    companion object {
        private const val TAG = "CheckAlarmWorker"
    }
}
