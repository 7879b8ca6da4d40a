/*
 * Holds typed references to the views of the remove-ads screen layout, so callers reach them as
 * fields instead of doing their own id lookups. Callers get an instance from inflate, which
 * inflates R.layout.activity_remove_ads and passes the result to bind, or from bind on a view
 * already inflated from that layout. bind looks up seventeen child ids beneath the root in a fixed
 * order. It stops at the first id that is absent and throws with that id's resource name, and it
 * builds the object only when all seventeen are found. All fields are final, so an instance stays
 * tied to the one view tree it was bound to.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvavex.R;
import com.selvavex.util.autosize.AutoResizeTextView;

public final class ActivityRemoveAdsBinding implements ViewBinding {
    /**
     * Layout root, which bind casts to ScrollView; it is exposed through getRoot rather than as a
     * public field.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ImageButton closeBtn;

    @NonNull
    public final AppCompatButton continueBtn;

    @NonNull
    public final ImageView imageApp;

    @NonNull
    public final ImageView imageCrown;

    @NonNull
    public final TextView monthly;

    @NonNull
    public final TextView price;

    @NonNull
    public final View priceBg;

    @NonNull
    public final View priceBottomBarrier;

    /**
     * Declared as AutoResizeTextView, so the view with id price_sub must be that class or a
     * subclass; otherwise the typed lookup in bind fails with a ClassCastException.
     */
    @NonNull
    public final AutoResizeTextView priceSub;

    @NonNull
    public final View priceTopBarrier;

    @NonNull
    public final TextView subsTitle;

    @NonNull
    public final TextView termsAndPolicy;

    @NonNull
    public final TextView text1;

    @NonNull
    public final TextView text2;

    @NonNull
    public final TextView text3;

    @NonNull
    public final TextView text4;

    @NonNull
    public final TextView textTitle;

    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null.
     */
    private ActivityRemoveAdsBinding(@NonNull ScrollView rootView, @NonNull ImageButton closeBtn,
            @NonNull AppCompatButton continueBtn, @NonNull ImageView imageApp, @NonNull ImageView imageCrown,
            @NonNull TextView monthly, @NonNull TextView price, @NonNull View priceBg,
            @NonNull View priceBottomBarrier, @NonNull AutoResizeTextView priceSub, @NonNull View priceTopBarrier,
            @NonNull TextView subsTitle, @NonNull TextView termsAndPolicy, @NonNull TextView text1,
            @NonNull TextView text2, @NonNull TextView text3, @NonNull TextView text4, @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.closeBtn = closeBtn;
        this.continueBtn = continueBtn;
        this.imageApp = imageApp;
        this.imageCrown = imageCrown;
        this.monthly = monthly;
        this.price = price;
        this.priceBg = priceBg;
        this.priceBottomBarrier = priceBottomBarrier;
        this.priceSub = priceSub;
        this.priceTopBarrier = priceTopBarrier;
        this.subsTitle = subsTitle;
        this.termsAndPolicy = termsAndPolicy;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.textTitle = textTitle;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so nothing is attached and the root's layout_ attributes are not
     * applied against any container.
     */
    @NonNull
    public static ActivityRemoveAdsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; when it is true, addView is called on
     * parent.
     */
    @NonNull
    public static ActivityRemoveAdsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so LayoutInflater returns the layout's own ScrollView
        // rather than parent, while parent still supplies the layout params; attaching is done by
        // hand below.
        View root = inflater.inflate(R.layout.activity_remove_ads, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the ScrollView root of activity_remove_ads; a root of another type throws a
     * ClassCastException at the constructor call, after all lookups.
     */
    @NonNull
    public static ActivityRemoveAdsBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its id in id, so a break leaves id holding exactly the id that
        // was missing, and the code after the block reports it. When several ids are absent, only
        // the first in this order is named. findChildViewById searches the root's descendants, not
        // the root itself.
        missingId: {
            id = R.id.close_btn;
            ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
            if (closeBtn == null) {
                break missingId;
            }

            id = R.id.continueBtn;
            AppCompatButton continueBtn = ViewBindings.findChildViewById(rootView, id);
            if (continueBtn == null) {
                break missingId;
            }

            id = R.id.image_app;
            ImageView imageApp = ViewBindings.findChildViewById(rootView, id);
            if (imageApp == null) {
                break missingId;
            }

            id = R.id.image_crown;
            ImageView imageCrown = ViewBindings.findChildViewById(rootView, id);
            if (imageCrown == null) {
                break missingId;
            }

            id = R.id.monthly;
            TextView monthly = ViewBindings.findChildViewById(rootView, id);
            if (monthly == null) {
                break missingId;
            }

            id = R.id.price;
            TextView price = ViewBindings.findChildViewById(rootView, id);
            if (price == null) {
                break missingId;
            }

            id = R.id.price_bg;
            View priceBg = ViewBindings.findChildViewById(rootView, id);
            if (priceBg == null) {
                break missingId;
            }

            id = R.id.priceBottomBarrier;
            View priceBottomBarrier = ViewBindings.findChildViewById(rootView, id);
            if (priceBottomBarrier == null) {
                break missingId;
            }

            id = R.id.price_sub;
            AutoResizeTextView priceSub = ViewBindings.findChildViewById(rootView, id);
            if (priceSub == null) {
                break missingId;
            }

            id = R.id.priceTopBarrier;
            View priceTopBarrier = ViewBindings.findChildViewById(rootView, id);
            if (priceTopBarrier == null) {
                break missingId;
            }

            id = R.id.subs_title;
            TextView subsTitle = ViewBindings.findChildViewById(rootView, id);
            if (subsTitle == null) {
                break missingId;
            }

            id = R.id.terms_and_policy;
            TextView termsAndPolicy = ViewBindings.findChildViewById(rootView, id);
            if (termsAndPolicy == null) {
                break missingId;
            }

            id = R.id.text1;
            TextView text1 = ViewBindings.findChildViewById(rootView, id);
            if (text1 == null) {
                break missingId;
            }

            id = R.id.text2;
            TextView text2 = ViewBindings.findChildViewById(rootView, id);
            if (text2 == null) {
                break missingId;
            }

            id = R.id.text3;
            TextView text3 = ViewBindings.findChildViewById(rootView, id);
            if (text3 == null) {
                break missingId;
            }

            id = R.id.text4;
            TextView text4 = ViewBindings.findChildViewById(rootView, id);
            if (text4 == null) {
                break missingId;
            }

            id = R.id.text_title;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            // Reached only when all seventeen lookups succeeded.
            return new ActivityRemoveAdsBinding((ScrollView) rootView, closeBtn, continueBtn, imageApp, imageCrown,
                    monthly, price, priceBg, priceBottomBarrier, priceSub, priceTopBarrier, subsTitle, termsAndPolicy,
                    text1, text2, text3, text4, textTitle);
        }
        // Reached only through a break; the numeric id of the first view not found is turned into
        // its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
