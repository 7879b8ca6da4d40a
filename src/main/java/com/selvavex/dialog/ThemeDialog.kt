/*
 * Lets the user pick the black or white theme. The dialog is built from an AlertDialog with
 * R.layout.dialog_theme. The two radio-button fields stay null until onStart finds them in the
 * inflated dialog. onStart then checks the button that matches the stored theme and sets the
 * window width. The OK handler reads those same fields and saves the choice through
 * CustomizationHelper.setTheme.
 */
package com.selvavex.dialog

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.Window
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.DialogFragment
import com.selvavex.R
import com.selvavex.util.CustomizationHelper

class ThemeDialog : DialogFragment() {

    /**
     * Filled in onStart from the dialog's inflated view. Every access uses safe calls, so a
     * missing view makes the matching check or save a no-op.
     */
    private var rbBlack: AppCompatRadioButton? = null
    private var rbWhite: AppCompatRadioButton? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        context?.let {
            val dialog: AlertDialog = AlertDialog.Builder(it)
                .setTitle("")
                .setView(R.layout.dialog_theme)
                .setPositiveButton(R.string.ok) { _, _ ->
                    when {
                        // Black is tested first, so it wins if both buttons were somehow checked.
                        // If neither is checked, no theme is written.
                        rbBlack?.isChecked == true -> CustomizationHelper.setTheme(
                            CustomizationHelper.THEME_BLACK,
                            activity
                        )
                        rbWhite?.isChecked == true -> CustomizationHelper.setTheme(
                            CustomizationHelper.THEME_WHITE,
                            activity
                        )
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .create()

            // Both this fragment style flag and the window feature remove the title area, so the
            // empty title set above takes no space.
            setStyle(STYLE_NO_TITLE, 0)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            return dialog
        }
        // Without a context there is nothing to build the AlertDialog with, so the base
        // DialogFragment dialog is returned, with no layout or buttons.
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        rbBlack = dialog?.findViewById(R.id.rb_theme_black)
        rbWhite = dialog?.findViewById(R.id.rb_theme_white)

        val currTheme = CustomizationHelper.getTheme(activity)

        // Each button shows whether the stored theme equals its constant; any other stored value
        // leaves both unchecked.
        rbBlack?.isChecked = currTheme == CustomizationHelper.THEME_BLACK
        rbWhite?.isChecked = currTheme == CustomizationHelper.THEME_WHITE

        // A click that leaves this button checked unchecks the other one, so at most one of the
        // pair stays selected.
        rbBlack?.setOnClickListener {
            if (rbBlack?.isChecked == true) {
                rbBlack?.isChecked = true
                rbWhite?.isChecked = false
            }
        }
        rbWhite?.setOnClickListener {
            if (rbWhite?.isChecked == true) {
                rbWhite?.isChecked = true
                rbBlack?.isChecked = false
            }
        }

        // Only the width is fixed; the height wraps the content.
        val width = getDialogWidth()
        dialog?.window?.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Converts 240dp to pixels with the display density and caps the result at the display width.
     * For example, density 3.0 gives 720px, which becomes 600px on a display 600px wide.
     */
    private fun getDialogWidth(): Int {
        val display: Display? = dialog?.window?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density

        // 240dp, but never wider than the display
        var dialogWidth = (240 * density).toInt()
        val displayWidth =
            Rect().apply { display?.getRectSize(this) }.width()
        if (dialogWidth > displayWidth) {
            dialogWidth = displayWidth
        }
        return dialogWidth
    }

    companion object {
        /**
         * Creates the dialog with no arguments; all state comes from CustomizationHelper when the
         * dialog starts.
         */
        fun getInstance(): ThemeDialog {
            val fragment = ThemeDialog()
            return fragment
        }
    }

}
