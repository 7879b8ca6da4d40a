/*
 * Maps each preferences emission to the over-apps permission flag, which is false until a value is
 * stored.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<Preferences>.overAppsPermission() = map { preferences ->
    preferences[AppStore.KEY_OVER_APPS_PERMISSION] ?: false
}
