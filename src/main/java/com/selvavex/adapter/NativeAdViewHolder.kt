/*
 * Binds a NativeAd into a RecyclerView row laid out as a NativeAdView. The init block registers
 * each asset view with the NativeAdView once per holder. bind then fills those views from the ad,
 * hiding the whole row when there is no ad and hiding only the slot of an optional asset that is
 * missing. The ad is attached to the view last, after every asset has been filled.
 */
package com.selvavex.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvavex.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * ViewHolder для отображения нативной рекламы в RecyclerView.
 */
class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The item layout must contain a NativeAdView with id ad_view, or this cast throws when the
     * holder is created.
     */
    private val adView: NativeAdView = itemView.findViewById<View>(R.id.ad_view) as NativeAdView
    private val progressBar: ProgressBar? = itemView.findViewById(R.id.progressBarAd)

    /**
     * These registrations tell the ad view which child shows which asset, and they last for every
     * later bind of this holder.
     */
    init {
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
    }

    /**
     * Passing null collapses the ad view with GONE and returns without touching the asset views or
     * the ad already attached.
     */
    fun bind(nativeAd: NativeAd?) {
        if (nativeAd == null) {
            adView.visibility = View.GONE
            return
        } else {
            // The headline, body and call-to-action views are cast without null checks, so the
            // layout must provide them as TextView, TextView and Button.
            adView.visibility = View.VISIBLE
        }

        // Заполнение данных
        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as Button).text = nativeAd.callToAction

        // Иконка
        val icon = nativeAd.icon
        // Missing optional assets use INVISIBLE rather than GONE, so the row keeps its layout
        // size. Each branch sets VISIBLE again, which a recycled holder needs after an earlier ad
        // lacked that asset.
        if (icon != null) {
            adView.iconView?.visibility = View.VISIBLE
            (adView.iconView as ImageView?)?.setImageDrawable(icon.drawable)
        } else {
            adView.iconView?.visibility = View.INVISIBLE
        }

        // Цена
        val price = nativeAd.price
        if (price != null) {
            adView.priceView?.visibility = View.VISIBLE
            (adView.priceView as TextView?)?.text = price
        } else {
            adView.priceView?.visibility = View.INVISIBLE
        }

        // Магазин
        val store = nativeAd.store
        if (store != null) {
            adView.storeView?.visibility = View.VISIBLE
            (adView.storeView as TextView?)?.text = store
        } else {
            adView.storeView?.visibility = View.INVISIBLE
        }

        // Рейтинг
        val starRating = nativeAd.starRating
        // starRating is a Double, while RatingBar takes a Float.
        if (starRating != null) {
            adView.starRatingView?.visibility = View.VISIBLE
            (adView.starRatingView as RatingBar?)?.rating = starRating.toFloat()
        } else {
            adView.starRatingView?.visibility = View.INVISIBLE
        }

        // Рекламодатель
        val advertiser = nativeAd.advertiser
        if (advertiser != null) {
            adView.advertiserView?.visibility = View.VISIBLE
            (adView.advertiserView as TextView?)?.text = advertiser
        } else {
            adView.advertiserView?.visibility = View.INVISIBLE
        }

        // Регистрация объекта NativeAd в NativeAdView
        adView.nativeAd = nativeAd
    }
}
