/*
 * Maps each preferences emission to the go-button-clicked flag, which reads true until a value is
 * stored.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<Preferences>.goButtonClicked() = map { preferences ->
    preferences[AppStore.KEY_GO_BUTTON_CLICKED] ?: true
}
