/*
 * Maps a stream of preferences snapshots to a stream of app-first-launch flags by wrapping the
 * downstream collector in a FirstLaunchFlowCollector.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FirstLaunchFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {

	override suspend fun collect(collector: FlowCollector<Boolean>) {
		// Each call to collect starts its own upstream collection, so nothing is shared between
		// collectors.
		upstream.collect(FirstLaunchFlowCollector(collector))
	}
}
