/*
 * Confirmation dialog for deleting an event; when the event recurs, a checkbox lets the user
 * delete every occurrence. isRecurring is saved to the instance state and restored in
 * onCreateDialog. The dialog's views are looked up in onStart, once the AlertDialog content
 * exists. OK passes the checkbox state to the listener, and Cancel only closes the dialog.
 */
package com.selvavex.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.selvavex.R

class DeleteEventDialog : BaseDialogFragment() {
    private var cbRecurring: CheckBox? = null
    private var pseudoTitle: TextView? = null
    private var mListener: OnClickListener? = null
    /**
     * Controls the checkbox visibility; it is false unless set by getInstance or restored from
     * saved state.
     */
    private var isRecurring = false

    companion object {
        fun getInstance(
            isRecurring: Boolean,
            listener: OnClickListener
        ): DeleteEventDialog {
            val fragment = DeleteEventDialog()
            fragment.isRecurring = isRecurring
            fragment.setListener(listener)
            return fragment
        }
    }

    fun setListener(listener: OnClickListener) {
        mListener = listener
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isRecurring", isRecurring)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context ?: return super.onCreateDialog(savedInstanceState)
        // The containsKey check keeps the current value when the key is absent, instead of
        // resetting it to false.
        if (savedInstanceState != null && savedInstanceState.containsKey("isRecurring")) {
            isRecurring = savedInstanceState.getBoolean("isRecurring")
        }
        // Views from the layout id exist only once the dialog is shown. cbRecurring is filled in
        // onStart, and a null or unchecked box gives deleteAll = false.
        val dialog = AlertDialog.Builder(ctx)
            .setView(R.layout.dialog_delete_event)
            .setPositiveButton(R.string.ok) { _, _ ->
                val deleteAll = cbRecurring?.isChecked ?: false
                mListener?.onSubmit(deleteAll)
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
            }
            .create()
        setStyle(STYLE_NO_TITLE, 0);
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after the AlertDialog has built its content, so findViewById can find the
        // checkbox and title here.
        val cb = dialog?.findViewById<CheckBox>(R.id.cbRecurringAsWell)
        pseudoTitle =
            dialog?.findViewById<TextView>(R.id.pseudoTitle)
        cbRecurring = cb
        // When the box is hidden it stays unchecked, so deleting a single event always reports
        // false.
        if (isRecurring) {
            cb?.visibility = View.VISIBLE
        } else {
            cb?.visibility = View.GONE
        }
    }

    interface OnClickListener {
        fun onSubmit(deleteAll: Boolean)
    }
}
