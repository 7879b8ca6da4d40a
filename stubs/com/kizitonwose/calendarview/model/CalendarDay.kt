// Stand-in for the kizitonwose CalendarView library (threetenbp line): CalendarDay, one cell of a month grid.
package com.kizitonwose.calendarview.model

import org.threeten.bp.LocalDate

data class CalendarDay(val date: LocalDate, val owner: DayOwner) {
    val day: Int get() = date.dayOfMonth
}
