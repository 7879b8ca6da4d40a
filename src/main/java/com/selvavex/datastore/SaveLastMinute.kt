/*
 * Stores the given minute under KEY_LAST_MINUTE as an Int, with no range check.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveLastMinute(minute: Int) {
	this[AppStore.KEY_LAST_MINUTE] = minute
}
