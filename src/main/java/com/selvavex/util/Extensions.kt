/*
 * Collects Android helpers for an event list: checks for exact alarms, notifications and overlays,
 * an in-app review launch, a one-shot cut of a TextView's text with a suffix, and the building of
 * a sectioned list. toEventWithViewType calls isDateWithinEvent to tie each EventEntity to the
 * first of today, +1, +2, +7 or +30 days that its range covers. filterEvents then walks those
 * items, which must already be ordered by that date, and uses a small counter to interleave
 * section headers and empty-section rows. setEventText draws one item with a bold part, and the
 * last two functions give other call forms for filterEvents and setEventText.
 */
package com.selvavex.util

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Spanned
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import com.selvavex.R
import com.selvavex.database.EventEntity
import com.google.android.play.core.review.ReviewManagerFactory

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * Below Android 12 (API 31) exact alarms need no runtime permission check, so the answer is true.
 * From API 31 the AlarmManager is asked, and a missing service also counts as true.
 */
fun Context.canScheduleExactAlarms(): Boolean {
    val alarmManager = this.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        alarmManager?.canScheduleExactAlarms() ?: true
    } else true
}

/**
 * Starts the Google Play in-app review flow. The ReviewInfo is requested asynchronously, and only
 * a successful request launches the flow; a failed request ends silently. The context argument
 * only builds the ReviewManager, while the receiver Activity hosts the flow.
 */
fun Activity.showReviewDialog(context: Context) {
    val manager = ReviewManagerFactory.create(context)
    val request = manager.requestReviewFlow()
    // The listener runs when the Task completes. isSuccessful is checked before result is read,
    // because reading the result of a failed Task throws.
    request.addOnCompleteListener { rslt ->
        if (rslt.isSuccessful) {
            val reviewInfo = rslt.result
            // The Task returned by launchReviewFlow is not observed, so whether the dialog was
            // actually shown is not known here.
            manager.launchReviewFlow(this, reviewInfo)
        }
    }
}

/**
 * True when the user has not turned off notifications for the whole app, as reported by
 * NotificationManagerCompat.
 */
fun Context.canPostNotification(): Boolean =
    NotificationManagerCompat.from(this).areNotificationsEnabled()

/**
 * The overlay permission is only checked at runtime from Android 6.0 (API 23). On older versions
 * the function reports true.
 */
fun Context.canDrawOverOtherApps(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        android.provider.Settings.canDrawOverlays(this)
    } else {
        true
    }
}

/**
 * Cuts the text so that it ends at line maxLine, followed by a space and the suffix. It only acts
 * after the view has been laid out, since line ends come from its Layout. A maxLine of zero or
 * less means the first line is used. Text with fewer than maxLine lines is left as it is, while
 * text that reaches exactly maxLine lines still gets the suffix.
 */
fun TextView.setEllipsizedSuffix(maxLine: Int = 2, suffix: String) {
    // The current text is stored only while the tag is null, so a later call does not overwrite it
    // with text that has already been shortened.
    if (this.tag == null) {
        this.tag = this.text
    }
    (this.viewTreeObserver).addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself on its first callback, so the text is changed once.
            // Setting the text below triggers another layout, and a listener left in place would
            // run again on the shortened text.
            this@setEllipsizedSuffix.viewTreeObserver.removeOnGlobalLayoutListener(this)
            when {
                maxLine <= 0 -> {
                    // Example: if the first line ends at index 20 and the suffix is "more", 20 - 4
                    // + 1 = 17 characters are kept and " more" is added.
                    val lineEndIndex = this@setEllipsizedSuffix.layout.getLineEnd(0)
                    val text = this@setEllipsizedSuffix.text.subSequence(0, (lineEndIndex - suffix.length + 1).coerceAtLeast(0)).toString() + " " + suffix
                    this@setEllipsizedSuffix.text = text
                }

                // Reached only for a positive maxLine. getLineEnd(maxLine - 1) is a valid line
                // index here because lineCount is at least maxLine.
                this@setEllipsizedSuffix.lineCount >= maxLine -> {
                    // Example: if line maxLine ends at index 40 and the suffix is "more" (4
                    // chars), the first 37 chars are kept and " more" is added. A line shorter than
                    // suffix.length - 1 keeps nothing before the suffix.
                    val lineEndIndex = this@setEllipsizedSuffix.layout.getLineEnd(maxLine - 1)
                    // subSequence(...).toString() drops any spans, so the new text is plain. After
                    // this, the uncut text can only be reached through the tag stored above.
                    val text = this@setEllipsizedSuffix.text.subSequence(0, (lineEndIndex - suffix.length + 1).coerceAtLeast(0)).toString() + " " + suffix
                    this@setEllipsizedSuffix.text = text
                }
            }
        }
    })
}

