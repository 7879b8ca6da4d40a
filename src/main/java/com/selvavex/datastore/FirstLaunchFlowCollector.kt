/*
 * Reads IS_APP_FIRST_LAUNCH from each incoming preferences snapshot and passes it downstream as a
 * Boolean.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class FirstLaunchFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		// The value must be a Preferences object. A missing key defaults to true, so a store where
		// the key was never written reports a first launch.
		val isFirstLaunch = (value as Preferences)[AppStore.IS_APP_FIRST_LAUNCH] ?: true
		collector.emit(isFirstLaunch)
	}
}
