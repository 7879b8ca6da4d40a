/*
 * Runs a full-screen alarm that shows over the lock screen, turns the screen on, shows the event
 * title with the current date and time, and plays a looping alarm sound. The sixty-second timeout,
 * the swipe button and the back gesture each send StopAlarm through BroadCastEvent. A collector
 * launched in lifecycleScope receives that event, cancels the timeout and calls stopAlarming.
 * stopAlarming releases the player, starts AlarmSchedulerService and hands over to MainActivity.
 * The banner ad callback is registered in onStart and removed in onStop.
 */
package com.selvavex.activity

import android.app.KeyguardManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.BuildCompat
import androidx.lifecycle.lifecycleScope

import com.selvavex.App
import com.selvavex.MainActivity
import com.selvavex.R
import com.selvavex.databinding.ActivityAlarmBinding
import com.selvavex.sync.AlarmSchedulerService
import com.selvavex.util.AdmobHelper
import com.selvavex.util.AudioAlarmEvent
import com.selvavex.util.BroadCastEvent
import com.selvavex.util.Constants
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.FormatUtils
import com.selvavex.util.SwipeButton

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterIsInstance

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

class AlarmActivity : AppCompatActivity(), AdmobHelper.AdmobHelperCallback {

    /**
     * Set in onCreate, so reading binding before that throws.
     */
    private var _binding: ActivityAlarmBinding? = null
    private val binding get() = _binding!!
    /**
     * Null once the alarm is stopped or released, which is why every call uses a safe call.
     */
    private var mp: MediaPlayer? = null
    private var mTitle: String? = null
    /**
     * Created on first use, which is in onStart.
     */
    private val admobHelper by lazy {
        AdmobHelper.getInstance(this@AlarmActivity)
    }
    /**
     * Kept so that observeAudioAlarmEvents can cancel an earlier collector before it starts a new
     * one.
     */
    private var audioEventCollectJob: Job? = null

    /**
     * Uses the Looper of the constructing thread, which is the main thread for an activity, so
     * mRunnable runs there.
     */
    internal val mHandler = Handler()

    internal val mRunnable: Runnable = Runnable {
        //If the alarm has been playing for 1 min -> stop the alarm
        BroadCastEvent.sendAudioAlarmEvent(AudioAlarmEvent.StopAlarm)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Show over the lock screen and turn the screen on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // On API 27 and later these calls replace the window flags set in the else branch.
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            with(getSystemService(KEYGUARD_SERVICE) as KeyguardManager?) {
                // The callback is null, so the result of the dismiss request is ignored.
                this?.requestDismissKeyguard(this@AlarmActivity, null)
            }
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        // Cleared again in stopAlarming.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        _binding = ActivityAlarmBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // A missing extra leaves the title view empty.
        mTitle = intent?.getStringExtra("extraEventTitle")
        binding.tvEventName.text = mTitle

        // The shown date and time are taken when the screen opens and are not refreshed
        // afterwards.
        val eventTime = LocalTime.now()
        val eventDate = LocalDate.now()

        val df = DateTimeFormatter.ofPattern(FormatUtils.alarmDateFormatPattern, Constants.currentCountry)
        binding.tvDate.text = eventDate.format(df)

        binding.tvTime.text = FormatUtils.getFormattedTime(eventTime, this)

        // If the view is not found, there is no swipe dismissal, but the timeout and back still
        // stop the alarm.
        findViewById<SwipeButton?>(R.id.btnDismissSwipe)?.apply {
            swipeListener = object : SwipeButton.SwipeListener {
                override fun onSwipeRight() { BroadCastEvent.sendAudioAlarmEvent(AudioAlarmEvent.StopAlarm) }
            }
        }

        // MediaPlayer.create returns null on failure, so mp stays null and the safe calls skip.
        // Exceptions are only logged, so the screen still shows and still times out.
        try {
            val alarmSound = CustomizationHelper.getAlarmSound(this)
            mp = MediaPlayer.create(this, alarmSound)
            mp?.isLooping = true
            mp?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stop the alarm after 1 min
        mHandler.postDelayed(mRunnable, 60000)

        // Started after the player exists, so a StopAlarm event can release it.
        observeAudioAlarmEvents()

        // Android 13 and later use OnBackInvokedDispatcher. Older versions use
        // OnBackPressedDispatcher, whose callback is tied to this activity's lifecycle.
        if (BuildCompat.isAtLeastT()) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                BroadCastEvent.sendAudioAlarmEvent(AudioAlarmEvent.StopAlarm)
                finish()
            }
        } else {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    BroadCastEvent.sendAudioAlarmEvent(AudioAlarmEvent.StopAlarm)
                    finish()
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only while the screen is visible and removed in onStop.
        admobHelper?.addAdmobHelperCallback(this)
        onCreateAdmobInstance()
    }

    override fun onStop() {
        admobHelper?.removeAdmobHelperCallback(this)
        super.onStop()
    }

    override fun onCreateAdmobInstance() {
        // The banner is detached from any earlier parent before it is added, because a view with a
        // parent cannot be added to another ViewGroup.
        binding.mBannerContainer.removeAllViews()
        val adWidth = getBannerWidth()
        admobHelper?.getBannerView(adWidth, this)?.apply {
            (parent as? ViewGroup)?.removeView(this)
            binding.mBannerContainer.addView(this)
        }
    }

    override fun onDestroyAdmobInstance() {
        binding.mBannerContainer.removeAllViews()
        val adWidth = getBannerWidth()
        admobHelper?.getBannerView(adWidth, this)?.apply {
            (parent as? ViewGroup)?.removeView(this)
            binding.mBannerContainer.addView(this)
        }
    }

    /**
     * Determine the adaptive banner width for the ad view.
     */
    private fun getBannerWidth(): Int {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // Measured in pixels, and 0 until the container has been laid out.
        var adWidthPixels = binding.mBannerContainer.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp, truncating the result. For example, 1080 px at density 2.75 gives
        // 392.7, which becomes 392.
        return (adWidthPixels / density).toInt()
    }

    private fun observeAudioAlarmEvents() {
        audioEventCollectJob?.cancel()
        // lifecycleScope cancels this collector when the activity is destroyed.
        audioEventCollectJob = lifecycleScope.launch {
            BroadCastEvent.audioAlarmEvents
                .filterIsInstance<AudioAlarmEvent.StopAlarm>()
                .collect {
                    // Stops the pending timeout from sending another StopAlarm after a swipe or
                    // back.
                    mHandler.removeCallbacks(mRunnable)
                    stopAlarming()
                }
        }
    }

    internal fun stopAlarming() {
        try {
            // An exception here is only logged, and the remaining steps still run.
            mp?.stop()
            mp?.release()
            mp = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        AlarmSchedulerService.startService(this)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Set before MainActivity is started, so that it is already in place when MainActivity
        // launches.
        App.mainActivityLaunchedByAlarmActivity = true
        // The activity finishes first and then starts MainActivity from its own context.
        finish()
        MainActivity.startActivity(this)
    }

    /**
     * The collector is already cancelled here, so this screen's own timeout and player are
     * released directly.
     */
    override fun onDestroy() {
        mHandler.removeCallbacks(mRunnable)
        mp?.release()
        mp = null
        super.onDestroy()
        // Sent after super.onDestroy, so only collectors outside this activity can receive it.
        BroadCastEvent.sendAudioAlarmEvent(AudioAlarmEvent.StopAlarm)
    }

    companion object {
        const val TAG = "AlarmActivity"
    }
}
