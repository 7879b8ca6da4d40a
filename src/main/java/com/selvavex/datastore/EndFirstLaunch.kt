/*
 * Ends the first launch inside a preferences edit by clearing IS_FIRST_LAUNCH and recording when
 * that happened as the consent launch date.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.selvavex.util.Constants
import org.threeten.bp.LocalDateTime

internal fun MutablePreferences.endFirstLaunch() {
	this[AppStore.IS_FIRST_LAUNCH] = false
	// The date is taken from the device's current local time and stored as text using the consent
	// day formatter.
	this[AppStore.CONSENT_LAUNCH_DATE] = LocalDateTime
		.now()
		.format(Constants.CONSENT_DAY_FORMATTER)
}
