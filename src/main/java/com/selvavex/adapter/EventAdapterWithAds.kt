/*
 * Shows a list of events with native ad rows mixed in at fixed intervals. setEvents copies the
 * events into one mixed list and inserts an AdPlaceholder at each ad slot. getItemViewType and
 * onBindViewHolder then read that same list to pick the row layout and the item to bind. When the
 * ad helper reports a new ad list through the registered observer, every placeholder row is
 * re-notified, so its holder binds an ad from the new list. Row edit and delete clicks go to the
 * listener with the event at the row's current position.
 */
package com.selvavex.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.selvavex.R
import com.selvavex.database.EventEntity
import com.selvavex.util.AdmobHelper
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.FormatUtils
import com.google.android.gms.ads.nativead.NativeAd

internal class EventAdapterWithAds(
        context: Context, listener: EventsAdapter.OnEventClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Number of event rows between two ad rows; generateData steps OFFSET + 1 positions per ad,
     * and getNextNativeAd divides by the same amount.
     */
    private var OFFSET: Int = 1
    /**
     * Index in the mixed list where the first ad row goes.
     */
    private var SHIFT: Int = 5

    private val mContext: Context = context

    private var mListener: EventsAdapter.OnEventClickListener? = listener
    /**
     * The list that backs the adapter: EventEntity items and AdPlaceholder items in display order.
     * All position lookups go through it, not through mData.
     */
    private var mRecyclerViewItemsFiltered: ArrayList<Any> = ArrayList()

    /**
     * Set by setEvents to the same list reference as mDataOriginal.
     */
    private var mData: ArrayList<EventEntity> = ArrayList()
    /**
     * Null until the ad helper first reports ads. The observer replaces it with the helper's list,
     * without copying it.
     */
    private var mAdsArray: ArrayList<NativeAd>? = null

    private var mDataOriginal: ArrayList<EventEntity> = ArrayList()

    private var mAdmobHelper: AdmobHelper? = null
    /**
     * Created once, on the first onCreateViewHolder, from the font preference, and shared by every
     * event row.
     */
    private var mDefaultTypeface: Typeface? = null

    private var mHasCustomOffset: Boolean = false

    companion object {
        const val EVENT_VIEW_TYPE = 0
        const val NATIVE_AD_VIEW_TYPE = 1
    }

    /**
     * Stores the new ad list before notifying, so the rebinds that follow read the updated ads.
     */
    private val mNativeAdsObserver: AdmobHelper.NativeAdsCallback = object  :
        AdmobHelper.NativeAdsCallback {
        override fun onNativeAdsChanged(data: ArrayList<NativeAd>) {
            mAdsArray = data
            notifyAdsLoaded()
        }
    }

    /**
     * The adapter stays registered with the shared helper until clear() is called.
     */
    init {
        mAdmobHelper = AdmobHelper.getInstance(context)
        if (mAdmobHelper != null) {
            mAdmobHelper!!.addNativeAdsObserver(mNativeAdsObserver)
        }
    }

    /**
     * Call this when the adapter is discarded, so the helper stops calling back into it.
     */
    fun clear() {
        if (mAdmobHelper != null) {
            mAdmobHelper!!.removeNativeAdsObserver(mNativeAdsObserver)
        }
    }

    /**
     * The bounds check is against the mixed list, so positions count ad rows too. The cast needs
     * the position to hold an event, not a placeholder.
     */
    fun getEvent(position: Int): EventEntity? {
        if (position >= 0 && position < mRecyclerViewItemsFiltered.size) {
            return mRecyclerViewItemsFiltered[position] as EventEntity
        }
        return null
    }

    /**
     * Runs whenever the helper reports changed ads. Only placeholder rows are notified, and each
     * change is posted on its own.
     */
    private fun notifyAdsLoaded() {
        // indexOf finds each placeholder by identity, since AdPlaceholder does not override equals
        // and every slot is a new instance. The scan is posted to the main looper, where setEvents
        // changes the list and RecyclerView updates must run.
        val notifyAdSlots = Runnable {
            for (o in mRecyclerViewItemsFiltered) {
                if (o is AdPlaceholder) {
                    val position = mRecyclerViewItemsFiltered.indexOf(o)
                    Handler(Looper.getMainLooper()).post {
                        notifyItemChanged(position)
                    }
                }
            }
        }
        Handler(Looper.getMainLooper()).post(notifyAdSlots)
    }

    /**
     * Maps a row position to an ad by dividing by OFFSET + 1. Example: OFFSET 1 and position 5
     * give adpos 2. With 4 ads, size is 3 and ads[2] is returned. With 3 ads, size is 2, so more
     * ads are requested and ads[0] is returned.
     */
    private fun getNextNativeAd(position: Int): NativeAd? {
        if (mAdsArray != null && !mAdsArray!!.isEmpty()) {
            var adpos = position / (OFFSET + 1)
            val size = mAdsArray!!.size - 1
            // The last ad is never chosen here, because size is one less than the ad count. A
            // single ad makes the range empty, so it always falls back to ads[0] and requests
            // more.
            if (adpos !in 0 until size) {
                if (adpos >= size) {
                    // request new ads
                    if (mAdmobHelper != null) {
                        mAdmobHelper!!.requestMoreNativeAds()
                    }
                }
                adpos = 0
            }
            return mAdsArray!![adpos]
        }
        return null
    }

    fun setOffset(customOffset: Int) {
        OFFSET = customOffset
        mHasCustomOffset = true
    }

    private fun getOffset(): Int {
        return OFFSET
    }


    fun setEvents(data: ArrayList<EventEntity>) {
        mDataOriginal = data
        mData = data
        generateData()
        notifyDataSetChanged()
    }

    /**
     * Example with SHIFT 5, OFFSET 1 and 7 events: placeholders go in at 5 and 7, then one is
     * appended at 9. The result is E0..E4, Ad, E5, Ad, E6, Ad. An empty event list gives no rows
     * and no ads.
     */
    private fun generateData() {
        if (mData.size > 0) {
            mRecyclerViewItemsFiltered.clear()
            mRecyclerViewItemsFiltered.addAll(mData)
            // place an ad at SHIFT and then after every OFFSET events
            var i = 0
            do {
                // Each insertion grows the list by one, so later positions already count the ads
                // placed before them.
                val position = SHIFT + i * (getOffset() + 1)
                if (position < mRecyclerViewItemsFiltered.size) {
                    mRecyclerViewItemsFiltered.add(position, AdPlaceholder())
                } else if (position == mRecyclerViewItemsFiltered.size) {
                    mRecyclerViewItemsFiltered.add(AdPlaceholder())
                }
                i++
            } while (position <= mRecyclerViewItemsFiltered.size)
        } else {
            mRecyclerViewItemsFiltered.clear()
        }
    }

    /**
     * The view type from getItemViewType decides between the ad layout and the event layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        if (mDefaultTypeface == null) {
            mDefaultTypeface = Typeface.create(CustomizationHelper.getFontPref(parent.context), Typeface.NORMAL)
        }
        if (viewType == NATIVE_AD_VIEW_TYPE) {
            val adLayoutView = inflater.inflate(R.layout.native_ad_list_item, parent, false)
            viewHolder = NativeAdViewHolder(adLayoutView)
        } else {
            val taskLayoutView = inflater.inflate(R.layout.edit_event_list_item, parent, false)
            viewHolder = EventViewHolder(taskLayoutView)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reads the holder's own adapter position and checks it against the mixed list before
        // indexing.
        val adapterPos = holder.adapterPosition
        if (adapterPos < mRecyclerViewItemsFiltered.size) {
            val obj = mRecyclerViewItemsFiltered[adapterPos]
            when (holder.itemViewType) {
                EVENT_VIEW_TYPE -> {
                    populateEventView(obj as EventEntity, holder as EventViewHolder)
                }
                // The ad may be null when no ads have loaded yet; the holder is bound with it
                // anyway.
                NATIVE_AD_VIEW_TYPE -> {
                    (holder as NativeAdViewHolder).bind(getNextNativeAd(adapterPos))
                }
                else -> {
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mRecyclerViewItemsFiltered.size
    }


    /**
     * Placeholders map to the ad type; every other item maps to the event type.
     */
    override fun getItemViewType(position: Int): Int {
        val o = mRecyclerViewItemsFiltered[position]
        return if (o is AdPlaceholder) {
            NATIVE_AD_VIEW_TYPE
        } else {
            EVENT_VIEW_TYPE
        }
    }

    private fun populateEventView(event: EventEntity, viewHolder: EventViewHolder) {
        viewHolder.bind(event)
    }

    /**
     * Marker with no data. Each ad slot gets a new instance.
     */
    class AdPlaceholder {
    }

    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAlarm: ImageView? = itemView.findViewById(R.id.ivAlarm)
        private val btnEdit: AppCompatImageButton? = itemView.findViewById(R.id.btnEdit)
        private val btnDelete: AppCompatImageButton? = itemView.findViewById(R.id.btnDelete)
        private val eventTitle: TextView? = itemView.findViewById(R.id.eventTitle)

        init {
            // The position is read when the button is clicked, so a recycled holder reports the
            // row it shows now.
            btnEdit?.setOnClickListener { _: View? ->
                // A row awaiting rebinding has no position and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val event = mRecyclerViewItemsFiltered[adapterPosition] as EventEntity
                if (mListener != null) {
                    mListener!!.onEditEvent(event, adapterPosition)
                }
            }

            btnDelete?.setOnClickListener { view: View? ->
                // A row awaiting rebinding has no position and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val event = mRecyclerViewItemsFiltered[adapterPosition] as EventEntity
                if (mListener != null) {
                    mListener!!.onDeleteEvent(event, adapterPosition)
                }
            }
        }

        /**
         * The date is formatted as "d MMM yyyy" and put in front of the title, for example "3 Mar
         * 2024: Meeting".
         */
        fun bind(event: EventEntity) {
            val dateStr = FormatUtils.getDateTimeTextFor(event, "d MMM yyyy", mContext)
            if (event.isUserEvent) {
                // The alarm icon is visible only for user events that have an alarm set.
                if (event.isAlarmSet) {
                    ivAlarm?.visibility = if (!event.isAlarmSet) View.GONE else View.VISIBLE
                } else {
                    ivAlarm?.visibility = View.GONE
                }
            } else {
                ivAlarm?.visibility = View.GONE
            }

            eventTitle?.text = "$dateStr: ${event.title}"

            eventTitle?.setTypeface(mDefaultTypeface)

            // Only user events get the edit button; the delete button is shown in every branch.
            if (event.isUserEvent) {
                btnEdit?.visibility = View.VISIBLE
                btnDelete?.visibility = View.VISIBLE
            } else if (event.isGoogleEvent) {
                btnEdit?.visibility = View.GONE
                btnDelete?.visibility = View.VISIBLE
            } else {
                btnEdit?.visibility = View.GONE
                btnDelete?.visibility = View.VISIBLE
            }
        }
    }
}
