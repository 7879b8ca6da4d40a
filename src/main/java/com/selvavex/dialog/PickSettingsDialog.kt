/*
 * Shows a titled single-choice list of strings and reports the chosen row index through
 * OnClickListener.onSubmit. In normal mode rows show the strings, and OK reports the index only
 * when a row is selected. In font mode each string is used as a typeface family name, and rows are
 * labelled by number. OK only records the index in selectedIndex, and onDismiss reports that value
 * on every dismissal. Title, mode and selection are written to the saved bundle, but the list and
 * listener aren't and have to be supplied through setData and setListener.
 */
package com.selvavex.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvavex.R

class PickSettingsDialog : BaseDialogFragment() {

    private var mTitle: String? = null
    private var mList: RecyclerView? = null
    private var mListener: PickSettingsDialog.OnClickListener? = null
    private val mAdapter = SettingsAdapter()
    private var mData: ArrayList<String>? = null
    private var isFonts = false
    /**
     * Value reported by onDismiss in font mode; it changes only when restored from the bundle or
     * when OK is pressed, otherwise it stays -1.
     */
    private var selectedIndex = -1

    fun setListener(listener: PickSettingsDialog.OnClickListener) { mListener = listener }

    fun setData(data: ArrayList<String>) {
        mData = data
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mTitle?.let { outState.putString("title", it) }
        outState.putBoolean("isFonts", isFonts)
        outState.putInt("selection", mAdapter.selectedItemIndex)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        savedInstanceState?.let {
            if (it.containsKey("title")) mTitle = it.getString("title")
            if (it.containsKey("isFonts")) isFonts = it.getBoolean("isFonts")
            if (it.containsKey("selection")) {
                // Restores both the highlighted row and the index reported on dismissal, so a
                // recreated font dialog dismissed without OK still reports the restored value.
                mAdapter?.selectedItemIndex = it.getInt("selection").also { i -> selectedIndex = i }
            }
        }
        return AlertDialog.Builder(context)
            .setTitle(mTitle)
            .setView(R.layout.dialog_settings_picker)
            .setPositiveButton(R.string.ok) { _, _ ->
                if (isFonts) {
                    // Font mode defers reporting to onDismiss, which also runs after Cancel, so
                    // Cancel reports whatever selectedIndex last held.
                    selectedIndex = mAdapter.selectedItemIndex
                } else {
                    // Leaves the handler without reporting when no row is selected or no list is
                    // set.
                    mAdapter.getSelectedEntry() ?: return@setPositiveButton
                    mListener?.onSubmit(mAdapter.selectedItemIndex)
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
            }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (isFonts) mListener?.onSubmit(selectedIndex)
    }

    override fun onStart() {
        super.onStart()

        mList = dialog?.findViewById(R.id.list)
        mList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mList?.adapter = mAdapter
    }

    fun setSelectedItem(selectedItem: Int) {
        // Changes only the highlighted row, not selectedIndex, so in font mode this value is
        // reported only after OK.
        mAdapter?.selectedItemIndex = selectedItem
    }

    inner class SettingsAdapter : RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {
        var selectedItemIndex = -1

        /**
         * Returns null when the list is missing or no row is selected.
         */
        fun getSelectedEntry(): String? {
            mData?.let {
                if (selectedItemIndex > -1) {
                    return it[selectedItemIndex]
                }
            }
            return null
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                layoutInflater.inflate(R.layout.setting_item, parent, false)
            return ViewHolder(view)
        }

        /**
         * A dialog without data shows an empty list.
         */
        override fun getItemCount() = if (mData != null) mData!!.size else 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            mData?.let { data ->
                data[holder.adapterPosition].apply {
                    holder.bind(this)
                }
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var rbSetting: AppCompatCheckedTextView? = null

            init {
                rbSetting = itemView.findViewById(R.id.rbSetting)

                rbSetting?.run {
                    setOnClickListener {
                        if (selectedItemIndex > -1) SettingsAdapter@notifyItemChanged(
                            selectedItemIndex
                        )
                        selectedItemIndex = adapterPosition
                        rbSetting?.isChecked = true
                    }
                }
            }

            fun bind(entry: String) {
                rbSetting?.isChecked = adapterPosition == selectedItemIndex

                if (isFonts) {
                    mData?.let { data ->
                        data[adapterPosition].apply {
                            // Renders the row in the font named by the entry; the label below is
                            // the style string plus the 1-based position, e.g. position 2 is
                            // labelled with that string followed by 3.
                            Typeface.create(this, Typeface.NORMAL)?.let {
                                rbSetting?.typeface = it
                            }
                        }
                    }
                    rbSetting?.text = "${getString(R.string.style)} ${adapterPosition + 1}"
                } else {
                    rbSetting?.text = entry
                }
            }
        }
    }

    interface OnClickListener {
        fun onSubmit(selected: Int)
    }

    companion object {
        fun getInstance(
            listener: PickSettingsDialog.OnClickListener,
            title: String,
            array: ArrayList<String>,
            isFonts: Boolean
        ): PickSettingsDialog =
            PickSettingsDialog().apply {
                mListener = listener
                mTitle = title
                mData = array
                this.isFonts = isFonts
            }
    }
}
