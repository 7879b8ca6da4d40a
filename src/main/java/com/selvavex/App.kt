package com.selvavex

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.jakewharton.threetenabp.AndroidThreeTen
import com.selvavex.util.MyAppOpenAdManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * The Hilt application. Hilt_App builds the component tree and injects this class; the process
 * lifecycle reaches onMoveToForeground through App_LifecycleAdapter.
 */
@HiltAndroidApp(Application::class)
class App : Hilt_App(), LifecycleObserver {

    @Inject
    lateinit var appOpenAdManager: MyAppOpenAdManager

    // The activity the app-open ad is shown over.
    private var currentActivity: Activity? = null

    override fun onCreate() {
        // Dates are read from here on, so the time-zone rules are loaded first.
        AndroidThreeTen.init(this)
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                if (!appOpenAdManager.isShowingAd) currentActivity = activity
            }
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity === activity) currentActivity = null
            }
        })
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * The app came to the foreground. Coming back from the overlay-permission settings or from
     * the alarm screen shows no ad; otherwise MyAppOpenAdManager decides.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        if (displayOverAppsPermissionFlowWasLaunched || mainActivityLaunchedByAlarmActivity) {
            displayOverAppsPermissionFlowWasLaunched = false
            mainActivityLaunchedByAlarmActivity = false
            return
        }
        currentActivity?.let {
            appOpenAdManager.showAdIfAvailable(it, object : MyAppOpenAdManager.OnShowAdCompleteListener {
                override fun onShowAdComplete() {}
            })
        }
    }

    companion object {
        @JvmField
        var displayOverAppsPermissionFlowWasLaunched = false

        @JvmField
        var mainActivityLaunchedByAlarmActivity = false

        fun setDisplayOverAppsPermissionFlowWasLaunched(launched: Boolean) {
            displayOverAppsPermissionFlowWasLaunched = launched
        }
    }
}