/**
 * Runs block with the receiver as this and returns Unit, unlike apply, which returns the receiver.
 * Because the function is inline, the lambda is not allocated as an object.
 */
inline fun <T> T.applyBinding(block: T.() -> Unit) {
    block()
}

/**
 * Turns an EventEntity into a list item tied to the nearest checked day that its date range
 * covers, and picks the icon by whether that day is today.
 */
internal fun EventEntity.toEventWithViewType(today: LocalDate, context: Context): EventWithType {

    // Only these five days are tested, in this order, so an event is tied to the earliest of them
    // that it spans. Example: an event from today+5 to today+10 misses today, +1 and +2 and
    // matches +7. Its originalDate is then today+7, and it gets the arrow icon.
    val candidateDays = arrayOf(today, today.plusDays(1), today.plusDays(2), today.plusDays(7), today.plusDays(30))

    // If no candidate lies in the range, the value stays at LocalDate.now() rather than today.
    // When today is the current date, such an event is then shown with the today icon, and
    // filterEvents places it by that date.
    var dateOriginal: LocalDate = LocalDate.now()
    for (i in candidateDays) {
        if (isDateWithinEvent(i, this)) {
            dateOriginal = i
            break
        }
    }

    // The icon is chosen by comparing with the passed-in today, not with the clock.
    val icon = if (dateOriginal == today) context.getString(R.string.green_checkmate) else context.getString(
            R.string.blue_right_arrow
    )

    // Title, times and is_user_event are copied from the entity. Parameters not given here take
    // EventWithType's defaults.
    return EventWithType(icon, title, event_time, alarm_time, is_user_event, originalDate = dateOriginal)
}

/**
 * Inclusive range test: true exactly when start_date <= date <= end_date. Both dates must be
 * non-null, because each !! throws a NullPointerException otherwise. A range whose end comes
 * before its start matches no date.
 */
fun isDateWithinEvent(date: LocalDate, eventEntity: EventEntity): Boolean {

    // The four checks split the inclusive range into cases: a one-day event on date, date as the
    // first day, date as the last day, and date strictly inside. Example: with start today and end
    // today+2, the date today+2 fails the first two checks and passes the third.
    if (eventEntity.start_date!!.isEqual(date) && eventEntity.end_date!!.isEqual(date)) return true

    if (eventEntity.start_date!!.isEqual(date) && eventEntity.end_date!!.isAfter(date)) return true

    if (eventEntity.start_date!!.isBefore(date) && eventEntity.end_date!!.isEqual(date)) return true

    return eventEntity.start_date!!.isBefore(date) && eventEntity.end_date!!.isAfter(date)

}


