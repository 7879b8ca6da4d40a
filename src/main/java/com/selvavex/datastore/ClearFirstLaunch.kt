/*
 * Marks the app-level first launch as over by writing false to IS_APP_FIRST_LAUNCH inside a
 * preferences edit.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.clearFirstLaunch() {
	this[AppStore.IS_APP_FIRST_LAUNCH] = false
}
