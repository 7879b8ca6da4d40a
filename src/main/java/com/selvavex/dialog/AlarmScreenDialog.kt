/*
 * Shows a full-screen alarm dialog that can appear over the lock screen. It shows the event title,
 * today's date and the current time, and plays the configured alarm sound in a loop. Playback
 * stops in one of two ways: the user swipes the dismiss button right, or a one-minute timeout
 * posted on a Handler fires. Both paths end in stopAlarming, which releases the player, dismisses
 * the dialog and notifies the listener. onDestroyView also releases the player and cancels the
 * timeout, so a dialog dismissed early leaves no sound or pending callback behind.
 */
package com.selvavex.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment

import com.selvavex.R
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.FormatUtils
import com.selvavex.util.SwipeButton

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

class AlarmScreenDialog : AppCompatDialogFragment() {
    private var mTitle: String? = null
    /**
     * Created with no Looper argument, so it binds to the thread that builds the fragment, and the
     * timeout runs there.
     */
    private val mHandler = Handler()
    /**
     * One shared instance, so removeCallbacks in the swipe path and in onDestroyView can cancel
     * exactly the posted timeout.
     */
    private val mRunnable = Runnable { stopAlarming() }
    private var mp: MediaPlayer? = null
    private var mListener: AlarmDialogListener? = null

    companion object {
        /**
         * The listener is kept only in a field, not in arguments, so a re-created instance has no
         * listener and stopping then notifies no one.
         */
        fun getInstance(listener: AlarmDialogListener): AlarmScreenDialog {
            val dialog = AlarmScreenDialog()
            dialog.setAlarmDialogListener(listener)
            return dialog
        }
    }

    private fun setAlarmDialogListener(listener: AlarmDialogListener) {
        mListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(context, R.style.MyCustomTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val params = dialog.window?.attributes
        params?.gravity = Gravity.CENTER
        if (params != null) {
            // The bitwise and keeps only the dim-behind bit of the existing flags and clears every
            // other bit before the lock-screen flags below are added.
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND
        }
        // These flags let the dialog appear above the keyguard, wake the screen and keep it on
        // while the alarm sounds.
        dialog.window?.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        dialog.window?.attributes = params
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        return dialog
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_alarm, container, false)
        // A missing argument leaves mTitle null, and the event-name TextView then shows no text.
        mTitle = arguments?.getString("extraEventTitle")

        val tvEventName = view?.findViewById<TextView>(R.id.tvEventName)
        val tvDate = view?.findViewById<TextView>(R.id.tvDate)
        val tvTime = view?.findViewById<TextView>(R.id.tvTime)

        tvEventName?.text = mTitle
        val time = LocalTime.now()
        val date = LocalDate.now()
        // The date pattern comes from FormatUtils, and the locale comes from
        // Constants.getCurrentCountry.
        val formatter = DateTimeFormatter.ofPattern(
            FormatUtils.getAlarmDateFormatPattern(),
            Constants.getCurrentCountry()
        )
        tvDate?.text = date.format(formatter)
        tvTime?.text = FormatUtils.getFormattedTime(time, activity)

        val btnDismissSwipe = view?.findViewById<SwipeButton>(R.id.btnDismissSwipe)
        // Removing the timeout first stops stopAlarming from running a second time after a manual
        // dismiss.
        btnDismissSwipe?.setSwipeListener(object : SwipeButton.SwipeListener {
            override fun onSwipeRight() {
                mHandler.removeCallbacks(mRunnable)
                stopAlarming()
            }
        })
        val ctx = context
        if (ctx != null) {
            // Any exception from creating or starting the player is only printed, so the dialog
            // still shows and the timeout is still posted; the null-safe calls skip playback if mp
            // is null.
            try {
                mp = MediaPlayer.create(ctx, CustomizationHelper.getAlarmSound(ctx))
                mp?.isLooping = true
                mp?.start()
            } catch (e: Exception) {

                e.printStackTrace()
            }
        }
        // Stop the alarm automatically after one minute
        mHandler.postDelayed(mRunnable, 60_000L)
        return view
    }

    /**
     * A dismissal or re-creation before the timeout releases the player and drops the timeout.
     */
    override fun onDestroyView() {
        mHandler.removeCallbacks(mRunnable)
        mp?.release()
        mp = null
        super.onDestroyView()
    }

    /**
     * Runs from the swipe or from the timeout. mp is set to null after release so that
     * onDestroyView, triggered by the dismiss below, does not release it again. Clearing
     * keep-screen-on lets the screen sleep, and the listener is called last, after the dialog is
     * dismissed.
     */
    private fun stopAlarming() {

        try {
            mp?.stop()
            mp?.release()
            mp = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        dialog?.dismiss()
        mListener?.onStopAlarming()
    }

    interface AlarmDialogListener {
        fun onStopAlarming()
    }
}
