/*
 * Exposes a preferences stream as a string stream by collecting the upstream through a
 * FirstLaunchStringCollector built around the downstream collector.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FirstLaunchStringFlow(private val upstream: Flow<Preferences>) : Flow<String> {

	override suspend fun collect(collector: FlowCollector<String>) {
		upstream.collect(FirstLaunchStringCollector(collector))
	}
}
