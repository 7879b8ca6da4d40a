/*
 * Receives the callback for when consent gathering is complete and only writes a debug log entry.
 */
package com.selvavex

import android.util.Log

import com.selvavex.util.ConsentHelper

class MainActivityConsentListener : ConsentHelper.OnConsentGatheringCompleteListener {

    override fun consentGatheringComplete() {
        Log.d("", "")
    }
}
