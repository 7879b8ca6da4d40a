package com.selvavex.util

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MyAppOpenAdManager @Inject constructor(
    @ApplicationContext private val context: Context
) {

    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    private var appOpenAd: com.google.android.gms.ads.appopen.AppOpenAd? = null
    private var isLoadingAd = false
    var isShowingAd = false

    private var loadTime: Long = 0

    /** Set once the splash load timeout has elapsed.  */
    private var isSplashTimedOut = false



    init {

        loadAd(context)

        // Create a timer so the splash screen can be dismissed after the timeout.
        object : CountDownTimer(SPLASH_LOAD_TIME_OUT, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                isSplashTimedOut = true
            }
        }.start()
    }

    fun loadAd(context: Context) {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || isAdAvailable()) {
            Log.i(LOG_TAG, "Load Ad: isLoading or ad is available, so returning")
            return
        }
        isLoadingAd = true
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
           context, AD_UNIT_ID, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoadingAd = false
                    loadTime = Date().time
                    Log.d(LOG_TAG, "onAdLoaded.")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    isLoadingAd = false
                    Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.message)
                }
            })
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /**
     * Check if ad exists and can be shown.
     */
    private fun isAdAvailable(): Boolean {
        Log.i(LOG_TAG, "isAdAvailable: lastLoadTime " + loadTime)
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    /**
     * Show the ad if one isn't already showing.
     */
    fun showAdIfAvailable(
        activity: Activity,
        onShowAdCompleteListener: OnShowAdCompleteListener
    ) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            Log.d(LOG_TAG, "The app open ad is already showing.")
            return
        }
        if (isAdsDisabled()) {
            Log.d(LOG_TAG, "Ads are disabled. Not showing ad.")
            onShowAdCompleteListener.onShowAdComplete()
            return
        }
        // If the app open ad is not available yet, invoke the callback then load the ad.
        if (!isAdAvailable()) {
            Log.d(LOG_TAG, "The app open ad is not ready yet.")
            onShowAdCompleteListener.onShowAdComplete()
            loadAd(activity)
            return
        }
        Log.d(LOG_TAG, "Will show ad.")
        appOpenAd!!.setFullScreenContentCallback(
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null
                    isShowingAd = false
                    Log.d(LOG_TAG, "onAdDismissedFullScreenContent.")
                    onShowAdCompleteListener.onShowAdComplete()
                    loadAd(activity)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null
                    isShowingAd = false
                    Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.message)
                    onShowAdCompleteListener.onShowAdComplete()
                    loadAd(activity)
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(LOG_TAG, "onAdShowedFullScreenContent.")
                }
            })
        isShowingAd = true
        appOpenAd!!.show(activity)
    }

    fun canDismissSplashScreen(): Boolean {
        return isAdsDisabled() || appOpenAd != null || isSplashTimedOut
    }

    private fun isAdsDisabled(): Boolean {
        if (
            Settings.System.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
            || !NetworkUtils.isNetworkConnected(context)
        )
        {
            return true
        }

        if (AD_UNIT_ID.isEmpty())
        {
            return true
        }

        val subStatus = CustomizationHelper.getSubStatus(context)
        if (!CustomizationHelper.isRewardActive(context) &&
            !subStatus)
        {
            // Skip ads on the first run.
            if (CustomizationHelper.isFirstRun(context)){
                CustomizationHelper.setFirstRun(context, false)
                return true
            }
            return false
        }

        return true
    }

    companion object {
        private const val LOG_TAG = "AppOpenAdManager"
        private const val AD_UNIT_ID = ""
        private const val SPLASH_LOAD_TIME_OUT: Long = 1000
    }
}
