package com.selvavex.sync

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * The retry MainActivity queues while the last fetch failed: one more fetch of holidays and ad
 * settings as soon as a network is available.
 */
class StartSyncServiceOnBothServerDown {

    companion object {
        private const val TAG = "StartSyncServiceOnBoth"

        @JvmStatic
        fun enqueueUpdateWorkRequest(context: Context) {
            Log.d(TAG, "enqueueUpdateWorkRequest")
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            // One pending retry at a time.
            WorkManager.getInstance(context).beginUniqueWork(
                "update_on_both_server_down_work",
                ExistingWorkPolicy.KEEP,
                listOf(
                    OneTimeWorkRequest.Builder(UpdateHolidaysWorker::class.java)
                        .setConstraints(constraints).addTag(TAG).build(),
                    OneTimeWorkRequest.Builder(UpdateAdPrefsWorker::class.java)
                        .setConstraints(constraints).addTag(TAG).build()
                )
            ).enqueue()
        }
    }
}
