/*
 * Maps each preferences emission to the ad-showing flag, which is false when the key is unset.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<Preferences>.isAdShowing() = map { preferences ->
    preferences[AppStore.IS_AD_SHOWING] ?: false
}
