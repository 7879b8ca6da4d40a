/*
 * Maps each preferences emission to the stored last-date string, or an empty string when unset.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<Preferences>.lastDate() = map { preferences ->
    preferences[AppStore.KEY_LAST_DATE] ?: ""
}
