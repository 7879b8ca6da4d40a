package com.selvavex.util

import android.app.Activity
import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.selvavex.R

/**
 * Banner, interstitial, rewarded and native ads through the Mobile Ads SDK, with the ad unit ids
 * and switches that CustomizationHelper keeps from the server. Nothing is loaded or shown for a
 * subscriber or while a reward is active.
 */
class AdmobHelper private constructor(context: Context) {

    private val mAppContext: Context = context.applicationContext
    /** Set by getInstance(Context, Boolean): whether the caller wants interstitials at all. */
    private var mInterstitialWanted = false
    private var mBannerView: AdView? = null
    private var mFullScreenBannerView: AdView? = null
    private var mInterstitialAd: InterstitialAd? = null
    private var mLoadAdCallback: LoadAdCallback? = null
    private val mAdmobHelperCallbacks = ArrayList<AdmobHelperCallback>()
    private val mNativeAdsObservers = ArrayList<NativeAdsCallback>()
    private val mNativeAds = ArrayList<NativeAd>()
    private var mNativeAdsLoading = false

    init {
        MobileAds.initialize(mAppContext)
    }

    private fun adsDisabled(context: Context) =
        CustomizationHelper.getSubStatus(context) || CustomizationHelper.isRewardActive(context)

    fun setLoadAdCallback(callback: LoadAdCallback) {
        mLoadAdCallback = callback
    }

    fun addAdmobHelperCallback(callback: AdmobHelperCallback) {
        mAdmobHelperCallbacks.add(callback)
    }

    fun removeAdmobHelperCallback(callback: AdmobHelperCallback) {
        mAdmobHelperCallbacks.remove(callback)
    }

    /**
     * Drops the ads made with the old settings. The registered screens are told to fetch their
     * banner again: onCreateAdmobInstance when ads are allowed, onDestroyAdmobInstance when not.
     */
    fun updateAdmobPrefs(context: Context) {
        mBannerView = null
        mFullScreenBannerView = null
        mInterstitialAd = null
        val disabled = adsDisabled(context)
        if (disabled) {
            mNativeAds.clear()
            ArrayList(mNativeAdsObservers).forEach { it.onNativeAdsChanged(ArrayList(mNativeAds)) }
        }
        ArrayList(mAdmobHelperCallbacks).forEach {
            if (disabled) it.onDestroyAdmobInstance() else it.onCreateAdmobInstance()
        }
    }

    // Banners

    /** The banner for a container [width] dp wide, or null when no banner is to be shown. */
    fun getBannerView(width: Int, activity: Activity): View? {
        if (!bannerAllowed(activity)) return null
        return mBannerView ?: createBanner(width, activity).also { mBannerView = it }
    }

    /** As getBannerView, with a banner of its own for the digest screen. */
    fun getBannerViewForFullScreen(width: Int, activity: Activity): View? {
        if (!bannerAllowed(activity)) return null
        return mFullScreenBannerView ?: createBanner(width, activity).also { mFullScreenBannerView = it }
    }

    private fun bannerAllowed(context: Context) = !adsDisabled(context) &&
            CustomizationHelper.isBannerEnabled(context) &&
            CustomizationHelper.getBannerAdId(context).isNotEmpty()

    private fun createBanner(width: Int, activity: Activity): AdView {
        val adView = AdView(activity)
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width))
        adView.adUnitId = CustomizationHelper.getBannerAdId(activity)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mLoadAdCallback?.onSuccess()
            }
        }
        adView.loadAd(AdRequest.Builder().build())
        return adView
    }

    // Interstitials

    fun isInterstitialAdsLoaded(): Boolean = mInterstitialAd != null

    /** Loads an interstitial; [callback] hears adNotNeedLoading when none is to be shown. */
    @JvmOverloads
    fun loadInterstitialAds(context: Context, callback: InterstitialLoadCallback? = null) {
        if (!interstitialAllowed(context)) {
            callback?.adNotNeedLoading()
            return
        }
        InterstitialAd.load(context, CustomizationHelper.getInterstitialAdId(context),
            AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    mInterstitialAd = ad
                    callback?.onSuccessLoad()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    mInterstitialAd = null
                    callback?.onErrorLoad()
                }
            })
    }

    private fun interstitialAllowed(context: Context) = mInterstitialWanted &&
            !adsDisabled(context) &&
            CustomizationHelper.isInterstitialEnabled(context) &&
            CustomizationHelper.getInterstitialAdId(context).isNotEmpty()

    /** Shows the loaded interstitial, if any; each one is shown once. */
    fun showInterstitialAd(activity: Activity) {
        val ad = mInterstitialAd ?: return
        if (!interstitialAllowed(activity)) return
        mInterstitialAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                mLoadAdCallback?.onSuccess()
            }
        }
        ad.show(activity)
    }

    fun showInterstitialAdFromFullScreenDialogActivity(activity: Activity) {
        showInterstitialAd(activity)
    }

    // Rewarded

    /** Loads a rewarded video and shows it as soon as it is ready. */
    fun showRewardedAd(activity: Activity, listener: OnUserEarnedRewardListener) {
        if (adsDisabled(activity)) return
        RewardedAd.load(activity, activity.getString(R.string.rewarded_ad_id),
            AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    ad.show(activity, listener)
                }
            })
    }

    // Native ads

    fun addNativeAdsObserver(observer: NativeAdsCallback) {
        mNativeAdsObservers.add(observer)
        if (mNativeAds.isEmpty()) requestMoreNativeAds() else observer.onNativeAdsChanged(ArrayList(mNativeAds))
    }

    fun removeNativeAdsObserver(observer: NativeAdsCallback) {
        mNativeAdsObservers.remove(observer)
    }

    /** Loads one more native ad; the observers then get the whole list. */
    fun requestMoreNativeAds() {
        if (mNativeAdsLoading || adsDisabled(mAppContext)) return
        mNativeAdsLoading = true
        AdLoader.Builder(mAppContext, mAppContext.getString(R.string.native_ad_id))
            .forNativeAd { ad ->
                mNativeAdsLoading = false
                mNativeAds.add(ad)
                ArrayList(mNativeAdsObservers).forEach { it.onNativeAdsChanged(ArrayList(mNativeAds)) }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    mNativeAdsLoading = false
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    interface LoadAdCallback {
        /** An ad was shown. */
        fun onSuccess()
    }

    interface AdmobHelperCallback {
        fun onCreateAdmobInstance()
        fun onDestroyAdmobInstance()
    }

    interface InterstitialLoadCallback {
        fun onSuccessLoad()
        fun onErrorLoad()
        fun adNotNeedLoading()
    }

    interface NativeAdsCallback {
        fun onNativeAdsChanged(data: ArrayList<NativeAd>)
    }

    companion object {
        private var sInstance: AdmobHelper? = null

        @JvmStatic
        fun getInstance(context: Context): AdmobHelper? {
            return sInstance ?: AdmobHelper(context).also { sInstance = it }
        }

        /** [loadInterstitial] says whether this caller wants interstitials loaded and shown. */
        @JvmStatic
        fun getInstance(context: Context, loadInterstitial: Boolean): AdmobHelper? {
            return getInstance(context)?.also { it.mInterstitialWanted = loadInterstitial }
        }
    }
}
