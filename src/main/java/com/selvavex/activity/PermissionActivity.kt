/*
 * Onboarding screen that walks the user through notification, draw-over-other-apps and consent
 * switches before handing off to MainActivity. Each switch starts its own flow only when it is
 * turned on. Notifications get a runtime request, the app notification settings, or an explanatory
 * dialog. Drawing over apps gets a dialog leading to the overlay settings, and consent goes to
 * ConsentHelper.requestInfo. Notification results come back through two launchers created with the
 * activity, and each launcher only re-enables the notification switch. The finish button checks
 * the consent switch only while the consent group is visible, then starts MainActivity and closes
 * this screen.
 */
package com.selvavex.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.selvavex.App
import com.selvavex.MainActivity
import com.selvavex.R
import com.selvavex.databinding.ActivityPermissionBinding
import com.selvavex.util.ConsentHelper
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.createPermissionRequirementDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PermissionActivity : Hilt_PermissionActivity() {

    /**
     * The binding is held nullable so onDestroy can drop the view tree; the non-null getter throws
     * if it is read before onCreate or after onDestroy.
     */
    private var _binding: ActivityPermissionBinding? = null
    private val binding get() = _binding!!

    @Inject lateinit var consentHelper: ConsentHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The consent group is visible only when CustomizationHelper.getSubStatus returns false,
        // so only in that case does the finish button require the consent switch.
        checkConsent(binding, CustomizationHelper.getSubStatus(this).not())
        bindClickListener(binding)
    }

    private fun checkConsent(binding: ActivityPermissionBinding, isConsent: Boolean) {
        binding.apply {
            consentGroup.visibility = if (isConsent) View.VISIBLE else View.GONE
        }
    }

    private fun bindClickListener(binding: ActivityPermissionBinding) {
        binding.apply {
            // Each listener ignores switching off, and turning a switch on again runs its flow
            // again.
            notificationSwitch.setOnCheckedChangeListener { compoundButton, b ->
                if (b) {
                    showNotificationPermission()
                }
            }
            topOverlaySwitch.setOnCheckedChangeListener { compoundButton, b ->
                if (b) {
                    showOverAllAppsPermission()
                }
            }
            consentSwitch.setOnCheckedChangeListener { compoundButton, b ->
                if (b) {
                    showConsentPermission()
                }
            }
            finishButton.setOnClickListener {
                // With the consent group hidden, the consent switch is not looked at and the
                // button always proceeds.
                if (consentGroup.visibility == View.VISIBLE && !consentSwitch.isChecked) {
                    Toast.makeText(this@PermissionActivity, getString(R.string.error_consent_message), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                startActivity(Intent(this@PermissionActivity, MainActivity::class.java))
                // finish() removes this screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish()
            }
        }
    }

    /**
     * Registered as a field initializer so it exists before the activity is started, as the
     * Activity Result API requires; the callback ignores whether the permission was granted.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            binding.notificationSwitch.isEnabled = true
        }

    private fun showNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu); below that, a
        // dialog sends the user to the app's notification settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this@PermissionActivity, Manifest.permission.POST_NOTIFICATIONS)
            // A true rationale flag means an earlier request was denied, so this opens the app
            // notification settings with a plain startActivity, which gives no result callback.
            if (shouldShowRequestPermissionRationale) {
                val intent = Intent().apply {
                    action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra("android.provider.extra.APP_PACKAGE", packageName)
                }
                startActivity(intent)
            } else {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            // Declining this dialog opens a second dialog instead of ending the flow; accepting
            // goes through notificationSettingsLauncher, so coming back from settings re-enables
            // the switch.
            createPermissionRequirementDialog(
                mContext = this@PermissionActivity,
                title = R.string.app_name,
                message = R.string.message_post_notification,
                negativeText = R.string.don_t_show_again,
                positiveText = R.string.settings,
                negativeButtonClickListener = { secondaryPermissionRequirementDialogForPostNotification() },
                positiveButtonClickListener = {
                    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    notificationSettingsLauncher.launch(intent)
                },
            ).show()
        }
    }

    /**
     * Runs when the user returns from the notification settings screen, whatever the result code.
     */
    private val notificationSettingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            binding.notificationSwitch.isEnabled = true
        }

    /**
     * Shown only after the first notification dialog was declined; its negative button does
     * nothing, so declining here ends the flow.
     */
    private fun secondaryPermissionRequirementDialogForPostNotification() {
        createPermissionRequirementDialog(
            mContext = this@PermissionActivity,
            title = R.string.app_name,
            message = R.string.message_on_dismissed_post_notification,
            negativeText = R.string.don_t_want_post_notification,
            positiveText = R.string.want_post_notification,
            negativeButtonClickListener = {},
            positiveButtonClickListener = {
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                notificationSettingsLauncher.launch(intent)
            },
        ).show()
    }

    private val consentListener = object : ConsentHelper.OnConsentGatheringCompleteListener {

        override fun consentGatheringComplete() {
            Log.d("", "")
        }
    }

    /**
     * ConsentHelper gathers consent with this activity as host and reports completion to
     * consentListener.
     */
    private fun showConsentPermission() {
        consentHelper.requestInfo(this, consentListener)
    }

    /**
     * The overlay permission is granted in system settings, so accepting opens
     * ACTION_MANAGE_OVERLAY_PERMISSION for this package through a package: URI, after setting
     * App.displayOverAppsPermissionFlowWasLaunched; no result callback is used, and declining
     * opens a second dialog.
     */
    private fun showOverAllAppsPermission() {
        createPermissionRequirementDialog(
            mContext = this@PermissionActivity,
            title = R.string.app_name,
            message = R.string.over_other_apps_permission,
            negativeText = R.string.don_t_show_again,
            positiveText = R.string.settings,
            negativeButtonClickListener = { secondaryPermissionRequirementDialogForAlarm() },
            positiveButtonClickListener = {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                App.displayOverAppsPermissionFlowWasLaunched = true
                startActivity(intent)
            },
        ).show()
    }

    /**
     * Reached from the negative button of showOverAllAppsPermission and repeats its settings jump
     * and flag; declining here does nothing.
     */
    private fun secondaryPermissionRequirementDialogForAlarm() {
        createPermissionRequirementDialog(
            mContext = this@PermissionActivity,
            title = R.string.app_name,
            message = R.string.message_on_dismissed_alarm,
            negativeText = R.string.don_t_need_alarm,
            positiveText = R.string.need_alarm,
            negativeButtonClickListener = {},
            positiveButtonClickListener =  {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                App.displayOverAppsPermissionFlowWasLaunched = true
                startActivity(intent)
            },
        ).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the binding after super.onDestroy releases the view hierarchy, and any later
        // binding read throws.
        _binding = null
    }
}
