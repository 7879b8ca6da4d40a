// Stand-in for Google Mobile Ads (not served in this build): the root view of a native ad, holding its asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private MediaView mediaView;

    public final MediaView getMediaView() { return mediaView; }

    public final void setMediaView(MediaView view) { mediaView = view; }

    private View headlineView;

    public final View getHeadlineView() { return headlineView; }

    public final void setHeadlineView(View view) { headlineView = view; }

    private View bodyView;

    public final View getBodyView() { return bodyView; }

    public final void setBodyView(View view) { bodyView = view; }

    private View callToActionView;

    public final View getCallToActionView() { return callToActionView; }

    public final void setCallToActionView(View view) { callToActionView = view; }

    private View iconView;

    public final View getIconView() { return iconView; }

    public final void setIconView(View view) { iconView = view; }

    private View priceView;

    public final View getPriceView() { return priceView; }

    public final void setPriceView(View view) { priceView = view; }

    private View starRatingView;

    public final View getStarRatingView() { return starRatingView; }

    public final void setStarRatingView(View view) { starRatingView = view; }

    private View storeView;

    public final View getStoreView() { return storeView; }

    public final void setStoreView(View view) { storeView = view; }

    private View advertiserView;

    public final View getAdvertiserView() { return advertiserView; }

    public final void setAdvertiserView(View view) { advertiserView = view; }

    public NativeAd getNativeAd() { return nativeAd; }

    /**
     * Only stores the ad; the SDK also registers it with the asset views set above to track clicks
     * and impressions.
     */
    public void setNativeAd(NativeAd nativeAd) { this.nativeAd = nativeAd; }

    /**
     * Only drops the reference and does not destroy the ad itself.
     */
    public void destroy() { nativeAd = null; }
}
