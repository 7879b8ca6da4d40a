/*
 * Builds confirm-style AlertDialogs with a cancel and an accept button, each of which closes the
 * dialog and then runs its callback; one overload also takes the button labels and can bold them
 * once the dialog is shown. The named-argument wrapper forwards to that overload with bold labels.
 */
package com.selvavex.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.selvavex.R

fun Context.createPermissionRequirementDialog(
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    onDismissed : () -> Unit,
    onAccepted : () -> Unit
): AlertDialog {
    // Theme 0 makes the builder use the context's default alert dialog theme; the dialog stays
    // cancelable, so Back or an outside tap closes it without calling either callback.
    return AlertDialog.Builder(this, 0)
        .setTitle(titleRes)
        .setMessage(messageRes)
        .setNegativeButton(
            R.string.cancel
        )
        { dialog, _ ->
            dialog.cancel()
            onDismissed()
        }
        .setPositiveButton(
            R.string.settings
        )
        { dialog, _ ->
            dialog.cancel()
            onAccepted()
        }
        .create()
}

fun Context.createPermissionRequirementDialog(
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    @StringRes negativeButtonText: Int,
    @StringRes positiveButtonText: Int,
    onDismissed : () -> Unit,
    onAccepted : () -> Unit,
    isTitlesBold: Boolean = true
): AlertDialog {

    val dialog = AlertDialog.Builder(this, 0)
        .setTitle(titleRes)
        .setMessage(messageRes)
        .setNegativeButton(
            negativeButtonText
        ) { dialog, _ ->
            dialog.cancel()
            onDismissed()
        }
        .setPositiveButton(
            positiveButtonText
        ) { dialog, _ ->
            dialog.cancel()
            onAccepted()
        }
        .create()

    // The buttons only exist after the dialog is shown, so their styling waits for this listener;
    // calling getButton earlier would give null.
    dialog.setOnShowListener {
        if (isTitlesBold) {
            val buttonYes = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // All-caps is turned off so the label keeps its resource casing.
            buttonYes.isAllCaps = false
            val spann = SpannableString(buttonYes.text.toString())
            // The label is copied into a SpannableString so one bold span can cover all of it; a
            // 6-character label gets a span over 0 to 6.
            spann.setSpan(StyleSpan(Typeface.BOLD), 0, spann.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            buttonYes.text = spann

            val buttonNo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            buttonNo.isAllCaps = false
            val spann2 = SpannableString(buttonNo.text.toString())
            spann2.setSpan(StyleSpan(Typeface.BOLD), 0, spann2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            buttonNo.text = spann2
        }
    }
    return dialog
}

/**
 * The named-argument form PermissionActivity calls; the same dialog as the extension above.
 */
fun createPermissionRequirementDialog(
    mContext: Context,
    @StringRes title: Int,
    @StringRes message: Int,
    @StringRes negativeText: Int,
    @StringRes positiveText: Int,
    negativeButtonClickListener: () -> Unit,
    positiveButtonClickListener: () -> Unit
): AlertDialog = mContext.createPermissionRequirementDialog(
    title, message, negativeText, positiveText, negativeButtonClickListener, positiveButtonClickListener
)