// categoryHeader 2 marks a section header, 1 marks an empty-section message
internal fun filterEvents(list: List<EventWithType>?, context: Context): List<EventWithType> {

    // The output mixes real events with header rows (categoryHeader 2) and empty rows
    // (categoryHeader 1). The sections always come in the order today, tomorrow, in two days, next
    // week, next month, and each header is followed by its events or by one empty row.
    val list4Rv: MutableList<EventWithType> = mutableListOf()

    // All section boundaries are measured from the current date read here.
    val today = LocalDate.now()

    // The today header opens every result, whether or not there are events.
    list4Rv.add(
            EventWithType(
                    title = context.getString(R.string.today_without_emoji),
                    categoryHeader = 2
            )
    )

    // A null or empty list gives the full skeleton: each of the five headers followed by an empty
    // row, ten rows in all.
    if (list.isNullOrEmpty()) {

        list4Rv.add(
                EventWithType(
                        title = context.getString(R.string.is_not_event_text),
                        categoryHeader = 1
                )
        )

        list4Rv.add(
                EventWithType(
                        title = getDayTitle(1, context),
                        categoryHeader = 2
                )
        )

        list4Rv.add(
                EventWithType(
                        title = context.getString(R.string.is_not_event_text),
                        categoryHeader = 1
                )
        )

        list4Rv.add(
                EventWithType(
                        title = getDayTitle(2, context),
                        categoryHeader = 2
                )
        )

        list4Rv.add(
                EventWithType(
                        title = context.getString(R.string.is_not_event_text),
                        categoryHeader = 1
                )
        )

        list4Rv.add(
                EventWithType(
                        title = getDayTitle(7, context),
                        categoryHeader = 2
                )
        )

        list4Rv.add(
                EventWithType(
                        title = context.getString(R.string.is_not_event_text),
                        categoryHeader = 1
                )
        )

        list4Rv.add(
                EventWithType(
                        title = getDayTitle(30, context),
                        categoryHeader = 2
                )
        )

        list4Rv.add(
                EventWithType(
                        title = context.getString(R.string.is_not_event_text),
                        categoryHeader = 1
                )
        )

        return list4Rv

    }

    // switcher records how far the sections have got. 1 means the today header is out but nothing
    // is under it, and 2 means today has content. 3, 4 and 5 mean the tomorrow, in-two-days and
    // next-week headers are out, and 6 means the next-month header is out. It only ever grows,
    // which is why the input must be ordered by originalDate; an item out of order is added under
    // whichever section is open.
    var switcher = 1

    // Each item is matched on originalDate against today, +1, +2 and +7. Anything else, including
    // +30 and dates outside these, goes to the next-month section. Before an item is added, every
    // skipped section gets its header and an empty row. Example: items dated today and today+7
    // give today header, item, tomorrow header, empty, in-two-days header, empty, next-week
    // header, item, and then next-month header and empty from the code after the loop.
    for (i in 0 until list.size) {

        if (today.isEqual(list[i].originalDate)) {

            list4Rv.add(list[i])

            // At switcher 2 or above, a today item is simply appended to whatever section is open.
            if (switcher == 1) switcher++

            continue

        }

        if (today.plusDays(1).isEqual(list[i].originalDate)) {

            // No today item came first, so today gets its empty row. The next check then sees 2
            // and adds the tomorrow header in the same pass.
            if (switcher == 1) {

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                switcher++

            }

            // Reached at 2 only once. At 3 the tomorrow header is already out, and the item just
            // joins it.
            if (switcher == 2) {

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.tomorrow_without_emoji),
                                categoryHeader = 2
                        )
                )

                switcher++

            }

            list4Rv.add(list[i])
            continue

        }

        if (today.plusDays(2).isEqual(list[i].originalDate)) {

            // Closes the sections between the current state and +2. From 1, both today and
            // tomorrow get empty rows; from 2, only tomorrow needs its header and an empty row.
            // Either way switcher ends at 3.
            when (switcher) {
                1 -> {
                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.is_not_event_text),
                                    categoryHeader = 1
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.tomorrow_without_emoji),
                                    categoryHeader = 2
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.is_not_event_text),
                                    categoryHeader = 1
                            )
                    )

                    switcher += 2
                }

                2 -> {
                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.tomorrow_without_emoji),
                                    categoryHeader = 2
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.is_not_event_text),
                                    categoryHeader = 1
                            )
                    )

                    switcher++
                }
            }

            // Also reached directly at 3 when the previous item was a tomorrow event. At 4 the
            // in-two-days header is already out.
            if (switcher == 3) {

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.in_two_days),
                                categoryHeader = 2
                        )
                )

                switcher++

            }

            list4Rv.add(list[i])
            continue
        }

        if (today.plusDays(7).isEqual(list[i].originalDate)) {

            // Same catch-up as for +2, one section further: every state from 1 to 3 ends at 4,
            // with an empty row under each section passed over.
            when (switcher) {
                1 -> {
                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.is_not_event_text),
                                    categoryHeader = 1
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.tomorrow_without_emoji),
                                    categoryHeader = 2
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.is_not_event_text),
                                    categoryHeader = 1
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.in_two_days),
                                    categoryHeader = 2
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.is_not_event_text),
                                    categoryHeader = 1
                            )
                    )

                    switcher += 3
                }

                2 -> {

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.tomorrow_without_emoji),
                                    categoryHeader = 2
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.is_not_event_text),
                                    categoryHeader = 1
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.in_two_days),
                                    categoryHeader = 2
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.is_not_event_text),
                                    categoryHeader = 1
                            )
                    )

                    switcher += 2
                }

                3 -> {
                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.in_two_days),
                                    categoryHeader = 2
                            )
                    )

                    list4Rv.add(
                            EventWithType(
                                    title = context.getString(R.string.is_not_event_text),
                                    categoryHeader = 1
                            )
                    )

                    switcher++
                }
            }

            // At 5 the next-week header is already out, and the item joins that section.
            if (switcher == 4) {

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.next_week),
                                categoryHeader = 2
                        )
                )

                switcher++

            }

            list4Rv.add(list[i])
            continue
        }

        // Items with any other date go to the next-month section. This catch-up closes everything
        // up to the next-week section and leaves switcher at 5 from any state from 1 to 4. At 6
        // nothing is added, and the item joins the open next-month section.
        when (switcher) {
            1 -> {
                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.tomorrow_without_emoji),
                                categoryHeader = 2
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.in_two_days),
                                categoryHeader = 2
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.next_week),
                                categoryHeader = 2
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                switcher += 4
            }

            2 -> {
                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.tomorrow_without_emoji),
                                categoryHeader = 2
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.in_two_days),
                                categoryHeader = 2
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.next_week),
                                categoryHeader = 2
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                switcher += 3
            }

            3 -> {

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.in_two_days),
                                categoryHeader = 2
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.next_week),
                                categoryHeader = 2
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                switcher += 2
            }

            4 -> {

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.next_week),
                                categoryHeader = 2
                        )
                )

                list4Rv.add(
                        EventWithType(
                                title = context.getString(R.string.is_not_event_text),
                                categoryHeader = 1
                        )
                )

                switcher++
            }
        }

        if (switcher == 5) {

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.next_month),
                            categoryHeader = 2
                    )
            )

            switcher++

        }

        list4Rv.add(list[i])
        continue

    }// for

    // Closes the sections that received no items after the last one, each with its header and an
    // empty row. At 6 every section is already out, so nothing is added. 1 cannot occur here,
    // because any item moves switcher to at least 2.
    when (switcher) {
        // Example: only today items were given, so tomorrow, in two days, next week and next month
        // each get a header and an empty row, eight rows in all.
        2 -> {
            list4Rv.add(
                    EventWithType(
                            title = getDayTitle(1, context),
                            categoryHeader = 2
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.is_not_event_text),
                            categoryHeader = 1
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = getDayTitle(2, context),
                            categoryHeader = 2
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.is_not_event_text),
                            categoryHeader = 1
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = getDayTitle(7, context),
                            categoryHeader = 2
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.is_not_event_text),
                            categoryHeader = 1
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = getDayTitle(30, context),
                            categoryHeader = 2
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.is_not_event_text),
                            categoryHeader = 1
                    )
            )

        }

        // The last item was in the tomorrow section, so the sections from in two days onward are
        // closed.
        3 -> {

            list4Rv.add(
                    EventWithType(
                            title = getDayTitle(2, context),
                            categoryHeader = 2
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.is_not_event_text),
                            categoryHeader = 1
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = getDayTitle(7, context),
                            categoryHeader = 2
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.is_not_event_text),
                            categoryHeader = 1
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = getDayTitle(30, context),
                            categoryHeader = 2
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.is_not_event_text),
                            categoryHeader = 1
                    )
            )


        }

        // The last item was in the in-two-days section, so next week and next month remain.
        4 -> {

            list4Rv.add(
                    EventWithType(
                            title = getDayTitle(7, context),
                            categoryHeader = 2
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.is_not_event_text),
                            categoryHeader = 1
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = getDayTitle(30, context),
                            categoryHeader = 2
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.is_not_event_text),
                            categoryHeader = 1
                    )
            )


        }

        // The last item was in the next-week section, so only next month is left.
        5 -> {

            list4Rv.add(
                    EventWithType(
                            title = getDayTitle(30, context),
                            categoryHeader = 2
                    )
            )

            list4Rv.add(
                    EventWithType(
                            title = context.getString(R.string.is_not_event_text),
                            categoryHeader = 1
                    )
            )


        }
    }

    return list4Rv

}

