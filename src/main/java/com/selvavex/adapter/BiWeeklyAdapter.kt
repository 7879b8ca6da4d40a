/*
 * Shows each day in weekList as a checkbox and lets the user tick at most two, recording ticked
 * rows by adapter position in positionSets. A caller restores an earlier choice with updateItems,
 * which stores the days and rebinds every row; binding then ticks those boxes. getPairDays reads
 * the selection back as a pair of days.
 */
package com.selvavex.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.selvavex.R
import com.selvavex.util.Constants
import com.selvavex.util.FormatUtils
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle

class BiWeeklyAdapter(
    private val weekList: List<DayOfWeek>
) : RecyclerView.Adapter<BiWeeklyAdapter.ViewHolder>() {

    /**
     * Locale used for the day names in ViewHolder.bind.
     */
    private val defaultLocale = Constants.getCurrentCountry()
    /**
     * Adapter positions currently ticked; mutableSetOf keeps insertion order, which getPairDays
     * relies on.
     */
    private val positionSets = mutableSetOf<Int>()
    /**
     * Days to show as ticked on the next bind; filled only by updateItems and never emptied.
     */
    private val checkedDays = mutableSetOf<DayOfWeek>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.week_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = weekList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(weekList[holder.adapterPosition])
        // A new listener replaces the one from the row's previous bind, so a recycled row reports
        // for its current position.
        holder.weekTitle?.setOnCheckedChangeListener { button, isChecked ->
            if (positionSets.contains(holder.adapterPosition)) {
                if (isChecked) {
                    positionSets.add(holder.adapterPosition)
                } else {
                    positionSets.remove(holder.adapterPosition)
                }
            }

            // At most two days can be selected
            when {
                // With two already recorded, a further tick is undone; setting the box false fires
                // this listener again, but that position is not in the set, so nothing more
                // changes.
                positionSets.size == 2 -> {
                    button.isChecked = false
                }

                isChecked -> {
                    positionSets.add(holder.adapterPosition)
                }
            }
        }

        // Runs after the listener is attached, so a restored day ticked here is also added to
        // positionSets.
        holder.weekTitle?.isChecked = checkedDays.contains(weekList[holder.adapterPosition])
    }

    fun getPairDays(): Pair<DayOfWeek, DayOfWeek>? {
        if (positionSets.isEmpty()) {
            return null
        }
        // First and last in tick order: ticking Monday (position 0) then Thursday (position 3)
        // gives (MONDAY, THURSDAY); with one tick both halves are the same day.
        return Pair(weekList[positionSets.first()], weekList[positionSets.last()])
    }

    fun updateItems(pair: Pair<DayOfWeek, DayOfWeek>) {
        checkedDays.run {
            add(pair.first)
            add(pair.second)
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val weekTitle: CheckBox? = itemView.findViewById(R.id.chekedTV)

        fun bind(weekName: DayOfWeek) {
            weekTitle?.run {
                val fullName = weekName.getDisplayName(TextStyle.FULL, defaultLocale)
                text = FormatUtils.firstLetterUpperCase(fullName)
            }
        }
    }

}
