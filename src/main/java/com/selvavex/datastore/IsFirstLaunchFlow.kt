/*
 * Turns a preferences stream into the IS_FIRST_LAUNCH flag stream by routing each upstream
 * snapshot through an IsFirstLaunchCollector.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IsFirstLaunchFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {

	override suspend fun collect(collector: FlowCollector<Boolean>) {
		upstream.collect(IsFirstLaunchCollector(collector))
	}
}
