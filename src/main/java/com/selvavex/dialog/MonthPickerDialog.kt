/*
 * Lets the user pick a month and a year with two NumberPickers inside an AlertDialog, and passes
 * the pair to a listener when OK is pressed. The selection lives in selectedMonth and
 * selectedYear. onCreate restores them from a saved bundle. onStart first reads any existing
 * picker values into them, then looks the pickers up in the dialog again and reapplies the ranges
 * and values. onSaveInstanceState writes the current picker values under the same keys onCreate
 * reads.
 */
package com.selvavex.dialog

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import com.selvavex.R
import com.selvavex.util.CustomizationHelper
import org.threeten.bp.LocalDate

class MonthPickerDialog : BaseDialogFragment() {

    private var npMonth: NumberPicker? = null
    private var npYear: NumberPicker? = null
    private var mListener: OnClickListener? = null
    private var mDefaultTypeface: Typeface? = null
    private var selectedMonth: Int? = null
    private var selectedYear: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDefaultTypeface = Typeface.create(CustomizationHelper.getFontPref(context), Typeface.NORMAL)

        // Восстановление состояния при повороте экрана
        if (savedInstanceState != null) {
            // Both keys are needed; if either is absent, onStart falls back to today's month and
            // year.
            if (savedInstanceState.containsKey("selectedMonth") && savedInstanceState.containsKey("selectedYear")) {
                selectedMonth = savedInstanceState.getInt("selectedMonth")
                selectedYear = savedInstanceState.getInt("selectedYear")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        context?.let {
            val builder = AlertDialog.Builder(it).apply {
                setView(R.layout.dialog_month_picker)
                // Submits the 1-based month and the year. Nothing is sent if the pickers were
                // never found or no listener was set; Cancel sends nothing either.
                setPositiveButton(R.string.ok) { dialog, _ ->
                    val month = npMonth?.value
                    val year = npYear?.value
                    if (month != null && year != null) {
                        mListener?.onSubmit(month, year) // Подтверждаем выбор
                    }
                }
                setNegativeButton(R.string.cancel) { _, _ ->
                    // Не вызываем слушатель, так как это отмена действий
                }
            }
            val dialog = builder.create()
            setStyle(STYLE_NO_TITLE,0) // Здесь нет заголовка

            return dialog
        }
        // Used only when the fragment has no context, giving a plain dialog without the pickers.
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val today = LocalDate.now()
        // When the dialog shows again, the pickers' current values are kept rather than reset.
        selectedMonth = npMonth?.value ?: selectedMonth
        selectedYear = npYear?.value ?: selectedYear
        // The lookup comes after reading the old references, so values left in a picker from an
        // earlier start take priority over restored ones.
        npMonth = dialog?.findViewById(R.id.npMonth)
        npMonth?.minValue = 1
        npMonth?.maxValue = 12
        npMonth?.value = (selectedMonth ?: today.monthValue) // Восстановленное значение или текущее

        npYear = dialog?.findViewById(R.id.npYear)
        // If the current year is Y, the picker spans Y - 99 up to the fixed upper bound of 2099.
        npYear?.minValue = today.year - 99
        npYear?.maxValue = 2099
        npYear?.value = selectedYear ?: today.year // Восстановленное значение или текущий год
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Сохраняем состояние NumberPicker
        npMonth?.let {
            outState.putInt("selectedMonth", it.value)
        }
        npYear?.let {
            outState.putInt("selectedYear", it.value)
        }
    }

    /**
     * Replaces any earlier listener; getInstance sets it right after construction.
     */
    fun setListener(listener: OnClickListener) {
        mListener = listener
    }

    companion object {
        fun getInstance(listener: OnClickListener): MonthPickerDialog {
            val dialog = MonthPickerDialog()
            dialog.setListener(listener)
            return dialog
        }
    }


    interface OnClickListener {
        /**
         * month runs 1 to 12, the same numbering as LocalDate.monthValue.
         */
        fun onSubmit(month: Int, year: Int)
    }
}
