/*
 * Builds the display texts for dates, times and month names. Every locale-dependent step uses
 * Constants.getCurrentCountry(), and the clock time follows CustomizationHelper's time format
 * setting. The two event texts share datesText and timeText: a date or date range is built first,
 * then a time is appended only for events that have one and aren't holidays or birthdays. The date
 * patterns are mutable statics.
 */
package com.selvavex.util;

import android.content.Context;
import android.content.res.Resources;

import com.selvavex.database.EventEntity;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.Month;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

/**
 * Date and time texts. The patterns are reachable both as fields and through getters.
 */
public class FormatUtils {

    /**
     * Mutable statics, so an assignment anywhere changes every later caller's pattern.
     */
    public static String alarmDateFormatPattern = "EEEE, d MMMM";
    public static String widgetDateFormatPattern = "EEEE, d MMMM";
    public static String toolbarDateFormatPattern = "d MMMM yyyy";

    public static String getAlarmDateFormatPattern() {
        return alarmDateFormatPattern;
    }

    public static String getWidgetDateFormatPattern() {
        return widgetDateFormatPattern;
    }

    public static String getToolbarDateFormatPattern() {
        return toolbarDateFormatPattern;
    }

    public static int dpToPx(int dp) {
        // Uses the system's display density, not a particular context's. At density 2.75, 10 dp
        // gives round(27.5) = 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String firstLetterUpperCase(String text) {
        if (text == null || text.isEmpty()) return text;
        // Uppercases only the first char. For example "monday" becomes "Monday" and "" stays "".
        return text.substring(0, 1).toUpperCase(Constants.getCurrentCountry()) + text.substring(1);
    }

    /** The time in the user's time format setting ("HH:mm" or "hh:mm a"). */
    public static String getFormattedTime(LocalTime time, Context context) {
        // A null time gives an empty string, which is why callers check isEmpty before appending.
        if (time == null) return "";
        // Builds a new formatter on each call, so a changed time format or locale shows on the
        // next call.
        return time.format(DateTimeFormatter.ofPattern(
                CustomizationHelper.getTimeFormat(context), Constants.getCurrentCountry()));
    }

    public static String getMonthName(Month month) {
        // FULL_STANDALONE gives the name as it stands alone, as in a month header. In some
        // languages this form differs from the one used inside a date.
        return month.getDisplayName(TextStyle.FULL_STANDALONE, Constants.getCurrentCountry());
    }

    /** "date" or "start - end", then the time for events that show one. */
    public static String getDateTimeTextFor(EventEntity event, String pattern, Context context) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Constants.getCurrentCountry());
        StringBuilder text = new StringBuilder(datesText(event, formatter));
        String time = timeText(event, context);
        // Example: a single-day event with pattern "d MMM" and time 09:30 gives "5 Mar 09:30". A
        // holiday gives just "5 Mar".
        if (!time.isEmpty()) text.append(' ').append(time);
        return text.toString();
    }

    /** The same as getDateTimeTextFor with the date in bold, as HTML. */
    public static String getDateTimeTextForEventItemHtml(EventEntity event, Context context) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d MMM yyyy", Constants.getCurrentCountry());
        // Only the date part goes inside the bold tags. The time stays outside, as plain text.
        StringBuilder text = new StringBuilder("<b>").append(datesText(event, formatter)).append("</b>");
        String time = timeText(event, context);
        if (!time.isEmpty()) text.append(' ').append(time);
        return text.toString();
    }

    private static String datesText(EventEntity event, DateTimeFormatter formatter) {
        LocalDate start = event.getStart_date();
        LocalDate end = event.getEnd_date();
        // A missing start gives an empty date even when the end is set.
        if (start == null) return "";
        String text = start.format(formatter);
        // Example: start 1 May, end 3 May gives "1 May 2024 - 3 May 2024" with the item pattern.
        // An end equal to the start gives just one date.
        if (end != null && !end.equals(start)) text += " - " + end.format(formatter);
        return text;
    }

    // Holidays and birthdays are all-day, so they show no time.
    private static String timeText(EventEntity event, Context context) {
        if (event.isHolidayEvent() || event.isBirthdayEvent()) return "";
        // The alarm time takes precedence over the event time when both are set.
        LocalTime time = event.getAlarm_time() != null ? event.getAlarm_time() : event.getEvent_time();
        return getFormattedTime(time, context);
    }
}
