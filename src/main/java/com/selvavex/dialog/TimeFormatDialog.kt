/*
 * Lets the user choose between a 12-hour and a 24-hour time pattern. onStart finds the RadioGroup
 * in the inflated dialog and preselects a button from the stored pattern. The OK handler maps the
 * checked button's id to a pattern string and stores it through CustomizationHelper.setTimeFormat.
 */
package com.selvavex.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.DialogFragment
import com.selvavex.R
import com.selvavex.util.CustomizationHelper

class TimeFormatDialog : DialogFragment() {

    private var mRadioGroup: RadioGroup? = null
    private var rbAmPm: AppCompatRadioButton? = null
    private var rb24h: AppCompatRadioButton? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        context?.let {
            return AlertDialog.Builder(it)
                .setTitle(getString(R.string.time))
                .setView(R.layout.dialog_time_format)
                .setPositiveButton(R.string.ok) { _, _ ->
                    when (mRadioGroup?.checkedRadioButtonId) {
                        R.id.rb_ampm -> CustomizationHelper.setTimeFormat(
                            context,
                            "hh:mm a"
                        )
                        R.id.rb_24h -> CustomizationHelper.setTimeFormat(context, "HH:mm")
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .create()
        }
        // Falls back to the base dialog when there is no context.
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // The views are looked up here because the AlertDialog's layout exists only once the
        // dialog has been created.
        mRadioGroup = dialog?.findViewById(R.id.rg_time_format)
        rbAmPm = dialog?.findViewById(R.id.rb_ampm)
        rb24h = dialog?.findViewById(R.id.rb_24h)

        val timeFormat = CustomizationHelper.getTimeFormat(context)

        // Only the exact string "HH:mm" selects 24h. Any other stored value, null included,
        // preselects AM/PM.
        if (timeFormat == "HH:mm") mRadioGroup?.check(R.id.rb_24h)
        else mRadioGroup?.check(R.id.rb_ampm)
    }

    companion object {
        fun getInstance(): TimeFormatDialog {
            val fragment = TimeFormatDialog()
            return fragment
        }
    }

}
