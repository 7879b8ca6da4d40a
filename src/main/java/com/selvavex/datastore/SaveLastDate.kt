/*
 * Stores the given date string under KEY_LAST_DATE exactly as passed, with no validation.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveLastDate(newDate: String) {
	this[AppStore.KEY_LAST_DATE] = newDate
}