/**
 * Maps a day offset to its section title. 1, 2 and 7 have their own strings, and every other
 * value, 30 included, gives the next-month title.
 */
fun getDayTitle(days: Int, context: Context): String {
    return when (days) {
        1 -> context.getString(R.string.tomorrow_without_emoji)
        2 -> context.getString(R.string.in_two_days)
        7 -> context.getString(R.string.next_week)
        else -> {
            context.getString(R.string.next_month)
        }
    }
}

/**
 * Shows one event with a bold part. For user events the text is icon, time with a colon, a space
 * and the title, and the time and space are bold. For other events it is icon then title, and
 * everything from the title to the end is bold.
 */
internal fun TextView.setEventText(event: EventWithType) {

    val isUserEvent = event.is_user_event

    // The alarm time is preferred; the event time is shown only when alarm_time is null.
    val time: LocalTime = event.alarm_time ?: event.event_time

    // If the formatted time is "10:30", timeText becomes "10:30:", and for user events a space
    // separates it from the title.
    val timeText = StringBuilder(FormatUtils.getFormattedTime(time, context))
            .append(":")

    val fullText = if (isUserEvent) {
        event.iconString + timeText + " " + event.title
    } else event.iconString + event.title

    val spannableString = SpannableString(fullText)

    if (!isUserEvent) {
        // title must be non-null here, because !! throws otherwise. indexOf returns the first
        // match, so the span starts at the title unless the same text already occurs in
        // iconString.
        val start = fullText.indexOf(event.title!!)
        val end = fullText.length
        spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    } else {
        // Example: with timeText "10:30:" (6 chars) found at index s, the span covers s to s + 7,
        // which is the six time characters plus the space.
        val start = fullText.indexOf(timeText.toString())
        // bold the time text together with the space after it
        val end = start + timeText.length + 1

        spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    this.text = spannableString
}

// The call forms FullScreenDialogActivity uses: filterEvents as an extension of the list, and
// setEventText with the TextView as the first argument.
@JvmName("filterEventsOf")
internal fun List<EventWithType>?.filterEvents(context: Context): List<EventWithType> =
    filterEvents(this, context)

/**
 * Delegates to the TextView extension above. On the JVM this function and the extension would both
 * be setEventText(TextView, EventWithType), so the separate JVM name keeps the two declarations
 * from clashing, while Kotlin callers still write setEventText.
 */
@JvmName("setEventTextOf")
internal fun setEventText(textView: TextView, event: EventWithType) = textView.setEventText(event)
