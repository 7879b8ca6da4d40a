/*
 * Rings a looping alarm sound for an event while holding a screen-waking wake lock, showing
 * AlarmActivity and an ongoing foreground notification with a stop button. Start and stop requests
 * arrive as intents. A stop intent from the companion helper or from the notification button
 * becomes an AudioAlarmEvent.StopAlarm on BroadCastEvent.audioAlarmEvents. mRunnable emits the
 * same event after a one-minute timeout. The collector started in onCreate handles StopAlarm by
 * calling stopAlarming, so every stop route ends in one place. mediaPlayer and wakeLock are shared
 * by startAlarming, stopAlarming, resetPlayer and onDestroy. mHandler runs both delayed steps on
 * the main thread.
 */
package com.selvavex.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.selvavex.R
import com.selvavex.activity.AlarmActivity
import com.selvavex.sync.AlarmSchedulerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterIsInstance

internal class AudioAlarmService : Service() {
    companion object {
        fun getAlarmIntent(context: Context, title: String): Intent =
            Intent(context, AudioAlarmService::class.java)
                .apply {
                    putExtra("extraEventTitle", title)
                    action = ACTION_START_ALARM
                }

        /**
         * On O and later, startForegroundService is used; onStartCommand then reaches
         * startAlarming, which calls startForeground.
         */
        fun startAlarm(context: Context, title: String) {
            if (SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(getAlarmIntent(context, title))
            } else {
                context.startService(getAlarmIntent(context, title))
            }
        }

        /**
         * The stop request is an ordinary start command, and onStartCommand turns it into a
         * StopAlarm event.
         */
        fun stopAlarm(context: Context) {
            val stopIntent = Intent(context, AudioAlarmService::class.java)
                .apply { action = ACTION_STOP_ALARM }

            if (SDK_INT >= Build.VERSION_CODES.O) {
                context.startService(stopIntent)
            } else {
                context.startService(stopIntent)
            }
        }

        const val RC_STOP_ALARM = 777
        const val ACTION_START_ALARM = "actionStartAlarm"
        const val ACTION_STOP_ALARM = "actionStopAlarm"
        const val TAG = "AudioAlarmService"
    }
    /**
     * A new player is created for each alarm in startAlarming and is freed and set to null by
     * resetPlayer.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * This lock is created in onCreate but only acquired in startAlarming, with a one-minute
     * timeout.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Main dispatcher, so event handling runs on the same thread as mHandler callbacks. Immediate,
     * so the collector subscribes in onCreate, before onStartCommand sends a stop. Cancelled in
     * onDestroy.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    override fun onCreate() {
        super.onCreate()
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager?
        wakeLock = powerManager?.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "oldcalendar:alarmServiceWakelock"
        )

        observeAudioAlarmEvents()
    }

    private fun observeAudioAlarmEvents() {
        serviceScope.launch {
            BroadCastEvent.audioAlarmEvents
                .filterIsInstance<AudioAlarmEvent.StopAlarm>()
                .collect {
                    // Removing the timeout first keeps a stale mRunnable from emitting another
                    // StopAlarm after this stop.
                    mHandler.removeCallbacks(mRunnable)
                    stopAlarming()
                }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // Return the communication channel to the service.
        TODO("Return the communication channel to the service.")
    }

    /**
     * A title-bearing start shows the activity and rings. A stop emits the event. A start without
     * a title, an unknown action, or a null intent or action just calls stopSelf.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent
            ?.action
            ?.let {
                when (it) {
                    ACTION_STOP_ALARM -> {
                        // This goes through the event flow instead of calling stopAlarming
                        // directly, so button, helper and timeout stops share the collector's
                        // cleanup.
                        BroadCastEvent.sendAudioAlarmEvent(AudioAlarmEvent.StopAlarm)
                    }
                    ACTION_START_ALARM -> {
                        intent.getStringExtra("extraEventTitle")
                            ?.let { title ->
                                startAlarmActivity(title)
                                startAlarming(title)
                            } ?: stopSelf()
                    }

                    else -> {
                        stopSelf()
                    }
                }
            } ?: stopSelf()

        return START_NOT_STICKY
    }

    /**
     * A failed activity launch is logged and swallowed, so the sound and notification still start.
     */
    private fun startAlarmActivity(title: String) {
        try {
            val i = Intent(this, AlarmActivity::class.java)
            i.putExtra("extraEventTitle", title)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i(TAG, "startAlarmActivity: $e")
        }
    }

