// Stand-in for the kizitonwose CalendarView library (threetenbp line): DayOwner, the month a grid cell belongs to.
package com.kizitonwose.calendarview.model

enum class DayOwner { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }
