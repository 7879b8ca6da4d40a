/*
 * Drives MainActivity, RemoveAdsActivity and MoreAppsActivity under Robolectric. It checks that
 * the remove-ads menu item, the banner container and the exit dialog on Back all follow the stored
 * subscription status. It also checks that the store purchase flow leaves the status unpaid, and
 * that sharing and the more-apps list work. Every test starts from notFirstLaunch, which stores ad
 * preferences before any activity is built, so the first two tests differ only in the subscription
 * flag set before MainActivity is created.
 */
package com.selvavex

import android.view.View
import android.widget.FrameLayout
import com.selvavex.activity.RemoveAdsActivity
import com.selvavex.datastore.AppStore
import com.selvavex.dialog.ExitDialog
import com.selvavex.util.CustomizationHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Jobs 19-21: the remove-ads item, banner and exit dialog follow the subscription status; sharing
 * the app and the more-apps screen.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test. The first-launch update goes through runBlocking so it is stored
     * before any activity is built.
     */
    @Before
    fun notFirstLaunch() {
        Host.freshInstall()
        Host.startProviders()
        runBlocking { AppStore(app).updateIsFirstLaunch() }
        // The banner and menu expectations below rely on these ad preferences being in place
        // before MainActivity is created.
        CustomizationHelper.setAdsPref("app", "banner-unit", 1, "interstitial-unit", 1, app)
    }

    @Test
    fun unpaidUserKeepsAdsAndGetsTheExitDialogOnBack() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling the main looper lets work posted during setup finish before the menu and banner
        // are inspected.
        ShadowLooper.idleMainLooper()
        assertTrue(main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.actionRemoveAds).isVisible)
        assertEquals(1, main.findViewById<FrameLayout>(R.id.adBannerContainer).childCount)

        // For an unpaid user, Back must show ExitDialog instead of finishing the activity, hence
        // the isFinishing check.
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertNotNull(main.supportFragmentManager.findFragmentByTag(ExitDialog::class.java.name))
        assertFalse(main.isFinishing)
    }

    @Test
    fun paidUserGetsNoRemoveAdsItemBannerOrExitDialog() {
        // The status is set before buildActivity because the checks read the state the screen was
        // built with.
        CustomizationHelper.setSubStatus(true, app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertFalse(main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.actionRemoveAds).isVisible)
        assertEquals(0, main.findViewById<FrameLayout>(R.id.adBannerContainer).childCount)

        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertNull(main.supportFragmentManager.findFragmentByTag(ExitDialog::class.java.name))
    }

    @Test
    fun purchaseFlowThroughTheStoreLeavesTheStatusUnpaid() {
        val screen = Robolectric.buildActivity(RemoveAdsActivity::class.java).setup().get()
        // Continue starts the store flow, but no purchase completes under the runner, so
        // getSubStatus must still read false afterwards.
        screen.findViewById<View>(R.id.continueBtn).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(CustomizationHelper.getSubStatus(app))
    }

    @Test
    fun shareTheAppAndListMoreApps() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val toolbar = main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        main.onOptionsItemSelected(toolbar.menu.findItem(R.id.actionShare))
        // The started activity is the chooser, and the send Intent sits inside it under
        // EXTRA_INTENT. Its text must contain the package id.
        val chooser = shadowOf(main).nextStartedActivity
        val send = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains("id=com.selvavex"))

        val more = Robolectric.buildActivity(com.selvavex.activity.MoreAppsActivity::class.java).setup().get()
        val list = more.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listApps)
        // The list must hold one row per entry of the more_apps_titles array.
        assertEquals(app.resources.getStringArray(R.array.more_apps_titles).size, list.adapter!!.itemCount)
    }
}
