package com.selvavex.sync

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * The regular server sync: holidays and ad settings once a day while a network is available.
 */
class StartSyncService {

    companion object {
        private const val TAG = "StartSyncService"

        @JvmStatic
        fun enqueueUpdateWorkRequest(context: Context) {
            Log.d(TAG, "enqueueUpdateWorkRequest")
            val workManager = WorkManager.getInstance(context)
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            // KEEP leaves a running schedule in place, so each app start does not restart it.
            workManager.enqueueUniquePeriodicWork(
                "update_holidays_work",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(UpdateHolidaysWorker::class.java, 1, TimeUnit.DAYS)
                    .setConstraints(constraints).addTag(TAG).build()
            )
            workManager.enqueueUniquePeriodicWork(
                "update_ad_prefs_work",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(UpdateAdPrefsWorker::class.java, 1, TimeUnit.DAYS)
                    .setConstraints(constraints).addTag(TAG).build()
            )
        }
    }
}
