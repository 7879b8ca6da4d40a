/*
 * Shows events in a list, one row per event, with no ad rows. The list passed to setEvents is used
 * directly, and removeEvent takes items out of that same list. Normal and bold typefaces are built
 * from the font preference on the first onCreateViewHolder, and each bind uses them. Holiday rows
 * get dark red text and a bold title. Other rows are colored by their event kind and alarm state.
 * Edit, delete and send clicks pass the bound event and the row's current position to the
 * listener.
 */
package com.selvavex.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.selvavex.R
import com.selvavex.database.EventEntity
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.FormatUtils

class EventsAdapter(listener: OnEventClickListener?) : RecyclerView.Adapter<EventsAdapter.EventsViewHolder>() {
    /**
     * The position passed to each callback is the holder's adapter position at click time.
     */
    interface OnEventClickListener {
        fun onEditEvent(event: EventEntity?, position: Int)
        fun onDeleteEvent(event: EventEntity?, position: Int)
        fun onSendEvent(event: EventEntity?, position: Int)
    }

    private var mListener: OnEventClickListener?
    private var mEvents: ArrayList<EventEntity> = ArrayList()

    private var mDefaultTypeface: Typeface? = null
    private var mBoldTypeface: Typeface? = null

    init {
        mListener = listener
    }

    fun getEvent(position: Int): EventEntity? {
        return if (position in mEvents.indices) {
            mEvents[position]
        } else null
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so later removals change the caller's
     * list too.
     */
    fun setEvents(events: ArrayList<EventEntity>) {
        mEvents = events
        notifyDataSetChanged()
    }

    /**
     * Replaces the list with a new empty one, leaving the caller's previous list untouched.
     */
    fun resetEvents() {
        mEvents = ArrayList()
        notifyDataSetChanged()
    }

    /**
     * The event must be in the list; indexOf finds it with EventEntity's equals.
     */
    fun removeEvent(event: EventEntity) {
        if (mEvents != null) {
            val position = mEvents.indexOf(event)
            mEvents.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    inner class EventsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val eventDateTime: TextView? = itemView.findViewById(R.id.eventDateTime)
        private val ivAlarm: ImageView? = itemView.findViewById(R.id.ivAlarm)
        private val btnEdit: AppCompatImageButton? = itemView.findViewById(R.id.btnEdit)
        private val btnSend: AppCompatImageButton?= itemView.findViewById(R.id.btnSend)
        private val btnDelete: AppCompatImageButton? = itemView.findViewById(R.id.btnDelete)
        private val eventTitle: TextView? = itemView.findViewById(R.id.eventTitle)

        /**
         * Every branch sets visibility, color and listeners again, so a recycled row keeps nothing
         * from the event it showed before.
         */
        fun bind(event: EventEntity) {
            eventTitle?.text = event.title

            if (event.isUserEvent) {
                if (event.isAlarmSet) {
                    ivAlarm?.visibility = if (!event.isAlarmSet) View.GONE else View.VISIBLE
                } else {
                    ivAlarm?.visibility = View.GONE
                }
            } else {
                ivAlarm?.visibility = View.GONE
            }

            // FormatUtils supplies the date/time as HTML, and it is rendered here in compact mode.
            eventDateTime?.text = HtmlCompat
                .fromHtml(FormatUtils.getDateTimeTextForEventItemHtml(
                    event, itemView.context), HtmlCompat.FROM_HTML_MODE_COMPACT)

            if (event.isUserEvent) {
                btnEdit?.visibility = View.VISIBLE
                btnDelete?.visibility = View.VISIBLE
            } else if (event.isGoogleEvent || event.isBirthdayEvent) {
                btnEdit?.visibility = View.GONE
                btnDelete?.visibility = View.VISIBLE
            } else {
                btnEdit?.visibility = View.GONE
                btnDelete?.visibility = View.VISIBLE
            }

            // Both typefaces are set together in onCreateViewHolder, which always runs before
            // bind, so the null check covers the bold one too.
            if (event.isHolidayEvent) {
                val eventColor = itemView.context.resources.getColor(R.color.darkRed)
                eventTitle?.setTextColor(eventColor)
                eventDateTime?.setTextColor(eventColor)

                if (mDefaultTypeface != null) {
                    eventTitle?.setTypeface(mBoldTypeface)
                }

            } else {

                if (mDefaultTypeface != null) {
                    eventTitle?.setTypeface(mDefaultTypeface)
                }

                // User events take the alarmed color or the plain event color from the
                // customization settings; all other events use black.
                val eventColor: Int
                if (event.isUserEvent) {
                    eventColor = if (event.isAlarmSet) {
                        CustomizationHelper.getAlarmedEventColor(itemView.context)
                    } else {
                        CustomizationHelper.getEventColor(itemView.context)
                    }
                } else if (event.isGoogleEvent || event.isBirthdayEvent) {
                    eventColor = itemView.context.resources.getColor(R.color.black)
                } else {
                    eventColor = itemView.context.resources.getColor(R.color.black)
                }
                eventTitle?.setTextColor(eventColor)
                eventDateTime?.setTextColor(eventColor)
            }

            // The listeners capture the event bound here, but they read the position at click
            // time.
            btnEdit?.setOnClickListener {
                mListener?.onEditEvent(event, adapterPosition)
            }

            btnDelete?.setOnClickListener {
                mListener?.onDeleteEvent(event, adapterPosition)
            }

            btnSend?.setOnClickListener {
                mListener?.onSendEvent(event, adapterPosition)
            }
        }

    }

    /**
     * The typefaces are built once and reused for every row created later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (mDefaultTypeface == null) {
            mDefaultTypeface = Typeface.create(CustomizationHelper.getFontPref(parent.context), Typeface.NORMAL)
        }

        if (mBoldTypeface == null) {
            mBoldTypeface = Typeface.create(CustomizationHelper.getFontPref(parent.context), Typeface.BOLD)
        }

        val view = inflater.inflate(R.layout.calendar_event_list_item2, parent, false)
        return EventsViewHolder(view)
    }

    override fun onBindViewHolder(holder: EventsViewHolder, position: Int) {
        // Indexes with the holder's adapter position instead of the position argument.
        val event = mEvents[holder.adapterPosition]
        holder.bind(event)
    }

    override fun getItemCount(): Int {
        return mEvents.size
    }
}
