/*
 * Relays audio alarm events through one process-wide shared flow. With no buffer and no replay,
 * emit waits for every active collector, and events sent while nobody collects are lost.
 */
package com.selvavex.util

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

object BroadCastEvent {

    private val audioAlarmEventFlow = MutableSharedFlow<AudioAlarmEvent>(
        extraBufferCapacity = 0, replay = 0
    )


    fun sendAudioAlarmEvent(event: AudioAlarmEvent): Job = GlobalScope.launch {
        audioAlarmEventFlow.emit(event)
    }

    val audioAlarmEvents: SharedFlow<AudioAlarmEvent>
        get() = audioAlarmEventFlow.asSharedFlow()
}
