/*
 * Binds the settings screen layout, activity_settings, to a set of typed public fields, so callers
 * reach its toolbar, banner container, rows, switches and other views without their own id
 * lookups. inflate inflates the layout and hands the root to bind, and bind can also be called
 * alone on a view already inflated from that layout. bind resolves twenty-five child ids in a
 * fixed order and aborts at the first missing one with a NullPointerException naming it. Otherwise
 * it builds the binding, with the root cast to LinearLayout. The binding only holds references and
 * sets no listeners, text or state on the views.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvavex.R;

public final class ActivitySettingsBinding implements ViewBinding {
    /**
     * Layout root, cast to LinearLayout in bind and returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout adBannerContainer;

    /**
     * Some btn fields are LinearLayout containers and others are TextView. Each field type must
     * match the class used in the layout, because the typed lookup in bind throws a
     * ClassCastException on a mismatch.
     */
    @NonNull
    public final LinearLayout btnAlarmSound;

    @NonNull
    public final TextView btnBackup;

    @NonNull
    public final TextView btnFonts;

    @NonNull
    public final TextView btnPrivacyPolicy;

    @NonNull
    public final TextView btnRateUs;

    @NonNull
    public final TextView btnRestore;

    @NonNull
    public final TextView btnSubscription;

    @NonNull
    public final LinearLayout btnTimeFormat;

    @NonNull
    public final LinearLayout btnWeekStart;

    @NonNull
    public final LinearLayout itemBgColor;

    @NonNull
    public final LinearLayout itemEventColor;

    @NonNull
    public final LinearLayout itemTextColor;

    @NonNull
    public final LinearLayout itemTheme;

    @NonNull
    public final View subsUnderLine;

    /**
     * This is SwitchCompat from AppCompat, not the platform Switch, so the view with id
     * switchCalendarPhoto must be this class or a subclass.
     */
    @NonNull
    public final SwitchCompat switchCalendarPhoto;

    @NonNull
    public final SwitchCompat switchGoogleAndBirthdayEvents;

    @NonNull
    public final FrameLayout themeColor;

    /**
     * This is the AppCompat Toolbar, not android.widget.Toolbar. The import decides which class
     * the lookup casts to, so a layout using the platform class would fail in bind.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvAlarmSound;

    @NonNull
    public final TextView tvTimeFormat;

    @NonNull
    public final TextView tvWeekStart;

    /**
     * viewBgColor, viewEventColor and viewTextColor are plain View fields, so any view class
     * carrying these ids satisfies the lookup.
     */
    @NonNull
    public final View viewBgColor;

    @NonNull
    public final View viewEventColor;

    @NonNull
    public final View viewTextColor;

    /**
     * Private: only bind constructs instances, after confirming that each of the twenty-five child
     * views exists.
     */
    private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adBannerContainer,
            @NonNull LinearLayout btnAlarmSound, @NonNull TextView btnBackup, @NonNull TextView btnFonts,
            @NonNull TextView btnPrivacyPolicy, @NonNull TextView btnRateUs, @NonNull TextView btnRestore,
            @NonNull TextView btnSubscription, @NonNull LinearLayout btnTimeFormat,
            @NonNull LinearLayout btnWeekStart, @NonNull LinearLayout itemBgColor,
            @NonNull LinearLayout itemEventColor, @NonNull LinearLayout itemTextColor,
            @NonNull LinearLayout itemTheme, @NonNull View subsUnderLine,
            @NonNull SwitchCompat switchCalendarPhoto, @NonNull SwitchCompat switchGoogleAndBirthdayEvents,
            @NonNull FrameLayout themeColor, @NonNull Toolbar toolbar, @NonNull TextView tvAlarmSound,
            @NonNull TextView tvTimeFormat, @NonNull TextView tvWeekStart, @NonNull View viewBgColor,
            @NonNull View viewEventColor, @NonNull View viewTextColor) {
        this.rootView = rootView;
        this.adBannerContainer = adBannerContainer;
        this.btnAlarmSound = btnAlarmSound;
        this.btnBackup = btnBackup;
        this.btnFonts = btnFonts;
        this.btnPrivacyPolicy = btnPrivacyPolicy;
        this.btnRateUs = btnRateUs;
        this.btnRestore = btnRestore;
        this.btnSubscription = btnSubscription;
        this.btnTimeFormat = btnTimeFormat;
        this.btnWeekStart = btnWeekStart;
        this.itemBgColor = itemBgColor;
        this.itemEventColor = itemEventColor;
        this.itemTextColor = itemTextColor;
        this.itemTheme = itemTheme;
        this.subsUnderLine = subsUnderLine;
        this.switchCalendarPhoto = switchCalendarPhoto;
        this.switchGoogleAndBirthdayEvents = switchGoogleAndBirthdayEvents;
        this.themeColor = themeColor;
        this.toolbar = toolbar;
        this.tvAlarmSound = tvAlarmSound;
        this.tvTimeFormat = tvTimeFormat;
        this.tvWeekStart = tvWeekStart;
        this.viewBgColor = viewBgColor;
        this.viewEventColor = viewEventColor;
        this.viewTextColor = viewTextColor;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so nothing is attached and the root's layout_ attributes are
     * dropped.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, because addView is called on it.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here, so LayoutInflater returns the layout root itself,
        // which bind needs; with true it would return parent. Attaching, when asked for, follows
        // as a separate addView.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView is the LinearLayout root of activity_settings; any other root type
     * gets through the matching lookups and then fails with a ClassCastException at the
     * constructor call.
     */
    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight to the error path with id still
        // set to the id just searched. Example: if btnFonts is absent, id was set to R.id.btnFonts
        // before its lookup, the break skips the remaining twenty-one lookups, and the thrown
        // message names that resource. When several ids are absent, the one earliest in this order
        // is the one reported.
        missingId: {
            id = R.id.adBannerContainer;
            // findChildViewById searches the descendants of rootView, so the root itself never
            // matches; the generic result is cast to FrameLayout at this assignment.
            FrameLayout adBannerContainer = ViewBindings.findChildViewById(rootView, id);
            if (adBannerContainer == null) {
                break missingId;
            }

            id = R.id.btnAlarmSound;
            LinearLayout btnAlarmSound = ViewBindings.findChildViewById(rootView, id);
            if (btnAlarmSound == null) {
                break missingId;
            }

            id = R.id.btnBackup;
            TextView btnBackup = ViewBindings.findChildViewById(rootView, id);
            if (btnBackup == null) {
                break missingId;
            }

            id = R.id.btnFonts;
            TextView btnFonts = ViewBindings.findChildViewById(rootView, id);
            if (btnFonts == null) {
                break missingId;
            }

            id = R.id.btnPrivacyPolicy;
            TextView btnPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
            if (btnPrivacyPolicy == null) {
                break missingId;
            }

            id = R.id.btnRateUs;
            TextView btnRateUs = ViewBindings.findChildViewById(rootView, id);
            if (btnRateUs == null) {
                break missingId;
            }

            id = R.id.btnRestore;
            TextView btnRestore = ViewBindings.findChildViewById(rootView, id);
            if (btnRestore == null) {
                break missingId;
            }

            id = R.id.btnSubscription;
            TextView btnSubscription = ViewBindings.findChildViewById(rootView, id);
            if (btnSubscription == null) {
                break missingId;
            }

            id = R.id.btnTimeFormat;
            LinearLayout btnTimeFormat = ViewBindings.findChildViewById(rootView, id);
            if (btnTimeFormat == null) {
                break missingId;
            }

            id = R.id.btnWeekStart;
            LinearLayout btnWeekStart = ViewBindings.findChildViewById(rootView, id);
            if (btnWeekStart == null) {
                break missingId;
            }

            id = R.id.itemBgColor;
            LinearLayout itemBgColor = ViewBindings.findChildViewById(rootView, id);
            if (itemBgColor == null) {
                break missingId;
            }

            id = R.id.itemEventColor;
            LinearLayout itemEventColor = ViewBindings.findChildViewById(rootView, id);
            if (itemEventColor == null) {
                break missingId;
            }

            id = R.id.itemTextColor;
            LinearLayout itemTextColor = ViewBindings.findChildViewById(rootView, id);
            if (itemTextColor == null) {
                break missingId;
            }

            id = R.id.itemTheme;
            LinearLayout itemTheme = ViewBindings.findChildViewById(rootView, id);
            if (itemTheme == null) {
                break missingId;
            }

            id = R.id.subsUnderLine;
            View subsUnderLine = ViewBindings.findChildViewById(rootView, id);
            if (subsUnderLine == null) {
                break missingId;
            }

            id = R.id.switchCalendarPhoto;
            SwitchCompat switchCalendarPhoto = ViewBindings.findChildViewById(rootView, id);
            if (switchCalendarPhoto == null) {
                break missingId;
            }

            id = R.id.switchGoogleAndBirthdayEvents;
            SwitchCompat switchGoogleAndBirthdayEvents = ViewBindings.findChildViewById(rootView, id);
            if (switchGoogleAndBirthdayEvents == null) {
                break missingId;
            }

            id = R.id.themeColor;
            FrameLayout themeColor = ViewBindings.findChildViewById(rootView, id);
            if (themeColor == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvAlarmSound;
            TextView tvAlarmSound = ViewBindings.findChildViewById(rootView, id);
            if (tvAlarmSound == null) {
                break missingId;
            }

            id = R.id.tvTimeFormat;
            TextView tvTimeFormat = ViewBindings.findChildViewById(rootView, id);
            if (tvTimeFormat == null) {
                break missingId;
            }

            id = R.id.tvWeekStart;
            TextView tvWeekStart = ViewBindings.findChildViewById(rootView, id);
            if (tvWeekStart == null) {
                break missingId;
            }

            id = R.id.viewBgColor;
            View viewBgColor = ViewBindings.findChildViewById(rootView, id);
            if (viewBgColor == null) {
                break missingId;
            }

            id = R.id.viewEventColor;
            View viewEventColor = ViewBindings.findChildViewById(rootView, id);
            if (viewEventColor == null) {
                break missingId;
            }

            id = R.id.viewTextColor;
            View viewTextColor = ViewBindings.findChildViewById(rootView, id);
            if (viewTextColor == null) {
                break missingId;
            }

            // Reached only when no lookup broke out of the block, so every constructor argument is
            // non-null, as the annotations require.
            return new ActivitySettingsBinding((LinearLayout) rootView, adBannerContainer, btnAlarmSound, btnBackup,
                    btnFonts, btnPrivacyPolicy, btnRateUs, btnRestore, btnSubscription, btnTimeFormat, btnWeekStart,
                    itemBgColor, itemEventColor, itemTextColor, itemTheme, subsUnderLine, switchCalendarPhoto,
                    switchGoogleAndBirthdayEvents, themeColor, toolbar, tvAlarmSound, tvTimeFormat, tvWeekStart,
                    viewBgColor, viewEventColor, viewTextColor);
        }
        // Turns the numeric id left by the failed lookup into its package:type/name form for the
        // message; the exception is a NullPointerException even though no null was dereferenced.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