    private fun startAlarming(title: String) {
        try {
            // The wake lock's one-minute timeout matches the alarm timeout posted at the end of
            // this method.
            wakeLock?.acquire(60 * 1000L /*1 minute*/)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val notification = getAudioAlarmNotification(title)
        startForeground(NotificationID.ID, notification)

        // A second start while ringing frees the earlier player, so only one sound loops.
        if (mediaPlayer != null) {
            resetPlayer()
        }

        try {
            val alarmUri = CustomizationHelper.getAlarmSound(this)
            mediaPlayer = MediaPlayer.create(this, alarmUri)
            mediaPlayer?.isLooping = true
            // Playback starts 8 seconds later. If a stop comes first, resetPlayer has set
            // mediaPlayer to null and this lambda does nothing.
            mHandler.postDelayed({ mediaPlayer?.start() }, 8 * 1000L /*8 seconds*/)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // After 60 s, mRunnable broadcasts StopAlarm, which ends the alarm through the collector
        // above. An earlier alarm's timeout is dropped first, so each alarm gets its full minute.
        mHandler.removeCallbacks(mRunnable)
        mHandler.postDelayed(mRunnable, 60 * 1000L /*1 minute*/)
    }

    private fun getAudioAlarmNotification(title: String): Notification {
        val context : Context = this
        val notificationManager = NotificationManagerCompat.from(context)

        // An existing channel keeps its settings. This notification is silent through
        // setSound(null), and all audio comes from the MediaPlayer.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "NOTIFICATION_CONSTANTS_CHANNEL_ID", "Calendar notifications", NotificationManagerCompat.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Both layouts show the title; only the expanded one gets the stop button.
        val remoteView = RemoteViews("com.selvavex", R.layout.notification)
        remoteView.setTextViewText(R.id.notification_text, title)
        val expandedRemoteView = RemoteViews("com.selvavex", R.layout.notification_expanded)
        expandedRemoteView.setTextViewText(R.id.notification_text, title)
        val stopIntent = Intent(context, AudioAlarmService::class.java)
            .apply { action = ACTION_STOP_ALARM }

        // The button delivers ACTION_STOP_ALARM to onStartCommand through a service PendingIntent
        // with request code RC_STOP_ALARM.
        expandedRemoteView.setOnClickPendingIntent(
            R.id.notification_button,
            PendingIntent.getService(
                context,
                RC_STOP_ALARM,
                stopIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )

        // Ongoing keeps the notification from being swiped away while the alarm is active.
        val builder = NotificationCompat.Builder(context, "NOTIFICATION_CONSTANTS_CHANNEL_ID")
            .setSmallIcon(R.drawable.call_ntfy)
            .setLargeIcon(getLargeIconBitmap())
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(remoteView)
            .setCustomBigContentView(expandedRemoteView)
            .setSound(null)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)

        return builder.build()
    }

    private fun getLargeIconBitmap(): Bitmap {
        return BitmapFactory.decodeResource(resources, R.drawable.forex_metatrader)
    }

    /**
     * Order: release the wake lock, free the player, request rescheduling, drop the foreground
     * notification, then stop. onDestroy repeats the first two steps; the isHeld check and the
     * null player make that repetition do nothing.
     */
    internal fun stopAlarming() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        resetPlayer()
        AlarmSchedulerService.startService(this)
        stopForeground(true)
        stopSelf()
    }

    private fun resetPlayer() {
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancelling the scope ends the StopAlarm collector, so a destroyed instance no longer reacts
     * to events.
     */
    override fun onDestroy() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        resetPlayer()
        serviceScope.cancel()
        super.onDestroy()
    }

    /**
     * Handler() binds to the thread that constructs the service, the main thread, so its callbacks
     * run on the same thread as the collector.
     */
    val mHandler = Handler()
    /**
     * This is the timeout stop, posted for 60 seconds after each startAlarming.
     */
    val mRunnable = Runnable {
        BroadCastEvent.sendAudioAlarmEvent(AudioAlarmEvent.StopAlarm)
    }
}
