/*
 * Downloads the event list for the current country, trying a primary endpoint and then a backup,
 * and rewrites the stored admin events in the local database. addEventsToDB keeps the is_deleted
 * flag of any admin event that was already stored with the same event_id. doWork then reports the
 * outcome through CustomizationHelper.onFetchAdminEventsStatus and posts
 * AlarmSchedulerService.startService to the main thread, whether or not the fetch succeeded. The
 * context is cleared only after both steps, because addEventsToDB and the posted task both depend
 * on it.
 */
package com.selvavex.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvavex.database.DBHelper
import com.selvavex.database.EventDAO
import com.selvavex.database.EventEntity
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.web.CalendarAPI
import com.selvavex.web.EventGsonModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UpdateHolidaysWorker(context: Context, workerParams: WorkerParameters) :
        Worker(context, workerParams) {
    
    /**
     * Read by addEventsToDB while the fetch runs; when it is null, the database is left untouched.
     */
    private var mContext: Context? = context
    
    private val mGson: Gson = GsonBuilder()
            .setLenient()
            .create()
    
    private val mRetrofit1 = Retrofit.Builder().baseUrl(System.getProperty("selvavex.sync.baseUrl") ?: "https://sync-primary.example/api/")
            .addConverterFactory(GsonConverterFactory.create(mGson))
            .build()
    private val mRetrofit2 = Retrofit.Builder().baseUrl(System.getProperty("selvavex.sync.backupUrl") ?: "https://sync-backup.example/api/")
            .addConverterFactory(GsonConverterFactory.create(mGson))
            .build()
    
    private val mCalendarAPI1 = mRetrofit1.create(CalendarAPI::class.java)
    private val mCalendarAPI2 = mRetrofit2.create(CalendarAPI::class.java)
    
    override fun doWork(): Result {
        Log.d(TAG, "doWork")
        val loadWebAPIResult = loadHolidaysDataFromWebAPI()
        CustomizationHelper.onFetchAdminEventsStatus(mContext,
                                                     loadWebAPIResult == Result.success())
        
        // The lambda captures the context in it, so the posted task still has it after mContext is
        // set to null below.
        mContext?.let {
            Handler(Looper.getMainLooper()).post {
                AlarmSchedulerService.startService(it)
            }
        }
        
        mContext = null
        return loadWebAPIResult
    }
    
    /**
     * A non-2xx reply or any exception moves on to the backup host; only its result is returned
     * then.
     */
    private fun loadHolidaysDataFromWebAPI(): Result {
        Log.d(TAG, "loadHolidaysDataFromWebAPI")
        val eventCallTry1 = mCalendarAPI1.sendEventsRequest(Constants.currentCountry.country)
        try {
            val responseTry1 = eventCallTry1.execute()
            if (responseTry1.isSuccessful) {
                Log.d(TAG, "response1 - successful")
                addEventsToDB(responseTry1.body())
                return Result.success()
            } else {
                val errorCode = responseTry1.errorBody()?.string()
                Log.e(TAG,
                      "Response to eventsTry1 was unsuccessful: " + errorCode)
                return loadHolidaysDataFromSecondWebAPI()
            }
        } catch (e: Exception) {
            System.out.print(e.message)
            return loadHolidaysDataFromSecondWebAPI()
        }
    }
    
    /**
     * Same flow as the primary, but every failure ends the work with Result.failure().
     */
    private fun loadHolidaysDataFromSecondWebAPI(): Result {
        val eventCallTry2 = mCalendarAPI2.sendEventsRequest(Constants.currentCountry.country)
        try {
            val responseTry2 = eventCallTry2.execute()
            if (responseTry2.isSuccessful) {
                Log.d(TAG, "response2 - successful")
                addEventsToDB(responseTry2.body())
                return Result.success()
            } else {
                val errorCode = responseTry2.errorBody()?.string()
                Log.e(TAG,
                      "Response to eventsTry2 was unsuccessful: " + errorCode)
                return Result.failure()
            }
        } catch (e: Exception) {
            System.out.print(e.message)
            return Result.failure()
        }
    }
    
    /**
     * Does nothing when the context or the list is null; an empty list still deletes every stored
     * admin event and inserts none.
     */
    private fun addEventsToDB(gsonEvents: List<EventGsonModel>?) {
        val context = mContext
        if (context != null) {
            val dbHelper = DBHelper.getInstance(context)
            val db: EventDAO? = dbHelper?.getDB()?.eventDAO()
            
            if (gsonEvents != null) {
                val adminEvents = db?.getAllAdminEvents()
                // The snapshot of the old rows must be taken before deleteAllAdminEvents,
                // otherwise the saved flags would be lost.
                val savedAdminEventsMap: MutableMap<Long, EventEntity> = HashMap()
                for (i in adminEvents!!.indices) {
                    savedAdminEventsMap[adminEvents[i].event_id!!] = adminEvents[i]
                }
                
                // Delete-then-insert means events that are missing from the new response disappear
                // from the database.
                db?.deleteAllAdminEvents()
                
                val dbEvents: MutableList<EventEntity> = ArrayList()
                for (e in gsonEvents) {
                    // Entries for which from() returns null are skipped.
                    val event = EventEntity.from(e)
                    event?.let {
                        // keep the deleted flag of admin events that were already stored
                        if (savedAdminEventsMap.containsKey(it.event_id)) {
                            // Example: stored event 42 had is_deleted true, so the incoming event
                            // 42 is marked true again; a new event 43 keeps the value that from()
                            // set.
                            it.is_deleted = savedAdminEventsMap[it.event_id!!]!!.is_deleted
                        }
                        dbEvents.add(it)
                    }
                }
                
                // All rows are inserted in one call after the list has been fully built.
                db?.insertAll(dbEvents)
                savedAdminEventsMap.clear()
            }
        }
    }
    
    companion object {
        const val TAG = "UpdateHolidaysWorker"
    }
}
