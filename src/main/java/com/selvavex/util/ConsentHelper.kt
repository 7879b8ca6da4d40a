/*
 * Gathers ad consent through the User Messaging Platform and tells a listener when ads may be
 * requested. requestInfo skips everything for subscribed users. Otherwise it resets the stored
 * consent, requests an update, shows the consent form if required, and then checks canRequestAds.
 * The consentInformation field is assigned in requestInfo and read later by the callbacks, so it
 * must be set before they run.
 */
package com.selvavex.util

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.selvavex.datastore.AppDataStoreUseCase
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConsentHelper @Inject constructor() {

    @Inject
    lateinit var appDataStoreUseCase: AppDataStoreUseCase
    private lateinit var consentInformation: ConsentInformation
    val TAG = "ConsentHelper"

    // Set once initializeMobileAdsSdk has run.
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)


    fun requestInfo(context: AppCompatActivity, listener: OnConsentGatheringCompleteListener) {
        // Returns at once when getSubStatus is true, and the listener is never called in that
        // case.
        if(CustomizationHelper.getSubStatus(context)){
            return
        }
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(context)
        // Resetting clears the stored consent on every call, so consent is looked up again each
        // time.
        consentInformation.run { reset() }
        consentInformation.requestConsentInfoUpdate(
            context,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(context) { loadAndShowError ->
                    // Consent has been gathered.
                    // Log the error.
                    Log.w(
                        TAG,
                        String.format(
                            "%s: %s",
                            loadAndShowError?.errorCode,
                            loadAndShowError?.message
                        )
                    )

                    // This runs after the form closes or is not needed, even when an error was
                    // logged.
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk(listener)
                    }
                }
            },
            { requestConsentError ->
                // Consent gathering failed.
                Log.w(
                    TAG,
                    String.format("%s: %s", requestConsentError.errorCode, requestConsentError.message)
                )
            })

        // This is checked right after the request is queued, so the listener can fire here as well
        // as from the form callback.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk(listener)
        }
    }

    /**
     * The listener is notified before the flag is tested, so it runs on every call. The flag is
     * set only on the first call.
     */
    private fun initializeMobileAdsSdk(listener: OnConsentGatheringCompleteListener) {
        listener.consentGatheringComplete()
        if (isMobileAdsInitializeCalled.get()) {
            return
        }
        isMobileAdsInitializeCalled.set(true)
    }

    interface OnConsentGatheringCompleteListener {
        // Called when ads may be requested.
        fun consentGatheringComplete()
    }
}
