/*
 * Adapts a preferences stream into a review day string stream by delegating each collection to a
 * ReviewDayCollector.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReviewDayFlow(private val upstream: Flow<Preferences>) : Flow<String> {

	override suspend fun collect(collector: FlowCollector<String>) {
		upstream.collect(ReviewDayCollector(collector))
	}
}
