package com.selvavex.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class FirstLaunchStringCollector<T>(private val collector: FlowCollector<String>) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		// An absent first-launch date is emitted as an empty string.
		val date = (value as Preferences)[AppStore.CONSENT_LAUNCH_DATE] ?: ""
		collector.emit(date)
	}
}
