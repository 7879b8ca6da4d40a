/*
 * Shows an exit confirmation dialog with a native ad slot. onCreateView inflates the layout, wires
 * the Yes and No buttons, and registers the ad's child views on the NativeAdView; the ad starts
 * hidden and the progress bar starts visible. Each time the fragment starts, onStart sizes the
 * window and requests a new native ad. The loader hands the ad to bind, which fills the registered
 * views, and the ad listener hides the progress bar on success or failure. The listener passed to
 * getInstance is told whenever the dialog is dismissed.
 */
package com.selvavex.dialog

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.selvavex.MainActivity
import com.selvavex.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class ExitDialog : BaseDialogFragment() {

    /**
     * Set only through getInstance and called from onDismiss, so it hears both the Yes and No
     * paths.
     */
    private var listener: ExitDialogListener? = null
    private var adView: NativeAdView? = null
    /**
     * Container whose measured width getBannerWidth reads; it is 0 until the layout has run.
     */
    private var mBannerView: FrameLayout? = null
    private var adProgress: ProgressBar? = null


    interface ExitDialogListener {
        fun onDismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_exit, container, false)

        adProgress = rootView?.findViewById(R.id.ad_progress)

        // Initialize views
        val btnYes = rootView?.findViewById<AppCompatButton>(R.id.btnYes)
        val btnNo = rootView?.findViewById<AppCompatButton>(R.id.btnNo)

        // Set onClick listeners for buttons
        btnYes?.setOnClickListener {

            // Dismissing first fires onDismiss and the listener before the activity is minimized;
            // the safe cast means nothing is minimized if the host is not MainActivity.
            this.dialog?.dismiss()
            (activity as? MainActivity)?.minimizeApp()
        }

        btnNo?.setOnClickListener {
            this.dialog?.dismiss()
        }

        // Initialize ad view
        mBannerView = rootView?.findViewById(R.id.adBannerContainer)


        setStyle(STYLE_NO_TITLE,0)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Each asset view must be registered on the NativeAdView before setNativeAd, so bind can
        // cast and fill them and the SDK can track clicks on them.
        adView = rootView?.findViewById<View>(R.id.ad_view) as NativeAdView

        adView?.setMediaView(adView?.findViewById(R.id.ad_media))
        adView?.headlineView = adView?.findViewById(R.id.ad_headline)
        adView?.bodyView = adView?.findViewById(R.id.ad_body)
        adView?.callToActionView = adView?.findViewById(R.id.ad_call_to_action)
        adView?.iconView = adView?.findViewById(R.id.ad_icon)
        adView?.priceView = adView?.findViewById(R.id.ad_price)
        adView?.starRatingView = adView?.findViewById(R.id.ad_stars)
        adView?.storeView = adView?.findViewById(R.id.ad_store)
        adView?.advertiserView = adView?.findViewById(R.id.ad_advertiser)

        // The ad stays GONE until bind gets a non-null ad, and the progress bar covers the wait.
        adView?.visibility = View.GONE
        adProgress?.visibility = View.VISIBLE


        return rootView
    }

    override fun onStart() {

        super.onStart()
        // Width comes in pixels, capped to the screen; the height follows the content.
        val width = getDialogWidth()
        getDialogHeight()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Runs on every onStart, so returning to a started dialog issues another ad request.
        showNativeAd()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    private fun showNativeAd() {
        showProgressDialog()
        // The loader needs an attached activity for its context and the ad unit id from string
        // resources; with no activity no request is made.
        activity?.let {
            val adLoader = AdLoader.Builder(
                it,
                it.getString(R.string.native_ad_id)
            )
                .forNativeAd { nativeAd ->
                    bind(nativeAd)
                }
                .withAdListener(object : AdListener() {
                    // Both outcomes hide the progress bar; on failure the ad view stays GONE
                    // because bind is never called.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        Log.e("ExitDialog", "Native ad failed to load: $adError")
                        hideProgressDialog()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        hideProgressDialog()
                    }
                })
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }


    // Progress Dialog để hiển thị khi đang tải quảng cáo
    private fun showProgressDialog() {

        adProgress?.visibility = View.VISIBLE
    }

    private fun hideProgressDialog() {
        adProgress?.visibility = View.GONE
    }

    companion object {
        /**
         * Stores the listener directly on the new instance, not in the fragment arguments.
         */
        fun getInstance(listener: ExitDialogListener): ExitDialog {
            val dialog = ExitDialog()
            dialog.listener = listener
            return dialog
        }
    }


    /**
     * Converts a 360dp default to pixels and caps it at the display width. Example: density 2.75
     * gives 990px, which stays 990 on a 1080px-wide display; density 3.0 on a 1000px-wide display
     * gives 1080, capped to 1000.
     */
    private fun getDialogWidth(): Int {
        val display = dialog?.window?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density
        var dialogWidthInDp = 360 // Chiều rộng mặc định cho dialog

        // Điều chỉnh chiều rộng dựa vào kích thước màn hình
        val displayRectangle = Rect()
        display?.getRectSize(displayRectangle)
        val dialogMaxWidth = displayRectangle.width()

        // The variable keeps its dp name but holds pixels after this line.
        dialogWidthInDp = Math.min((dialogWidthInDp * density).toInt(), dialogMaxWidth)

        return dialogWidthInDp
    }
    /**
     * Same scheme as getDialogWidth with a 480dp default capped to the display height. Example:
     * density 2.0 gives 960px, which stays 960 on a 2000px-tall display.
     */
    private fun getDialogHeight(): Int {
        val display = dialog?.window?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density
        var dialogHeightInDp = 480 // Chiều cao mặc định cho dialog

        // Điều chỉnh chiều cao dựa vào kích thước màn hình
        val displayRectangle = Rect()
        display?.getRectSize(displayRectangle)
        val dialogMaxHeight = displayRectangle.height()

        dialogHeightInDp = Math.min((dialogHeightInDp * density).toInt(), dialogMaxHeight)

        return dialogHeightInDp
    }

    /**
     * Returns a width in dp for an ad slot. It uses the container's measured width when it is laid
     * out. Otherwise it takes the dialog width minus 16dp on each side. Example: density 2.75 and
     * a 990px dialog give 990 - 88 = 902px, and 902 / 2.75 = 328dp.
     */
    private fun getBannerWidth(): Int {
        val display = dialog?.window?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = mBannerView?.width?.toFloat()
        if (adWidthPixels == null || adWidthPixels == 0f) {

            adWidthPixels = getDialogWidth() - (2 * 16 * density)
        }

        val adWidth = (adWidthPixels / density).toInt()

        return adWidth
    }



    /**
     * Populates a [NativeAdView] object with data from a given
     * [NativeAd].
     *
     * @param nativeAd the object containing the ad's assets
     */
    fun bind(nativeAd: NativeAd?) {

        // A null ad collapses the whole ad view rather than showing empty fields.
        if(nativeAd!=null) {

            adView?.visibility = View.VISIBLE

            // Set other ad assets.
            (adView?.headlineView as TextView).text = nativeAd.headline
            (adView?.bodyView as TextView).text = nativeAd.body
            (adView?.callToActionView as Button).text = nativeAd.callToAction

            // The headline and mediaContent are guaranteed to be in every NativeAd.

            // These assets aren't guaranteed to be in every NativeAd, so it's important to
            // check before trying to display them.
            val nativeAdIcon = nativeAd.icon

            // Missing optional assets use INVISIBLE, not GONE, so the ad layout keeps its shape.
            if (nativeAdIcon != null) {
                adView?.iconView?.visibility = View.VISIBLE
                (adView?.iconView as ImageView?)?.setImageDrawable(nativeAdIcon.getDrawable())
            } else {
                adView?.iconView?.visibility = View.INVISIBLE
            }

            if (nativeAd.price != null) {
                adView?.priceView?.visibility = View.VISIBLE
                (adView?.priceView as TextView?)?.text = nativeAd.price
            } else {
                adView?.priceView?.visibility = View.INVISIBLE
            }
            if (nativeAd.store != null) {
                adView?.storeView?.visibility = View.VISIBLE
                (adView?.storeView as TextView?)?.text = nativeAd.store
            } else {
                adView?.storeView?.visibility = View.INVISIBLE
            }

            if (nativeAd.starRating != null) {
                adView?.starRatingView?.visibility = View.VISIBLE
                (adView?.starRatingView as RatingBar?)?.rating = nativeAd.starRating!!.toFloat()
            } else {
                adView?.starRatingView?.visibility = View.INVISIBLE
            }

            if (nativeAd.advertiser != null) {
                adView?.advertiserView?.visibility = View.VISIBLE
                (adView?.advertiserView as TextView?)?.text = nativeAd.advertiser
            } else {
                adView?.advertiserView?.visibility = View.INVISIBLE
            }




            // Assign native ad object to the native view. This must be done after assigning all
            // the view references, and before the nativeAd reference is set to null.
            adView?.setNativeAd(nativeAd)
        }else{
            adView?.visibility = View.GONE
        }
    }

}
