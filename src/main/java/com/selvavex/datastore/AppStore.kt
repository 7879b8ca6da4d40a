/*
 * Persists app flags, counters and dates in a Preferences DataStore reached through
 * context.dataStore. Each value is a private Flow mapped from the shared data stream with a
 * default for a missing key. A suspend getter reads it once with first(), and a suspend update
 * writes one key inside edit. getConsentDialogShow combines a stored date, the ad flag and the
 * current clock, and may write a new date back.
 */
package com.selvavex.datastore

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.selvavex.util.Constants
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

/**
 * Hilt supplies the application Context, so every instance uses the same DataStore as the rest of
 * the app.
 */
class AppStore @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * A version that was never stored reads as an empty string, not null.
     */
    private val versionCode = context.dataStore.data.map {
        it[KEY_VERSION_CODE].orEmpty()
    }

    private val notification = context.dataStore.data.map {
        it[KEY_NOTIFICATION] ?: false
    }

    private val displayOverAppsPermission = context.dataStore.data.map {
        it[KEY_OVER_APPS_PERMISSION] ?: false
    }

    private val isGoButtonClicked = context.dataStore.data.map {
        it[KEY_GO_BUTTON_CLICKED] ?: false
    }

    private val lastMinute = context.dataStore.data.map {
        it[KEY_LAST_MINUTE] ?: 0
    }

    private val lastDate = context.dataStore.data.map {
        it[KEY_LAST_DATE].orEmpty()
    }

    /**
     * This defaults to true until updateFirstLaunch writes false. It is a different key from
     * IS_FIRST_LAUNCH, which only updateIsFirstLaunch changes.
     */
    private val isAppFirstLaunch = context.dataStore.data.map {
        it[IS_APP_FIRST_LAUNCH] ?: true
    }

    private val reviewLastDay = context.dataStore.data.map {
        it[KEY_REVIEW_DAY].orEmpty()
    }

    private val isFirstLaunch = context.dataStore.data.map {
        it[IS_FIRST_LAUNCH] ?: true
    }

    /**
     * With no stored date, the default is the current time formatted the same way. That read then
     * gives zero elapsed days, and the read itself persists nothing.
     */
    private val firstLaunchDay = context.dataStore.data.map {
        it[CONSENT_LAUNCH_DATE] ?: LocalDateTime.now().format(Constants.CONSENT_DAY_FORMATTER)
    }

    private val isAdShowing = context.dataStore.data.map {
        it[IS_AD_SHOWING] ?: false
    }

    suspend fun updateIsFirstLaunch() {
        context.dataStore.edit { it.endFirstLaunch() }
    }

    private suspend fun updateConsentLaunchDate() {
        context.dataStore.edit {
            it[CONSENT_LAUNCH_DATE] = LocalDateTime.now().format(Constants.CONSENT_DAY_FORMATTER)
        }
    }

    /**
     * No method here writes false to IS_AD_SHOWING, so once this runs the stored flag stays true.
     */
    suspend fun successAdShowing() {
        context.dataStore.edit { it[IS_AD_SHOWING] = true }
    }

    suspend fun updateFirstLaunch() {
        context.dataStore.edit { it[IS_APP_FIRST_LAUNCH] = false }
    }

    suspend fun updateReviewDay(newDay: String) {
        context.dataStore.edit { it[KEY_REVIEW_DAY] = newDay }
    }

    /**
     * first() suspends until DataStore emits its current snapshot, then stops collecting.
     */
    suspend fun getLastDate() = lastDate.first()

    suspend fun updateLastDate(newDate: String) {
        context.dataStore.edit { it[KEY_LAST_DATE] = newDate }
    }

    suspend fun getLastMinute() = lastMinute.first()

    suspend fun updateLastMinute(minute: Int) {
        context.dataStore.edit { it[KEY_LAST_MINUTE] = minute }
    }

    suspend fun getVersionCode() = versionCode.first()

    suspend fun updateVersionCode(newVersionCode: String) {
        context.dataStore.edit { it[KEY_VERSION_CODE] = newVersionCode }
    }

    suspend fun setGoButtonClicked(clicked: Boolean) {
        context.dataStore.edit { it[KEY_GO_BUTTON_CLICKED] = clicked }
    }

    suspend fun isGoButtonClicked() = isGoButtonClicked.first()

    suspend fun setIsNotificationDisplayed(isDisplayed: Boolean) {
        context.dataStore.edit { it[KEY_NOTIFICATION] = isDisplayed }
    }

    suspend fun isNotificationDisplayed() = notification.first()

    suspend fun setIsOverAppsPermissionDisplayed(isDisplayed: Boolean) {
        context.dataStore.edit { it[KEY_OVER_APPS_PERMISSION] = isDisplayed }
    }

    suspend fun isOverAppsPermissionDisplayed() = displayOverAppsPermission.first()

    suspend fun isAppFirstLaunch() = isAppFirstLaunch.first()

    suspend fun isFirstLaunch() = isFirstLaunch.first()

    suspend fun getLastReviewDay() = reviewLastDay.first()

    // Once 31 days have passed since the stored date, the date is reset and the dialog is due unless an ad is showing.
    suspend fun getConsentDialogShow(): Boolean {
        val time = LocalDateTime.now()
        val firstDay = firstLaunchDay.first()
        // toDays() truncates: a stored time 31 days and 2 hours ago gives 31, while 30 days and 23
        // hours gives 30. parse throws if the stored text does not match CONSENT_DAY_FORMATTER.
        val days =
            Duration.between(LocalDateTime.parse(firstDay, Constants.CONSENT_DAY_FORMATTER), time).toDays()
        val adNotShowing = isAdShowing.first().not()
        // The date is reset before returning and whether or not an ad is showing, so the next
        // 31-day count starts now in both cases.
        if (days >= 31) updateConsentLaunchDate()
        return days >= 31 && adNotShowing
    }

    companion object {

        /**
         * These strings are the keys stored on disk. Changing one makes previously saved values
         * unreadable under the new key.
         */
        internal val KEY_VERSION_CODE = stringPreferencesKey("version")

        internal val KEY_NOTIFICATION = booleanPreferencesKey("notification_new")

        internal val KEY_OVER_APPS_PERMISSION = booleanPreferencesKey("over_apps_permission")

        internal val KEY_LAST_MINUTE = intPreferencesKey("last_minute")

        internal val KEY_LAST_DATE = stringPreferencesKey("last_date")

        internal val KEY_GO_BUTTON_CLICKED = booleanPreferencesKey("go_button_clicked")

        internal val IS_APP_FIRST_LAUNCH = booleanPreferencesKey("is_app_first_launch")

        internal val KEY_REVIEW_DAY = stringPreferencesKey("key_review_day")

        internal val IS_FIRST_LAUNCH = booleanPreferencesKey("is_first_launch")

        /**
         * This is stored as "first_launch_date", although it holds the consent baseline.
         */
        internal val CONSENT_LAUNCH_DATE = stringPreferencesKey("first_launch_date")

        internal val IS_AD_SHOWING = booleanPreferencesKey("is_ad_showing")

    }
}
