/*
 * Maps preferences to the stored consent launch date, defaulting to today's date formatted with
 * the consent day pattern.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import com.selvavex.util.Constants
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.threeten.bp.LocalDateTime

fun Flow<Preferences>.consentLaunchDate() = map { preferences ->
    val today = LocalDateTime.now().format(Constants.CONSENT_DAY_FORMATTER)
    preferences[AppStore.CONSENT_LAUNCH_DATE] ?: today
}
