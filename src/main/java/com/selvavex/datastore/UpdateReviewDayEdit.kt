/*
 * Builds a DataStore edit lambda that stores the given string under AppStore.KEY_REVIEW_DAY.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun updateReviewDayEdit(newDay: String): suspend (MutablePreferences) -> Unit =
    { it[AppStore.KEY_REVIEW_DAY] = newDay }
