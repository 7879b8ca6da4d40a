package com.selvavex.util

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * A row of the full-screen dialog's list. categoryHeader becomes viewType: 2 a section header,
 * 1 an empty-section message, 0 an event. A missing event time reads as midnight.
 */
class EventWithType(
    val iconString: String = "",
    val title: String? = null,
    event_time: LocalTime? = null,
    val alarm_time: LocalTime? = null,
    val is_user_event: Boolean = false,
    val originalDate: LocalDate = LocalDate.now(),
    categoryHeader: Int = 0
) {
    val event_time: LocalTime = event_time ?: LocalTime.MIDNIGHT
    val viewType: Int = categoryHeader
}
