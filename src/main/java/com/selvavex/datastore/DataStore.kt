package com.selvavex.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences DataStore, read and edited by AppStore. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "app_store")
