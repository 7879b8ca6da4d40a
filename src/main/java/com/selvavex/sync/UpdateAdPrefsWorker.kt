/*
 * Fetches ad preference settings for the current country from a primary web endpoint and, if that
 * reply is not a 2xx or the call throws, tries a backup endpoint once. doWork runs the chain:
 * loadAdPrefsFromWebAPI falls through to loadAdPrefsFromSecondWebAPI, and whichever call succeeds
 * hands its parsed body to saveAdPrefs. saveAdPrefs stores values through
 * CustomizationHelper.setAdsPref only when all five fields are present and both statuses parse to
 * non-negative integers. The outcome is reported to CustomizationHelper.onFetchAdminEventsStatus,
 * and only then is the context reference dropped.
 */
package com.selvavex.sync

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.web.AdPrefsGsonModel
import com.selvavex.web.CalendarAPI
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UpdateAdPrefsWorker(context: Context, workerParams: WorkerParameters) :
        Worker(context, workerParams) {
    
    /**
     * Nullable var so doWork can clear it, but saveAdPrefs reads it during the fetch, so it must
     * stay set until the fetch path returns.
     */
    private var mContext: Context? = context
    
    /**
     * Lenient parsing lets Gson accept slightly malformed JSON from either host.
     */
    private val mGson: Gson = GsonBuilder()
            .setLenient()
            .create()
    
    /**
     * Base URL comes from a system property and falls back to the built-in default when unset;
     * Retrofit needs it to end with a slash.
     */
    private val mRetrofit1 = Retrofit.Builder().baseUrl(System.getProperty("selvavex.sync.baseUrl") ?: "https://sync-primary.example/api/")
            .addConverterFactory(GsonConverterFactory.create(mGson))
            .build()
    private val mRetrofit2 = Retrofit.Builder().baseUrl(System.getProperty("selvavex.sync.backupUrl") ?: "https://sync-backup.example/api/")
            .addConverterFactory(GsonConverterFactory.create(mGson))
            .build()
    
    /**
     * Both clients use the same CalendarAPI interface, so the backup receives exactly the same
     * request as the primary.
     */
    private val mCalendarAPI1 = mRetrofit1.create(CalendarAPI::class.java)
    private val mCalendarAPI2 = mRetrofit2.create(CalendarAPI::class.java)
    
    override fun doWork(): Result {
        Log.d(TAG, "doWork")
        val loadWebAPIResult = loadAdPrefsFromWebAPI()
        // The flag is true only when one of the fetch paths returned Result.success().
        CustomizationHelper.onFetchAdminEventsStatus(mContext,
                                                     loadWebAPIResult == Result.success())
        mContext = null
        return loadWebAPIResult
    }
    
    private fun loadAdPrefsFromWebAPI(): Result {
        Log.d(TAG, "loadAdPrefsFromWebAPI")
        val adPrefsCallTry1 = mCalendarAPI1.sendAdMobRequest(Constants.currentCountry.country)
        try {
            // execute() blocks on the worker's background thread; I/O or conversion errors land in
            // the catch and switch to the backup host.
            val responseTry1 = adPrefsCallTry1.execute()
            if (responseTry1.isSuccessful) {
                Log.d(TAG, "response1 - successful")
                // The body can be null, for example on an empty 2xx reply; saveAdPrefs then stores
                // nothing, yet the work still counts as a success.
                saveAdPrefs(responseTry1.body())
                return Result.success()
            } else {
                return loadAdPrefsFromSecondWebAPI()
            }
        } catch (e: Exception) {
            return loadAdPrefsFromSecondWebAPI()
        }
    }
    
    private fun loadAdPrefsFromSecondWebAPI(): Result {
        val adPrefsCallTry2 = mCalendarAPI2.sendAdMobRequest(Constants.currentCountry.country)
        try {
            val responseTry2 = adPrefsCallTry2.execute()
            if (responseTry2.isSuccessful) {
                Log.d(TAG, "response - successful")
                saveAdPrefs(responseTry2.body())
                return Result.success()
            } else {
                // The error body is read only for the log message.
                val errorCode = responseTry2.errorBody()?.string()
                Log.e(TAG,
                      "Response to adPrefsTry2 was unsuccessful: " + errorCode)
                return Result.failure()
            }
        } catch (e: Exception) {
            // With no further fallback, any exception here ends the work as a failure.
            System.out.print(e.message)
            return Result.failure()
        }
    }
    
    private fun saveAdPrefs(adPrefsGsonModels: AdPrefsGsonModel?) {
        Log.d(TAG, "saving ad prefs:\n" +
                (adPrefsGsonModels?.app_id ?: "null") + "\n" +
                (adPrefsGsonModels?.banner_ad_id ?: "null") + "\n" +
                (adPrefsGsonModels?.banner_status ?: "null") + "\n" +
                (adPrefsGsonModels?.inertial_ads_id ?: "null") + "\n" +
                (adPrefsGsonModels?.inertial_status ?: "null") + "\n" +
                (adPrefsGsonModels?.id ?: "null"))
        try {
            val appId = adPrefsGsonModels?.app_id
            val bannerAdId = adPrefsGsonModels?.banner_ad_id
            // A missing status becomes -1 and fails the check below; a non-numeric status such as
            // "abc" throws NumberFormatException, which the catch absorbs, so nothing is saved.
            val bannerAdStatus = adPrefsGsonModels?.banner_status?.toInt(10) ?: -1
            val interstitialAdsId = adPrefsGsonModels?.inertial_ads_id
            val interstitialAdsStatus = adPrefsGsonModels?.inertial_status?.toInt(10) ?: -1
            // Example: banner_status "1" and inertial_status "0" pass; "-2" for either fails; the
            // id field is only logged, never stored.
            if (appId != null &&
                    bannerAdId != null && bannerAdStatus > -1 &&
                    interstitialAdsId != null && interstitialAdsStatus > -1
            ) {
                CustomizationHelper.setAdsPref(appId,
                                               bannerAdId,
                                               bannerAdStatus,
                                               interstitialAdsId,
                                               interstitialAdsStatus,
                                               mContext)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    companion object {
        const val TAG = "UpdateAdPrefsWorker"
    }
}
