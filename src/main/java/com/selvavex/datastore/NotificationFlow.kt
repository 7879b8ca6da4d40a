/*
 * Maps each preferences emission to the notification flag, which is false when the key is unset.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<Preferences>.notification() = map { preferences ->
    preferences[AppStore.KEY_NOTIFICATION] ?: false
}
