package com.selvavex.widget

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.selvavex.R
import com.selvavex.database.DBHelper
import com.selvavex.database.EventDAO
import com.selvavex.database.EventEntity
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.FormatUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter

/**
 * Supplies the list rows for every CalendarWidget instance.
 */
class CalendarWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory? {
        Log.d(TAG, "onGetViewFactory")
        // The widget id extra is never read, so every widget gets a factory with the same today
        // and month data.
        return CalendarRemoteViewsFactory(this)
    }

    /**
     * Row order is today's events (or one empty row), then the month header, then the month's
     * events (or one empty row).
     */
    inner class CalendarRemoteViewsFactory(private val context: Context) : RemoteViewsFactory {
        private var mMonthData: List<EventEntity>? = null
        private var mTodayData: List<EventEntity>? = null
        private val dtfDate = DateTimeFormatter.ofPattern("d MMM", Constants.currentCountry)
        private val dtfDateStart = DateTimeFormatter.ofPattern("d -")
        /**
         * These colors are read once here and read again on every data refresh.
         */
        private var mEventsColor: Int = CustomizationHelper.getEventColor(context)
        private var mAlarmedEventsColor: Int = CustomizationHelper.getAlarmedEventColor(context)
        private var mPrimaryColor = CustomizationHelper.getBackgroundColor(context)

        override fun onCreate() {
            updateEventsData()
        }

        override fun onDataSetChanged() {
            // This callback is allowed to block, so the database is queried synchronously.
            Log.d(TAG, "onDataSetChanged")
            updateEventsData()
        }

        override fun onDestroy() {
        }

        override fun getCount(): Int {
            // With 3 today events and 5 month events the count is 3 + (5 + 1) = 9. With no events
            // at all it is 1 + 2 = 3.
            var viewsSize = 0
            // Add today events count. Always have AT LEAST one item
            val todaySize = if (mTodayData != null) mTodayData!!.size else 0
            viewsSize += if (todaySize == 0) 1 else todaySize
            // Add month events count plus the month name header. Always have AT LEAST one item besides the header
            val monthSize = if (mMonthData != null) mMonthData!!.size else 0
            viewsSize += if (monthSize == 0) 2 else monthSize + 1
            return viewsSize
        }

        override fun getViewAt(position: Int): RemoteViews? {
            val todaySize = mTodayData?.size ?: 0
            val monthSize = mMonthData?.size ?: 0
            val todayItemCount = if (todaySize == 0) 1 else todaySize
            val monthItemCount = if (monthSize == 0) 2 else monthSize + 1
            // With 3 today events and 5 month events, positions 0-2 are today rows, 3 is the
            // header, and 4-8 map to month indexes 0-4.
            return if (position < todayItemCount) {
                // Next we check today data
                if (todaySize == 0) getEmptyItemView() else getTodayItemView(position)
            } else {
                // Then calculate borders position of the month data
                if (position - todayItemCount == 0) {
                    // Show month name header, which is always at the position when month item count starts
                    getMonthHeaderView()
                } else {
                    // Next we check month data
                    if (monthSize == 0) getEmptyItemView() else getMonthItemView(position, todayItemCount, monthItemCount)
                }
            }
        }

        override fun getLoadingView(): RemoteViews? {
            return RemoteViews("com.selvavex", R.layout.widget_loading_view)
        }

        override fun getViewTypeCount(): Int {
            // Must cover every distinct layout getViewAt returns: list item, holiday, imported and
            // header.
            return 4
        }

        /**
         * Ids are plain positions, which shift whenever events are added or removed, so
         * hasStableIds returns false.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        private fun updateEventsData() {
            // Calculate current month boundaries
            val today = LocalDate.now()
            val month = YearMonth.of(today.year, today.month)

            // Initialize data set
            val db: DBHelper? = DBHelper.getInstance(context)
            val eventDAO: EventDAO? = db?.db?.eventDAO()
            // The period runs from the 1st of this month to the 1st of the next; in a 30-day month
            // that is day 30 plus one.
            val nextMonthOnTheFirstDay = month.atEndOfMonth().plusDays(1)
            mTodayData = eventDAO?.getAllForTodaySync(today)
            mMonthData = eventDAO?.getAllForPeriodSync(month.atDay(1), nextMonthOnTheFirstDay)

            // Sort data
            mTodayData = mTodayData?.sortedWith(EventEntity.eventTimeComparator)
            mMonthData = mMonthData?.sortedWith(EventEntity.eventTimeComparator)

            // Update color info
            mEventsColor = CustomizationHelper.getEventColor(context)
            mAlarmedEventsColor = CustomizationHelper.getAlarmedEventColor(context)
            mPrimaryColor = CustomizationHelper.getBackgroundColor(context)
        }

        private fun getMonthHeaderView(): RemoteViews {
            // Assign header resources
            val views = RemoteViews("com.selvavex", R.layout.widget_header_item)

            // Calculate header title
            val currentMonth = LocalDate.now().month
            // The font color is reread on each bind, while the background uses the color cached at
            // the last refresh.
            val fontColor = CustomizationHelper.getFontColor(context)

            // Set views data
            views.setTextViewText(R.id.tvHeaderTitle, FormatUtils.getMonthName(currentMonth))
            views.setTextColor(R.id.tvHeaderTitle, fontColor)
            views.setInt(R.id.tvHeaderTitle, "setBackgroundColor", mPrimaryColor)
            return views
        }

        private fun getTodayItemView(adapterPosition: Int): RemoteViews {
            val todayEvent = getTodayEvent(adapterPosition)
            // Make sure the data was read
            if (todayEvent != null) {
                // Detect 8:00 stub day-of-event alarms
                val isDayOfEventAlarm = todayEvent.isGoogleEvent && todayEvent.isAlarmSet && todayEvent.alarm_time == LocalTime.of(8, 0)
                // A Google event whose alarm is exactly 8:00 counts as a day-of-event reminder: no
                // time is shown and it keeps the normal event color.
                val views = when {
                    // Assign layout depending on event type
                    todayEvent.isHolidayEvent -> RemoteViews("com.selvavex", R.layout.widget_list_item_holiday)
                    // Holiday and imported layouts keep their own text color; only local reminders
                    // are colored here.
                    todayEvent.isGoogleEvent || todayEvent.isBirthdayEvent -> RemoteViews("com.selvavex", R.layout.widget_list_item_imported)
                    else -> {
                        // Assign list item fill colors
                        val tmpView = RemoteViews("com.selvavex", R.layout.widget_list_item)
                        // Mark alarm-set local reminders with special color
                        if (todayEvent.isAlarmSet && !isDayOfEventAlarm) tmpView.setTextColor(R.id.tvEventTitle, mAlarmedEventsColor) else tmpView.setTextColor(R.id.tvEventTitle, mEventsColor)
                        tmpView
                    }
                }
                // Event time prefix is shown for events other than holidays and birthdays
                // Imported Google event with day-of-event reminders may provide 8:00 alarm time. But we do not want to show it in UI
                val timePrefix = if (todayEvent.isHolidayEvent || todayEvent.isBirthdayEvent || isDayOfEventAlarm) "" else FormatUtils.getFormattedTime(todayEvent.alarm_time
                    ?: todayEvent.event_time, this@CalendarWidgetService) + ": "
                // Set data into views
                views.setTextViewText(R.id.tvEventTitle, timePrefix + todayEvent.title.orEmpty())
                return views
            }
            return getErrorItemView()
        }

        private fun getMonthItemView(position: Int, todayItemCount: Int, monthItemCount: Int): RemoteViews? {
            val monthEvent = getMonthEvent(position, todayItemCount, monthItemCount)
            // Make sure the data was read
            if (monthEvent != null) {
                // Detect 8:00 stub day-of-event alarms
                val isDayOfEventAlarm = monthEvent.isGoogleEvent && monthEvent.isAlarmSet && monthEvent.alarm_time == LocalTime.of(8, 0)
                val views = when {
                    // Assign layout depending on event type
                    monthEvent.isHolidayEvent -> RemoteViews("com.selvavex", R.layout.widget_list_item_holiday)
                    monthEvent.isGoogleEvent || monthEvent.isBirthdayEvent -> RemoteViews("com.selvavex", R.layout.widget_list_item_imported)
                    else -> {
                        val tmpView = RemoteViews("com.selvavex", R.layout.widget_list_item)
                        // Mark alarm-set local reminders with special color
                        if (monthEvent.isAlarmSet && !isDayOfEventAlarm) tmpView.setTextColor(R.id.tvEventTitle, mAlarmedEventsColor) else tmpView.setTextColor(R.id.tvEventTitle, mEventsColor)
                        tmpView
                    }
                }
                // If event is holiday, birthday or google event with 8:00 alarm, then don't show time in list
                val timePrefix = if (monthEvent.isHolidayEvent || monthEvent.isBirthdayEvent || isDayOfEventAlarm) "" else FormatUtils.getFormattedTime(monthEvent.alarm_time
                    ?: monthEvent.event_time, this@CalendarWidgetService)

                // Add date prefix to each event
                var datePrefix = ""
                // If event spans several days
                if (monthEvent.end_date != null && monthEvent.end_date != monthEvent.start_date) {
                    // A missing start date makes both checks fall through to an empty date prefix.
                    val startMonthValue = monthEvent.start_date?.monthValue
                    val endMonthValue = monthEvent.end_date?.monthValue
                    // Make sure start and end dates months values are not null
                    if (startMonthValue != null && endMonthValue != null) {
                        // The same month gives e.g. "3 - 5 <month>"; different months give "30
                        // <month> - 2 <next month>".
                        datePrefix = if (startMonthValue == endMonthValue) { // If both dates are in the same month
                            (monthEvent.start_date?.format(dtfDateStart) + " " + monthEvent.end_date?.format(dtfDate))
                        } else { // If dates are in different months
                            (monthEvent.start_date?.format(dtfDate) + " - " + monthEvent.end_date?.format(dtfDate))
                        }
                    } else datePrefix = (monthEvent.start_date?.format(dtfDate) ?: "")
                } // Otherwise assign just start date (as an only event date)
                else datePrefix = (monthEvent.start_date?.format(dtfDate) ?: "")

                // Append time to the prefix where it is shown
                if (!(monthEvent.isHolidayEvent || monthEvent.isBirthdayEvent || isDayOfEventAlarm)) datePrefix += ", $timePrefix"
                // Set data into views
                views.setTextViewText(R.id.tvEventTitle, datePrefix + ": " + (monthEvent.title ?: ""))
                // The row reads like "5 <month>, <time>: Title", or "5 <month>: Title" for
                // holidays, birthdays and 8:00 stubs.
                return views
            }
            return getErrorItemView()
        }

        private fun getEmptyItemView(): RemoteViews {
            // Show empty message
            val views = RemoteViews("com.selvavex", R.layout.widget_list_item)
            views.setTextViewText(R.id.tvEventTitle, getString(R.string.no_events))
            return views
        }

        private fun getErrorItemView(): RemoteViews {
            // Show error message in case we couldn't get data from the array
            val views = RemoteViews("com.selvavex", R.layout.widget_list_item)
            // The error text is a literal rather than a string resource, so it is not localized.
            views.setTextViewText(R.id.tvEventTitle, "Error")
            return views
        }

        /**
         * Only called when mTodayData is non-empty, because getViewAt shows the empty row
         * otherwise.
         */
        private fun getTodayEvent(adapterPosition: Int): EventEntity? {
            // Today events count is used as the upper bound
            val dataSize = if (mTodayData != null) mTodayData!!.size else 0
            // Last valid index, or zero if there is no data
            var correctPosition: Int = if (dataSize > 0) dataSize - 1 else dataSize
            // Clamp position into the valid range
            correctPosition = Math.min(correctPosition, Math.max(0, adapterPosition))
            return mTodayData?.get(correctPosition)
        }

        private fun getMonthEvent(adapterPosition: Int, todayItemCount: Int, monthItemCount: Int): EventEntity? {
            // Skip today items and the month header
            // If the position would be behind the last view, just show the last one
            // If it gets negative, show the first item
            var correctPosition = adapterPosition - todayItemCount - 1
            // With 3 today rows, position 4 maps to month index 4 - 3 - 1 = 0.
            if (correctPosition < 0) {
                correctPosition = 0
            } else if (correctPosition >= monthItemCount) { // Or if position is greater than the items amount, shift it as much as requires to be equal to the last item
                correctPosition = monthItemCount - 1
            }
            // If size of monthly list is less than adapter position, then select last available element
            if (mMonthData != null && correctPosition >= mMonthData!!.size) correctPosition = mMonthData!!.size - 1
            // Only reached when mMonthData is non-empty, so the clamp above never yields -1.
            return mMonthData?.get(correctPosition)
        }
    }

    companion object {
        const val TAG = "CalendarWidgetService"
    }
}
