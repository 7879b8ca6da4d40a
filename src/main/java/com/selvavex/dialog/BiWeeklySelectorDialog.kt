/*
 * Dialog that lets the user pick a pair of weekdays for a bi-weekly schedule. It lists Monday
 * through Sunday through BiWeeklyAdapter and can preselect a pair passed to getInstance. On OK it
 * hands the adapter's chosen pair to the listener; Cancel only dismisses the dialog. The preset
 * pair and the listener are plain fields, so they survive re-creation only through
 * BaseDialogFragment's retained instance.
 */
package com.selvavex.dialog

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvavex.R
import com.selvavex.adapter.BiWeeklyAdapter

import org.threeten.bp.DayOfWeek

class BiWeeklySelectorDialog : BaseDialogFragment() {

    private var listener: OnClickListener? = null
    /**
     * A null value means no preset, and the adapter then starts with nothing selected.
     */
    private var mBiWeeklyDayPair: Pair<DayOfWeek, DayOfWeek>? = null

    companion object {

        fun getInstance(
            biWeeklyDayPair: Pair<DayOfWeek, DayOfWeek>?,
            listener: OnClickListener
        ): BiWeeklySelectorDialog {
            val dialog = BiWeeklySelectorDialog()
            dialog.mBiWeeklyDayPair = biWeeklyDayPair
            dialog.listener = listener
            return dialog
        }
    }

    interface OnClickListener {
        fun onSelect(dayPair: Pair<DayOfWeek, DayOfWeek>?)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bi_weekly_dialog, container, false)
        // The adapter receives a fresh list on each view creation, so any selection lives only in
        // this adapter instance.
        val mBiWeeklyAdapter = BiWeeklyAdapter(getWeekList())

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = mBiWeeklyAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)

        val btnOK = view.findViewById<AppCompatButton>(R.id.btnOK)
        val btnCancel = view.findViewById<AppCompatButton>(R.id.btnCancel)

        btnOK?.setOnClickListener {
            // The value is whatever getPairDays yields, which the listener type allows to be null,
            // for example when no valid pair is chosen.
            listener?.onSelect(mBiWeeklyAdapter.getPairDays())
            dialog?.dismiss()
        }

        btnCancel?.setOnClickListener {
            dialog?.dismiss()
        }

        // Runs after the adapter is attached, so the preset selection is applied to the list being
        // shown.
        mBiWeeklyDayPair?.let {
            mBiWeeklyAdapter.updateItems(it)
        }
        setStyle(STYLE_NO_TITLE, 0)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(R.color.transparent)
            )
        )
        return view
    }

    /**
     * Monday comes first, and this order sets the row order in the list.
     */
    private fun getWeekList(): MutableList<DayOfWeek> {
        return  mutableListOf(
            DayOfWeek.MONDAY,
            DayOfWeek.TUESDAY,
            DayOfWeek.WEDNESDAY,
            DayOfWeek.THURSDAY,
            DayOfWeek.FRIDAY,
            DayOfWeek.SATURDAY,
            DayOfWeek.SUNDAY
        )
    }
}
