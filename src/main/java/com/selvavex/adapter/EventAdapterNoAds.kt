/*
 * Lists events as rows with a date-prefixed title, an alarm icon, and edit and delete buttons, all
 * in one view type. The event list starts empty and is replaced wholesale by setEvents. getEvent
 * reads the list with a bounds check. Each EventViewHolder wires its button listeners once, when
 * it is created. At click time it looks up the event by the row's current adapter position and
 * passes it to the optional EventsAdapter.OnEventClickListener. The row typeface is built on the
 * first row creation from the font preference and shared by all rows.
 */
package com.selvavex.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.selvavex.R
import com.selvavex.database.EventEntity
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.FormatUtils

class EventAdapterNoAds(private val mContext: Context, onEventClickListener: EventsAdapter.OnEventClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the very list given to setEvents, not a copy.
     */
    private var mData: ArrayList<EventEntity>
    private var mListener: EventsAdapter.OnEventClickListener?
    private var mDefaultTypeface: Typeface? = null
    fun getEvent(position: Int): EventEntity? {
        // With 3 events, positions 0 to 2 return an event, while -1 or 3 return null instead of
        // throwing.
        return if (position >= 0 && position < mData.size) {
            mData[position]
        } else null
    }

    fun setEvents(data: ArrayList<EventEntity>) {
        mData = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (mDefaultTypeface == null) {
            // Only the first call reads the font preference, so a later change to it does not
            // reach rows of this adapter.
            mDefaultTypeface = Typeface.create(CustomizationHelper.getFontPref(parent.context), Typeface.NORMAL)
        }
        val view = inflater.inflate(R.layout.edit_event_list_item, parent, false)
        return EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips binding for a position past the end of the list rather than indexing out of range.
        if (position < itemCount) {
            val event = mData[position]
            populateEventView(event, holder as EventViewHolder)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    private fun populateEventView(event: EventEntity, viewHolder: EventViewHolder) {
        viewHolder.bind(event)
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same layout, so one constant type is enough.
        return EVENT_VIEW_TYPE
    }

    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAlarm: ImageView?
        private val eventTitle: TextView?
        private val btnEdit: AppCompatImageButton?
        private val btnDelete: AppCompatImageButton?
        fun bind(event: EventEntity) {
            val dateText: String = FormatUtils.getDateTimeTextFor(event, "d MMM yyyy", mContext)
            // The alarm icon is shown only for user events with an alarm set. Every other branch
            // hides it explicitly, so a recycled row does not keep an icon from its previous
            // event.
            if (event.isUserEvent) {
                if (event.isAlarmSet) {
                    ivAlarm?.visibility = View.VISIBLE
                } else {
                    ivAlarm?.visibility = View.GONE
                }
            } else {
                ivAlarm?.visibility = View.GONE
            }
            if (eventTitle != null) {
                eventTitle.text = "$dateText: ${event.title}"
                eventTitle.typeface = mDefaultTypeface
            }
            // Only user-created events can be edited
            if (event.isUserEvent) {
                btnEdit?.visibility = View.VISIBLE
            } else if (event.isGoogleEvent) {
                btnEdit?.visibility = View.GONE
            } else {
                btnEdit?.visibility = View.GONE
            }
            // Delete is offered for every event, whatever its source.
            btnDelete?.visibility = View.VISIBLE
        }

        /**
         * Views are looked up and listeners attached once per holder. The listeners read
         * adapterPosition when clicked, not the position from bind, so they follow the row as
         * items move.
         */
        init {
            ivAlarm = itemView.findViewById(R.id.ivAlarm)
            eventTitle = itemView.findViewById(R.id.eventTitle)
            btnEdit = itemView.findViewById(R.id.btnEdit)
            btnDelete = itemView.findViewById(R.id.btnDelete)
            btnEdit?.setOnClickListener {
                // A row awaiting rebinding has no position and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val event = mData[adapterPosition]
                mListener?.onEditEvent(event, adapterPosition)
            }
            btnDelete?.setOnClickListener {
                // A row awaiting rebinding has no position and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val event = mData[adapterPosition]
                mListener?.onDeleteEvent(event, adapterPosition)
            }
        }
    }

    companion object {
        const val EVENT_VIEW_TYPE = 0
    }

    /**
     * Runs after the property initializers above, so mData is an empty list until setEvents is
     * called.
     */
    init {
        mData = ArrayList()
        mListener = onEventClickListener
    }
}
