/*
 * Sets IS_AD_SHOWING to true inside a preferences edit; nothing shown here resets it.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.markAdShowing() {
	this[AppStore.IS_AD_SHOWING] = true
}
