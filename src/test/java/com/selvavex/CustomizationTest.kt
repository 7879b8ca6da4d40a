/*
 * Checks two helpers outside any app screen, with a plain Activity as the Context.
 * CustomizationHelper must forward a preference change to its listener only while that listener is
 * registered. AdmobHelper must return a banner view and attempt an interstitial load only for a
 * user with neither a subscription nor a watched reward. Both tests idle the main looper before
 * asserting, because the callbacks arrive through it.
 */
package com.selvavex

import android.app.Activity
import android.os.Looper
import android.view.View
import com.selvavex.util.AdmobHelper
import com.selvavex.util.CustomizationHelper
import com.selvavex.util.CustomizationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.DayOfWeek
import java.lang.reflect.Proxy

/** Settings changes reach a registered listener; the ads helper serves ads only to those who get them. */
@RunWith(RobolectricTestRunner::class)
class CustomizationTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun settingChangeReachesRegisteredListenerOnly() {
        val calls = ArrayList<Pair<String, Any?>>()
        // A dynamic proxy records the name and first argument of every listener method called, so
        // any unexpected callback would show up in calls. Returning null suits void methods.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CustomizationListener::class.java)) { _, m, args ->
            calls.add(m.name to args?.firstOrNull()); null
        } as CustomizationListener
        val helper = CustomizationHelper(listener, activity)
        helper.registerPrefListener()
        CustomizationHelper.setFirstDayOfWeek(DayOfWeek.SUNDAY, activity)
        idle()
        // Exactly one callback must arrive, with SUNDAY as its argument.
        assertEquals(listOf("onFirstWeekDayChanged" to DayOfWeek.SUNDAY), calls)

        helper.unregisterPrefListener()
        CustomizationHelper.setShowWeekNumber(true, activity)
        idle()
        // Still one entry: after unregisterPrefListener, the week-number change must reach no one.
        assertEquals(1, calls.size)
    }

    /** The banner view and what the interstitial load reports, after the main looper ran. */
    private fun ads(): Pair<View?, String?> {
        // The second argument is true. The !! fails the test if getInstance returns null.
        val helper = AdmobHelper.getInstance(activity, true)!!
        var result: String? = null
        helper.loadInterstitialAds(activity, object : AdmobHelper.InterstitialLoadCallback {
            override fun onSuccessLoad() { result = "onSuccessLoad" }
            override fun onErrorLoad() { result = "onErrorLoad" }
            override fun adNotNeedLoading() { result = "adNotNeedLoading" }
        })
        idle()
        // Asks for a 320-wide banner. The pair is the banner view or null, and the name of the
        // last load callback or null if none ran.
        return helper.getBannerView(320, activity) to result
    }

    @Test
    fun subscriberAndRewardGetNoAdsOthersGetTheRequests() {
        CustomizationHelper.setAdsPref("app-id", "banner-id", 1, "interstitial-id", 1, activity)
        val (banner, interstitial) = ads()
        assertNotNull(banner)
        assertEquals("onErrorLoad", interstitial) // the stand-in never fills

        CustomizationHelper.setSubStatus(true, activity)
        // A subscriber gets no banner, and the load reports adNotNeedLoading instead of trying.
        assertEquals(null to "adNotNeedLoading", ads())

        CustomizationHelper.setSubStatus(false, activity)
        // Clearing the subscription is not enough once a reward has been watched: ads stay off.
        CustomizationHelper.setRewardWatched(activity)
        assertEquals(null to "adNotNeedLoading", ads())
    }
}
