/*
 * Returns a DataStore edit lambda that writes the given string under AppStore.KEY_VERSION_CODE,
 * replacing any earlier value.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun updateVersionCodeEdit(newVersionCode: String): suspend (MutablePreferences) -> Unit =
    { it[AppStore.KEY_VERSION_CODE] = newVersionCode }
