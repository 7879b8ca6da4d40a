/*
 * Events carried on BroadCastEvent.audioAlarmEvents; StopAlarm is the only one.
 */
package com.selvavex.util

interface AudioAlarmEvent {
    object StopAlarm:AudioAlarmEvent
}
