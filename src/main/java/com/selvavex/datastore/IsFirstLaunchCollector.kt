/*
 * Reads IS_FIRST_LAUNCH, which is a different key from IS_APP_FIRST_LAUNCH, from each preferences
 * snapshot and emits it as a Boolean.
 */
package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class IsFirstLaunchCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		// An absent key yields true, so a fresh store counts as a first launch until
		// endFirstLaunch writes false.
		val isFirstLaunch = (value as Preferences)[AppStore.IS_FIRST_LAUNCH] ?: true
		collector.emit(isFirstLaunch)
	}
}
