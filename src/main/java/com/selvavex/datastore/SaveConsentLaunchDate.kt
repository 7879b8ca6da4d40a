/*
 * Writes the current local time, formatted with the consent day formatter, as the consent launch
 * date, leaving the first-launch flag unchanged.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.selvavex.util.Constants
import org.threeten.bp.LocalDateTime

internal fun MutablePreferences.saveConsentLaunchDate() {
	this[AppStore.CONSENT_LAUNCH_DATE] = LocalDateTime
		.now()
		.format(Constants.CONSENT_DAY_FORMATTER)
}
