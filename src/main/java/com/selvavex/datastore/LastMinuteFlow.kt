/*
 * Maps each preferences emission to the stored last-minute value, or -1 when unset.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<Preferences>.lastMinute() = map { preferences ->
    preferences[AppStore.KEY_LAST_MINUTE] ?: -1
}
