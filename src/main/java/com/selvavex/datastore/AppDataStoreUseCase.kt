/*
 * Adapts the injected AppStore's suspend functions for plain, non-suspending callers. Each read
 * runs under runBlocking, so it holds the calling thread until the store returns a value. Most
 * writes launch a new coroutine on Dispatchers.IO and return at once, so a read made right after
 * such a write may still see the old value. The lastDate and isGoButtonClicked properties route
 * through the same read and write functions.
 */
package com.selvavex.datastore

import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AppDataStoreUseCase @Inject constructor(private val appStore: AppStore) {

    fun getVersionCode(): String {
       return runBlocking {appStore.getVersionCode() }
    }

    fun isNotificationDisplayed(): Boolean {
        return runBlocking {appStore.isNotificationDisplayed() }
    }

    fun isOverAppsPermissionDisplayed(): Boolean {
        return runBlocking {appStore.isOverAppsPermissionDisplayed() }
    }

    fun isGoButtonClicked(): Boolean {
        return runBlocking { appStore.isGoButtonClicked() }
    }

    fun updateVersionCode(newVersionCode: String) {
        // Each call builds a fresh scope that no caller holds or cancels, so nothing can wait for
        // or observe the completion of this write.
        CoroutineScope(Dispatchers.IO).launch {
            appStore.updateVersionCode(newVersionCode)
        }
    }

    fun setGoButtonClicked(clicked: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            appStore.setGoButtonClicked(clicked)
        }
    }

    fun setIsNotificationDisplayed(isDisplayed: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            appStore.setIsNotificationDisplayed(isDisplayed)
        }
    }

    fun setIsOverAppsPermissionDisplayed(isDisplayed: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            appStore.setIsOverAppsPermissionDisplayed(isDisplayed)
        }
    }

    /**
     * runBlocking throws InterruptedException when the blocked thread is interrupted; the
     * annotation lets Java callers catch it.
     */
    @Throws(InterruptedException::class)
    fun getLastMinute(): Int {
        return runBlocking { appStore.getLastMinute() }
    }

    fun updateLastMinute(lastMinute: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            appStore.updateLastMinute(lastMinute)
        }
    }

    fun getLastDate(): String {
        return runBlocking { appStore.getLastDate() }
    }

    /**
     * The renamed getter keeps this property from compiling to the same JVM signature as
     * getLastDate().
     */
    val lastDate: String @JvmName("lastDateProperty") get() = getLastDate()

    /**
     * Without the JvmName renames, the accessors would clash with isGoButtonClicked() and
     * setGoButtonClicked(Boolean) on the JVM.
     */
    var isGoButtonClicked: Boolean
        @JvmName("isGoButtonClickedProperty") get() = isGoButtonClicked()
        @JvmName("setGoButtonClickedProperty") set(value) = setGoButtonClicked(value)

    fun updateLastDate(lastDate: String) {
        CoroutineScope(Dispatchers.IO).launch {
            appStore.updateLastDate(lastDate)
        }
    }

    fun updateFirstLaunch() {
        CoroutineScope(Dispatchers.IO).launch {
            appStore.updateFirstLaunch()
        }
    }

    fun updateIsFirstLaunch() {
        CoroutineScope(Dispatchers.IO).launch {
            appStore.updateIsFirstLaunch()
        }
    }

    /**
     * This delegates to the store's updateReviewDay, which getLastReviewDay reads back.
     */
    fun updateLastReviewDay(newDay: String) {
        CoroutineScope(Dispatchers.IO).launch { appStore.updateReviewDay(newDay) }
    }

    fun isAppFirstLaunch(): Boolean {
        return runBlocking {
            appStore.isAppFirstLaunch()
        }
    }

    fun isFirstLaunch(): Boolean {
        return runBlocking {
            appStore.isFirstLaunch()
        }
    }
    fun getLastReviewDay(): String {
        return runBlocking {
            appStore.getLastReviewDay()
        }
    }

    fun getConsentDialogShow(): Boolean {
        return runBlocking {
            appStore.getConsentDialogShow()
        }
    }

    /**
     * Unlike the other writes, this blocks the caller until the store finishes.
     */
    fun successAdShowing() {
        runBlocking {
            appStore.successAdShowing()
        }
    }
}
