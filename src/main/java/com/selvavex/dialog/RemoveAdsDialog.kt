/*
 * Builds a three-button alert and passes the choice to a listener given through getInstance or
 * setListener: subscribe reports removeAds, watch video reports watchVideoAd, and cancel reports
 * nothing.
 */
package com.selvavex.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.selvavex.R

/**
 * Offers the two ways to get rid of ads: the subscription or a rewarded video.
 */
class RemoveAdsDialog : BaseDialogFragment() {
    /**
     * Null until set; the buttons call it with a safe call, so with no listener they only close
     * the dialog.
     */
    private var mListener: OnClickListener? = null

    companion object {
        fun getInstance(listener: OnClickListener): RemoveAdsDialog {
            val fragment = RemoveAdsDialog()
            fragment.setListener(listener)
            return fragment
        }
    }

    fun setListener(listener: OnClickListener) {
        mListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no host context, the base class's dialog is returned instead of the alert.
        val ctx = context ?: return super.onCreateDialog(savedInstanceState)
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.remove_ads)
            .setMessage(R.string.remove_ads_message)
            .setPositiveButton(R.string.subscribe) { _, _ ->
                mListener?.onSubmit(removeAds = true, watchVideoAd = false)
            }
            .setNeutralButton(R.string.watch_video) { _, _ ->
                mListener?.onSubmit(removeAds = false, watchVideoAd = true)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .create()
    }

    interface OnClickListener {
        fun onSubmit(removeAds: Boolean, watchVideoAd: Boolean)
    }
}
