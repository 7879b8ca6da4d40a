/*
 * Builds an optional dialog that sends the user to a power-manager settings screen. It uses the
 * first intent from Constants.POWERMANAGER_INTENTS that resolves on the device. The dialog is
 * built only when the stored flag "is_battery_optimized" is true. The dialog buttons write that
 * flag back to the same private preference file, and the positive button also launches the
 * resolved intent.
 */
package com.selvavex.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import com.selvavex.R

class BatteryOptimizationUtil {

    companion object {

        fun getBatteryOptimizationDialog(context: Context): AlertDialog? {
            getResolvableIntent(context)?.let { resolvableIntent ->
                val preferences: SharedPreferences = context.getSharedPreferences(
                    "com.sms.sendsms.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE
                )

                // The flag defaults to false, so no dialog is built until true has been stored.
                // The positive button stores true and the negative button stores false.
                val isBatteryOptimized = preferences.getBoolean("is_battery_optimized", false)

                if (isBatteryOptimized) {
                    return AlertDialog.Builder(context, R.style.MyCustomTheme)
                        .setTitle(context.getString(R.string.dialog_battery_title))
                        .setMessage( 
                            context.getString(R.string.dialog_battery_cancel))
                        .setPositiveButton(context.getString(R.string.dialog_battery_button_positive)) { _, _ ->
                            preferences.edit().putBoolean("is_battery_optimized", true).apply()
                            context.startActivity(
                                resolvableIntent
                            )
                        }
                        .setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
                            preferences.edit().putBoolean("is_battery_optimized", false).apply()
                        }.create()
                }
            }
            return null
        }

        /**
         * Returns the first intent in list order that resolves to an activity under
         * MATCH_DEFAULT_ONLY. It returns null when none resolves, and then
         * getBatteryOptimizationDialog also returns null.
         */
        private fun getResolvableIntent(context: Context): Intent? {
            for (intent in Constants.POWERMANAGER_INTENTS) {
                if (context.packageManager.resolveActivity(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    ) != null
                ) {
                    return intent
                }
            }

            return null
        }
    }

}
