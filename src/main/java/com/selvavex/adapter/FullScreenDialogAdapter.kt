/*
 * Displays a flat list of EventWithType items as two kinds of RecyclerView row: day headers for
 * viewType 2 and event rows for any other value. getItemViewType passes each item's viewType to
 * onCreateViewHolder, which inflates the matching binding, and onBindViewHolder hands the item to
 * that holder's bind. Both inner holders read the adapter's context and events list, and event
 * rows also look at the next item to decide their bottom padding.
 */
package com.selvavex.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.selvavex.R
import com.selvavex.databinding.ItemEventDayTitleBinding
import com.selvavex.databinding.ItemEventTitleBinding
import com.selvavex.util.EventWithType
import com.selvavex.util.FormatUtils
import com.selvavex.util.applyBinding

class FullScreenDialogAdapter(
    private val events: List<EventWithType>,
    private val context: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 2) {
            val dayTitleBinding = ItemEventDayTitleBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ViewHolderDay(dayTitleBinding)
        } else {
            val binding = ItemEventTitleBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ViewHolderEvent(binding)
        }
    }

    override fun getItemCount(): Int = events.size

    /**
     * The holder class, fixed by getItemViewType for this same position, decides which bind runs.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: EventWithType = events[position]
        if (holder is ViewHolderDay) {
            holder.bind(item)
        } else if (holder is ViewHolderEvent) {
            holder.bind(item)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return events[position].viewType
    }

    inner class ViewHolderDay(private val binding: ItemEventDayTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("ResourceAsColor")
        fun bind(eventEntity: EventWithType) {
            binding.applyBinding {
                titleDay.text = eventEntity.title
                titleDay.setBackgroundColor(getColorToDays(eventEntity.title))
            }
        }

        /**
         * Titles are compared by exact equality with localized strings, so a null or unmatched
         * title gets black.
         */
        private fun getColorToDays(title: String?): Int {
            return when (title) {
                context.getString(R.string.today_without_emoji) -> ContextCompat.getColor(context, R.color.today_text_color)
                context.getString(R.string.tomorrow_without_emoji) -> ContextCompat.getColor(context, R.color.tomorrow_text_color)
                context.getString(R.string.in_two_days) -> ContextCompat.getColor(context, R.color.in_two_days_text_color)
                context.getString(R.string.next_week) -> ContextCompat.getColor(context, R.color.next_week_text_color)
                else -> Color.BLACK
            }
        }
    }

    inner class ViewHolderEvent(private val binding: ItemEventTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(eventEntity: EventWithType) {

            val isUserEvent = eventEntity.is_user_event
            val alarmTime = eventEntity.alarm_time

            // A set alarm time is shown in place of the event time.
            val time =
                if (alarmTime != null) {
                    alarmTime
                } else {
                    eventEntity.event_time
                }

            // A colon is appended to the formatted time, so a formatted 10:30 becomes the prefix
            // 10:30:.
            val titleTime = StringBuilder(FormatUtils.getFormattedTime(time, context))
                .append(":")
            // Only user events carry the time prefix, which is followed by a space before the
            // title.
            val builderTitle =
                if (isUserEvent) eventEntity.iconString + titleTime + " " + eventEntity.title
                else eventEntity.iconString + eventEntity.title

            val spannableString = SpannableString(builderTitle)
            val start: Int
            val end: Int
            binding.title.text = builderTitle
            val styledText: String = binding.title.text.toString()

            // Regular events get a bold title, user events a bold time prefix
            if (!isUserEvent) {
                // Bold runs from the title's first occurrence to the end of the text.
                start = styledText.indexOf(eventEntity.title!!)
                end = styledText.length
                spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                start = styledText.indexOf(titleTime.toString())
                // The extra 1 takes in the space after the prefix: with a two-character icon and
                // the six-character prefix 10:30:, start is 2 and end is 2 + 6 + 1 = 9.
                end = start + titleTime.length + 1

                Log.i("LLLLL", "bind: $titleTime")
                spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.title.text = spannableString


            // A row that ends a group, meaning the last row or one directly before a day header,
            // gets 16 px bottom padding unless it is the no-events placeholder. The final branch
            // resets the padding to zero because a recycled holder keeps the padding from its
            // previous bind.
            if (adapterPosition == events.lastIndex) {
                binding.eventTitleContainer.setPadding(0, 0, 0, 16)
            } else if (adapterPosition + 1 < events.size &&
                events[adapterPosition + 1].viewType == 2 &&
                events[adapterPosition].title != context.getString(R.string.is_not_event_text)
            ) {
                binding.eventTitleContainer.setPadding(0, 0, 0, 16)
            } else {
                binding.eventTitleContainer.setPadding(0, 0, 0, 0)
            }
            // Every event row requires a non-null title here.
            setArrowsVisible(eventEntity.title!!)
        }

        /**
         * The no-events placeholder, recognized by its localized text, is centered without arrows,
         * and all other rows show both arrows with top-start text.
         */
        private fun setArrowsVisible(eventTitle: String) {
            binding.applyBinding {
                val isNotEvent = eventTitle == context.getString(R.string.is_not_event_text)
                rightArrowIcon.isVisible = !isNotEvent
                leftArrowIcon.isVisible = !isNotEvent
                title.gravity = if (isNotEvent) Gravity.CENTER else Gravity.TOP or Gravity.START
            }
        }
    }

}
