// Stand-in for the kizitonwose CalendarView library (com.kizitonwose.calendarview, threetenbp line):
// a horizontally paged RecyclerView of months, each a 6 x 7 grid of square day cells starting at the
// first day of week. Each cell's view is inflated from app:cv_dayViewResource and handed to
// dayBinder.create/bind. The visible month is reported to monthScrollListener when a scroll settles
// and after setup/scrollToMonth. Only the members the app uses.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.selvavex.R
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

/**
 * setup turns the month range into CalendarMonth grids that MonthAdapter shows one per page. Each
 * DayCell keeps the container its binder created and makes a new one only when a different binder
 * instance arrives. scrollToMonth sets pendingIndex so findFirstVisibleMonth returns the target
 * before layout, and onLayout clears it once children exist. reportedMonth lets
 * monthScrollListener fire only when the visible month changes. Unlike the library, which also
 * reads cv_orientation, cv_scrollMode, cv_outDateStyle and month header and footer resources, this
 * stub reads only cv_dayViewResource, so every month shows six rows and pages horizontally
 * whatever the XML sets.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    /** Layout of one day cell (XML: app:cv_dayViewResource). */
    var dayViewResource: Int = 0

    /** Setting a binder re-binds every month. */
    var dayBinder: DayBinder<*>? = null
        set(value) {
            field = value
            adapter?.notifyDataSetChanged()
        }

    var monthScrollListener: ((CalendarMonth) -> Unit)? = null

    private var months: List<CalendarMonth> = emptyList()
    private val pager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    // Target of scrollToMonth until the next layout puts it on screen.
    private var pendingIndex = RecyclerView.NO_POSITION
    private var reportedMonth: YearMonth? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView)
        dayViewResource = a.getResourceId(R.styleable.CalendarView_cv_dayViewResource, 0)
        a.recycle()
        layoutManager = pager
        itemAnimator = null
        PagerSnapHelper().attachToRecyclerView(this)
        adapter = MonthAdapter()
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) reportVisibleMonth()
            }
        })
    }

    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        val list = ArrayList<CalendarMonth>()
        var month = startMonth
        while (!month.isAfter(endMonth)) {
            list.add(buildMonth(month, firstDayOfWeek))
            month = month.plusMonths(1)
        }
        months = list
        reportedMonth = null
        adapter?.notifyDataSetChanged()
        post { reportVisibleMonth() }
    }

    fun scrollToMonth(month: YearMonth) {
        val index = indexOf(month)
        if (index == RecyclerView.NO_POSITION) return
        pendingIndex = index
        scrollToPosition(index)
        post { reportVisibleMonth() }
    }

    fun smoothScrollToMonth(month: YearMonth) {
        val index = indexOf(month)
        if (index != RecyclerView.NO_POSITION) smoothScrollToPosition(index)
    }

    fun findFirstVisibleMonth(): CalendarMonth? {
        val position = if (pendingIndex != RecyclerView.NO_POSITION) pendingIndex else pager.findFirstVisibleItemPosition()
        return months.getOrNull(position)
    }

    /** Re-binds every grid (this month's and the neighbours' in/out days) that shows [date]. */
    fun notifyDateChanged(date: LocalDate) {
        months.forEachIndexed { index, month ->
            if (month.weekDays.any { week -> week.any { it.date == date } }) adapter?.notifyItemChanged(index)
        }
    }

    fun notifyMonthChanged(month: YearMonth) {
        val index = indexOf(month)
        if (index != RecyclerView.NO_POSITION) adapter?.notifyItemChanged(index)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (childCount > 0) pendingIndex = RecyclerView.NO_POSITION
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    private fun indexOf(month: YearMonth) = months.indexOfFirst { it.yearMonth == month }

    private fun reportVisibleMonth() {
        val month = findFirstVisibleMonth() ?: return
        if (month.yearMonth != reportedMonth) {
            reportedMonth = month.yearMonth
            monthScrollListener?.invoke(month)
        }
    }

    private fun buildMonth(month: YearMonth, firstDayOfWeek: DayOfWeek): CalendarMonth {
        val first = month.atDay(1)
        val gridStart = first.minusDays(((first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7).toLong())
        val weeks = (0 until 6).map { week ->
            (0 until 7).map { column ->
                val date = gridStart.plusDays((week * 7 + column).toLong())
                val owner = when {
                    date.isBefore(first) -> DayOwner.PREVIOUS_MONTH
                    YearMonth.from(date) == month -> DayOwner.THIS_MONTH
                    else -> DayOwner.NEXT_MONTH
                }
                CalendarDay(date, owner)
            }
        }
        return CalendarMonth(month, weeks)
    }

    private inner class MonthAdapter : RecyclerView.Adapter<MonthHolder>() {
        override fun getItemCount() = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder {
            check(dayViewResource != 0) { "CalendarView: app:cv_dayViewResource is not set" }
            val inflater = LayoutInflater.from(context)
            val page = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(MATCH, WRAP)
            }
            val cells = ArrayList<DayCell>(42)
            repeat(6) {
                val row = LinearLayout(context)
                page.addView(row, LinearLayout.LayoutParams(MATCH, WRAP))
                repeat(7) {
                    val cell = DayCell(context)
                    cell.addView(
                        inflater.inflate(dayViewResource, cell, false),
                        FrameLayout.LayoutParams(MATCH, MATCH)
                    )
                    row.addView(cell, LinearLayout.LayoutParams(0, WRAP, 1f))
                    cells.add(cell)
                }
            }
            return MonthHolder(page, cells)
        }

        override fun onBindViewHolder(holder: MonthHolder, position: Int) {
            @Suppress("UNCHECKED_CAST")
            val binder = (dayBinder ?: return) as DayBinder<ViewContainer>
            months[position].weekDays.flatten().forEachIndexed { i, day -> holder.cells[i].bind(binder, day) }
        }
    }

    private class MonthHolder(view: View, val cells: List<DayCell>) : RecyclerView.ViewHolder(view)

    /** Square cell holding one inflated day view and the container its binder made for it. */
    private class DayCell(context: Context) : FrameLayout(context) {
        private var binder: DayBinder<ViewContainer>? = null
        private var container: ViewContainer? = null

        fun bind(newBinder: DayBinder<ViewContainer>, day: CalendarDay) {
            if (binder !== newBinder) {
                binder = newBinder
                container = newBinder.create(getChildAt(0))
            }
            newBinder.bind(container!!, day)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
