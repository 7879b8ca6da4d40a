/*
 * Base dialog fragment that marks every instance as retained across configuration changes before
 * building the default dialog.
 */
package com.selvavex.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

open class BaseDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        retainInstance = true
        return super.onCreateDialog(savedInstanceState)
    }
}
