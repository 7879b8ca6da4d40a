// Stand-in for the kizitonwose CalendarView library (threetenbp line): ViewContainer, holder of one day cell's view.
package com.kizitonwose.calendarview.ui

import android.view.View

open class ViewContainer(val view: View)
