/*
 * Emits the stored review day string for each preferences snapshot it receives.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ReviewDayCollector<T>(private val collector: FlowCollector<String>) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		// An unset review day becomes the empty string rather than null, so downstream code must
		// treat "" as meaning no day is saved.
		val date = ((value as Preferences)[AppStore.KEY_REVIEW_DAY]) ?: ""
		collector.emit(date)
	}
}
