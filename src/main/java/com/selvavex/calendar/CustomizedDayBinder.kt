/*
 * Binds each day cell of the month view. The screen passes events grouped by date through
 * setDataMap, and selection, font color, week-number and week-start changes through the other
 * setters; these only store values, so cells show them only after the calendar rebinds. bind()
 * clears every mark on days outside the shown month; for the rest it chooses the background, then
 * checks the day's non-deleted events for a holiday and splits the others into alarm and non-alarm
 * dots. Taps on in-month days go to OnSelectDateListener.
 */
package com.selvavex.calendar

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.view.ViewCompat
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.selvavex.R
import com.selvavex.database.EventEntity
import com.selvavex.databinding.CalendarDayLayoutBinding
import com.selvavex.util.CustomizationHelper
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.WeekFields

/**
 * Draws one day cell of the month calendar: the day number, the week number on the first column
 * when shown, today / selected / holiday backgrounds, and dots for events and for events with an
 * alarm. Days of the neighbouring months are dimmed and can't be selected.
 */
class CustomizedDayBinder(
    private val context: Context,
    private var dataMap: HashMap<LocalDate, ArrayList<EventEntity>>?,
    private val listener: OnSelectDateListener
) : DayBinder<CustomizedDayBinder.DayViewContainer> {

    /**
     * Receives the tapped date, only for days of the displayed month.
     */
    interface OnSelectDateListener {
        fun onSelectDate(date: LocalDate)
    }

    /**
     * Null means no selection, and no date compares equal to it in bind.
     */
    private var selectedDate: LocalDate? = null
    /**
     * Read once at construction; later changes come only through the setters below.
     */
    private var fontColor: Int = CustomizationHelper.getFontColor(context)
    private var showWeekNumber: Boolean = CustomizationHelper.getShowWeekNumber(context)
    private var weekStart: DayOfWeek = CustomizationHelper.getFirstDayOfWeek(context)

    fun setDataMap(dataMap: HashMap<LocalDate, ArrayList<EventEntity>>?) {
        this.dataMap = dataMap
    }

    fun setSelectedDate(date: LocalDate?) {
        selectedDate = date
    }

    fun setFontColor(color: Int) {
        fontColor = color
    }

    fun setShowWeekNumber(show: Boolean) {
        showWeekNumber = show
    }

    fun setWeekStart(day: DayOfWeek) {
        weekStart = day
    }

    inner class DayViewContainer(view: View) : ViewContainer(view) {
        val binding: CalendarDayLayoutBinding = CalendarDayLayoutBinding.bind(view)
        /**
         * Set on every bind, so the click handler reports the day now shown in this recycled view.
         */
        var day: CalendarDay? = null

        init {
            view.setOnClickListener {
                day?.takeIf { it.owner == DayOwner.THIS_MONTH }?.let { listener.onSelectDate(it.date) }
            }
        }
    }

    override fun create(view: View): DayViewContainer = DayViewContainer(view)

    override fun bind(container: DayViewContainer, day: CalendarDay) {
        container.day = day
        val binding = container.binding
        val date = day.date

        binding.calendarDayText.text = date.dayOfMonth.toString()
        binding.calendarDayText.setTextColor(fontColor)

        if (showWeekNumber && date.dayOfWeek == weekStart) {
            // With a minimum of 4 days, a week belongs to the year holding at least 4 of its days;
            // a week with only 3 days in January counts as the previous year's last week. The
            // number is shown only in weekStart cells.
            binding.calendarWeekText.text = date.get(WeekFields.of(weekStart, 4).weekOfWeekBasedYear()).toString()
            binding.calendarWeekText.setTextColor(fontColor)
            binding.calendarWeekText.visibility = View.VISIBLE
        } else {
            binding.calendarWeekText.visibility = View.GONE
        }

        // Out-of-month cells clear every mark and return early, so a recycled view keeps nothing
        // from its previous day.
        if (day.owner != DayOwner.THIS_MONTH) {
            binding.calendarDayText.alpha = 0.3f
            binding.calendarDayBackground.visibility = View.INVISIBLE
            binding.calendarDayHolidayBackground.visibility = View.INVISIBLE
            binding.calendarDayEventDot.visibility = View.GONE
            binding.calendarDayAlarmedEventDot.visibility = View.GONE
            return
        }
        // Reset because a recycled view may still carry the 0.3 dim.
        binding.calendarDayText.alpha = 1f

        // The selected day is checked before today, so a selected today shows the selected
        // background; LocalDate.now() is read on every bind.
        when (date) {
            selectedDate -> {
                binding.calendarDayBackground.setBackgroundResource(R.drawable.bg_day_selected)
                binding.calendarDayBackground.visibility = View.VISIBLE
            }
            LocalDate.now() -> {
                binding.calendarDayBackground.setBackgroundResource(R.drawable.bg_day_today)
                binding.calendarDayBackground.visibility = View.VISIBLE
            }
            else -> binding.calendarDayBackground.visibility = View.INVISIBLE
        }

        // Deleted events are dropped, and a date missing from the map gives an empty list.
        val events = dataMap?.get(date)?.filter { !it.is_deleted }.orEmpty()
        binding.calendarDayHolidayBackground.visibility =
            if (events.any { it.isHolidayEvent() }) View.VISIBLE else View.INVISIBLE
        // Holiday events only set the holiday background and add no dots.
        val otherEvents = events.filter { !it.isHolidayEvent() }
        showDot(binding.calendarDayEventDot, otherEvents.any { !it.isAlarmSet() },
            CustomizationHelper.getEventColor(context))
        showDot(binding.calendarDayAlarmedEventDot, otherEvents.any { it.isAlarmSet() },
            CustomizationHelper.getAlarmedEventColor(context))
    }

    private fun showDot(dot: View, show: Boolean, color: Int) {
        dot.visibility = if (show) View.VISIBLE else View.GONE
        // The tint is applied only when the dot is visible.
        if (show) ViewCompat.setBackgroundTintList(dot, ColorStateList.valueOf(color))
    }
}
