/*
 * Shows a single-choice list of alarm sounds and plays a preview whenever a row is tapped. The
 * list starts with one bundled anthem resource, followed by the device's ringtones and alarm
 * tones. onCreateDialog fills mData (titles in display order) and mRingtonesMap (title to Uri)
 * through loadRingtones and preselects a row; onStart then attaches the adapter to the inflated
 * list. OK looks the chosen title up in the map and passes its Uri and title to the listener. A
 * single MediaPlayer in mp is shared by preview clicks and onStop, which releases it, and the
 * listener isn't kept in the saved state.
 */
package com.selvavex.dialog

import android.app.Dialog
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvavex.R
import com.selvavex.util.CustomizationHelper

class PickRingtoneDialog : BaseDialogFragment() {

    private var mListRingtones: RecyclerView? = null
    private var mListener: OnClickListener? = null
    private val mAdapter = RingtonesAdapter()
    /**
     * Titles in list order; adapter positions index into this list, and each title is also a key
     * of mRingtonesMap.
     */
    private var mData = arrayListOf<String>()
    private var mp: MediaPlayer? = null
    private val mRingtonesMap = hashMapOf<String, Uri>()

    fun setListener(listener: OnClickListener) { mListener = listener }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the row index is saved; on recreation loadRingtones rebuilds the list and applies
        // this index instead of matching the current alarm sound.
        mAdapter?.let { outState.putInt("selection", it.getSelectedIndex()) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        var selectedIndex = -1
        savedInstanceState?.let {
            if (it.containsKey("selection")) selectedIndex = it.getInt("selection")
        }
        // Runs before the view exists, so the adapter already holds data and a selection when
        // onStart attaches it.
        loadRingtones(selectedIndex)

        return AlertDialog.Builder(context)
            .setTitle(getString(R.string.alarm_sound))
            .setView(R.layout.dialog_settings_picker)
            .setPositiveButton(R.string.ok) { _, _ ->
                val position = mAdapter.selectedItemIndex
                // -1 means no row was picked, so OK then closes without calling the listener.
                if (position > -1) {
                    val title = mData[position]
                    mRingtonesMap[title]?.let {
                        mListener?.onSubmit(it, title)
                    }
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
            }
            .create()
    }

    override fun onStart() {
        super.onStart()

        mListRingtones = dialog?.findViewById(R.id.list)
        mListRingtones?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mListRingtones?.adapter = mAdapter
    }

    override fun onStop() {
        super.onStop()
        stopPlaying()
    }

    private fun playSound(uri: Uri) {
        try {
            // Releases any earlier preview first, so tapping several rows never leaves two players
            // running.
            stopPlaying()
            mp = MediaPlayer.create(context, uri)
            mp?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopPlaying() {
        try {
            mp?.stop()
            mp?.release()
            mp = null
        } catch (e: Exception) {
          e.printStackTrace()
        }
    }

    private fun loadRingtones(selection: Int) {
        mRingtonesMap.clear()
        mData.clear()
        val alarmSound = CustomizationHelper.getAlarmSound(context)
        val anthem = Uri.parse("android.resource://com.selvavex/raw/anthem_id")
        var index = -1 // -1 means the current alarm sound wasn't found in the list

        // The anthem always takes position 0, which is why cursor rows are counted from 1 below.
        getString(R.string.anthem_name).let { title ->
            mRingtonesMap[title] = anthem
            mData.add(title)
            if (alarmSound.toString() == anthem.toString()) index = 0
        }
        val manager = RingtoneManager(context).apply {
            // Lists both ringtones and alarm sounds in one cursor.
            setType(RingtoneManager.TYPE_RINGTONE or RingtoneManager.TYPE_ALARM)
        }
        val cursor = manager.cursor
        // Counts cursor rows starting at 1; a skipped duplicate title bypasses the increment below
        // through continue.
        var i = 1
        while (cursor.moveToNext()) {
            val displayName = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
            // Builds the URI as the collection URI, a slash and the row id, which is the form
            // compared with the stored alarm sound.
            val uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) +
                    "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX)
            if (displayName != null && uri != null) {
                // duplicate titles are skipped and don't take a position in the list
                if (mRingtonesMap.containsKey(displayName)) continue
                mRingtonesMap[displayName] = Uri.parse(uri)
                mData.add(displayName)
                // The first matching row wins, so later rows with the same URI don't move the
                // preselection.
                if (index == -1 && alarmSound != null && alarmSound.toString() == uri) {
                    index = i
                }
            }
            i++
        }
        cursor.close()
        // A restored selection takes precedence over the row matched from the stored alarm sound.
        if (selection > -1) {
            mAdapter.setSelection(selection)
        } else {
            mAdapter.setSelection(index)
        }
    }

    inner class RingtonesAdapter : RecyclerView.Adapter<RingtonesAdapter.ViewHolder>() {
        var selectedItemIndex = -1

        fun setSelection(selection: Int) {
            // Notifies both the old and the new row so onBindViewHolder redraws their checked
            // state.
            if (selectedItemIndex > -1) notifyItemChanged(selectedItemIndex)
            selectedItemIndex = selection
            if (selection > -1) notifyItemChanged(selection)
        }

        fun getSelectedIndex(): Int = selectedItemIndex

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                    layoutInflater.inflate(R.layout.setting_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = mData.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            mData[holder.adapterPosition].apply {
                holder.bind(this)
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var rbRingtone: AppCompatCheckedTextView? = null

            init {
                rbRingtone = itemView.findViewById(R.id.rbSetting)

                rbRingtone?.run {
                    setOnClickListener {
                        // Rebinds the previously checked row so it shows unchecked, checks this
                        // view directly, then previews the tapped title's sound.
                        if (selectedItemIndex > -1) notifyItemChanged(selectedItemIndex)
                        selectedItemIndex = adapterPosition
                        rbRingtone?.isChecked = true

                        mData[adapterPosition].apply {
                            mRingtonesMap[this]?.let {
                                playSound(it)
                            }
                        }
                    }
                }
            }

            fun bind(ringtoneName: String) {
                rbRingtone?.isChecked = adapterPosition == selectedItemIndex
                rbRingtone?.text = ringtoneName
            }
        }
    }

    interface OnClickListener {
        fun onSubmit(ringtone: Uri, title: String)
    }

    companion object {
        fun getInstance(listener: OnClickListener): PickRingtoneDialog =
            PickRingtoneDialog().apply {
                mListener = listener
            }
    }
}
