/*
 * Shows the alarm dialog over the lock screen and keeps the display awake until the user stops the
 * alarm. onCreate first gets past the keyguard, using KeyguardManager or window flags depending on
 * API level. It then builds the dialog with a listener, passes the launching intent's extras as
 * its arguments and shows it under a fixed tag. When the listener fires, it restarts
 * AlarmSchedulerService, clears the keep-screen-on flag and finishes. Any exception during setup
 * is only printed.
 */
package com.selvavex.activity

import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.selvavex.dialog.AlarmScreenDialog
import com.selvavex.sync.AlarmSchedulerService

class AlarmDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // On Android 8.1 and later the keyguard is dismissed through KeyguardManager; older
            // versions fall back to window flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager?
                if (keyguardManager != null) {
                    // The outcome arrives asynchronously and the callbacks only log it, so the
                    // dialog is shown whether dismissal succeeds, fails or is cancelled.
                    keyguardManager.requestDismissKeyguard(
                        this,
                        object : KeyguardManager.KeyguardDismissCallback() {
                            override fun onDismissError() {
                                Log.d("AlarmActivity", "onDismissError")
                            }

                            override fun onDismissSucceeded() {
                                Log.d("AlarmActivity", "onDismissSucceeded")
                            }

                            override fun onDismissCancelled() {
                                Log.d("AlarmActivity", "onDismissCancelled")
                            }
                        })
                }
            } else {
                // Together these dismiss a non-secure keyguard, let the window appear above the
                // lock screen and wake the display.
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
                window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            }

            // Set on both API paths; onStopAlarming clears it before finishing.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            if (intent != null) {
                val dialogFragment = AlarmScreenDialog.getInstance(object : AlarmScreenDialog.AlarmDialogListener {
                    override fun onStopAlarming() {
                        // start the alarm scheduler service again
                        AlarmSchedulerService.startService(this@AlarmDialogActivity)
                        this@AlarmDialogActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        finish()
                    }
                })
                // Back presses and outside touches cannot close the dialog, so leaving always goes
                // through onStopAlarming.
                dialogFragment.isCancelable = false
                dialogFragment.arguments = intent.extras
                val fragmentManager = supportFragmentManager
                // A dialog restored after re-creation has no listener; the new one replaces it.
                (fragmentManager.findFragmentByTag(AlarmScreenDialog::class.java.name) as? AlarmScreenDialog)?.dismissAllowingStateLoss()
                // The class-name tag is what lets the lookup above find a dialog left over from an
                // earlier instance of this activity.
                dialogFragment.show(fragmentManager, AlarmScreenDialog::class.java.name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {

        const val TAG = "AlarmDialogActivity"
    }
}
