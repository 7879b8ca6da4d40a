/*
 * Reads and writes the app's settings in one private SharedPreferences file through small static
 * typed helpers. Each helper first asks prefs() for the file, and a null Context makes getters
 * return their default and setters do nothing. Every write uses apply(), so it reaches memory at
 * once and disk later. An instance made with a CustomizationListener forwards changes to that
 * listener: onPrefChanged maps each changed key to one callback and re-reads the new value through
 * the same static getters. The rewarded-ad period is kept as a timestamp, compared against
 * REWARD_PERIOD_MILLIS on every read.
 */
package com.selvavex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.selvavex.R;

import org.threeten.bp.DayOfWeek;

/**
 * The app's settings, kept in SharedPreferences. Static getters and setters serve every screen
 * (a null Context reads the default and writes nothing); an instance made with a listener passes
 * each change on to it between registerPrefListener() and unregisterPrefListener().
 */
public class CustomizationHelper {
    /**
     * File name of the SharedPreferences file. Renaming it starts every setting again from its
     * default.
     */
    public static final String PREFS_NAME = "customization_prefs";

    /**
     * Stored key names. Changing one orphans the value already saved under the old name.
     */
    public static final String KEY_THEME = "theme";
    public static final String KEY_TIME_FORMAT = "time_format";
    public static final String KEY_FONT = "font";
    public static final String KEY_FONT_COLOR = "font_color";
    public static final String KEY_BACKGROUND_COLOR = "background_color";
    public static final String KEY_EVENT_COLOR = "event_color";
    public static final String KEY_ALARMED_EVENT_COLOR = "alarmed_event_color";
    public static final String KEY_BACKGROUND_IMAGE = "background_image";
    public static final String KEY_FIRST_DAY_OF_WEEK = "first_day_of_week";
    public static final String KEY_SHOW_WEEK_NUMBER = "show_week_number";
    public static final String KEY_ALARM_SOUND = "alarm_sound";
    public static final String KEY_SUB_STATUS = "sub_status";
    public static final String KEY_REWARD_TIME = "reward_time";
    public static final String KEY_SHOW_EXIT_DIALOG = "show_exit_dialog";
    public static final String KEY_FIRST_RUN = "first_run";
    public static final String KEY_FETCH_ADMIN_EVENTS_STATUS = "fetch_admin_events_status";
    public static final String KEY_AD_APP_ID = "ad_app_id";
    public static final String KEY_BANNER_AD_ID = "banner_ad_id";
    public static final String KEY_BANNER_STATUS = "banner_status";
    public static final String KEY_INTERSTITIAL_AD_ID = "interstitial_ad_id";
    public static final String KEY_INTERSTITIAL_STATUS = "interstitial_status";

    /** Theme values: 0 black, 1 white. */
    public static final int THEME_BLACK = 0;
    /**
     * getCurrentThemeResId treats only this value as white, so any other stored int gives the
     * black theme.
     */
    public static final int THEME_WHITE = 1;
    public static final String DEFAULT_TIME_FORMAT = "HH:mm";
    public static final String DEFAULT_FONT = "sans-serif";
    public static final int DEFAULT_FONT_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF3F51B5;
    public static final int DEFAULT_EVENT_COLOR = 0xFF1976D2;
    public static final int DEFAULT_ALARMED_EVENT_COLOR = 0xFFD32F2F;
    /**
     * Used only when no sound has been chosen yet. getAlarmSound parses whichever string is
     * stored.
     */
    public static final String DEFAULT_ALARM_SOUND = "android.resource://com.selvavex/raw/anthem_id";
    /** A watched rewarded video removes the ads for this long. */
    public static final long REWARD_PERIOD_MILLIS = 24L * 60 * 60 * 1000;
    /** Server ad switches: 1 on, anything else off. */
    public static final int AD_STATUS_ON = 1;

    /**
     * Receives the callbacks from onPrefChanged. It is never null-checked there, so a helper built
     * with a null listener throws on the first handled key.
     */
    private final CustomizationListener mListener;
    private final SharedPreferences mPrefs;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. Without a
     * strong reference the lambda could be collected and callbacks would stop.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

    /**
     * The context must be non-null for the listener half to work. prefs(null) leaves mPrefs null,
     * and registerPrefListener would then throw.
     */
    public CustomizationHelper(CustomizationListener listener, Context context) {
        mListener = listener;
        mPrefs = prefs(context);
        // The lambda captures the constructor's context, which every re-read in onPrefChanged
        // uses.
        mPrefListener = (sp, key) -> onPrefChanged(context, key);
    }

    /**
     * Must be paired with unregisterPrefListener. The file keeps the listener until then, and the
     * listener reaches mListener. Callbacks arrive on the main thread.
     */
    public void registerPrefListener() {
        mPrefs.registerOnSharedPreferenceChangeListener(mPrefListener);
    }

    /**
     * Unregistering a listener that was never registered does nothing.
     */
    public void unregisterPrefListener() {
        mPrefs.unregisterOnSharedPreferenceChangeListener(mPrefListener);
    }

    /**
     * A write triggers this only when a value actually changes, so re-saving an equal value calls
     * no callback.
     */
    private void onPrefChanged(Context c, String key) {
        // Newer platform versions report a clear() of the whole file with a null key. It is
        // ignored here, so no callback re-reads anything then.
        if (key == null) return;
        switch (key) {
            case KEY_THEME: mListener.onThemeChanged(); break;
            case KEY_TIME_FORMAT: mListener.onTimeFormatChanged(); break;
            case KEY_SHOW_WEEK_NUMBER: mListener.onShowWeekNumberChanged(getShowWeekNumber(c)); break;
            case KEY_FIRST_DAY_OF_WEEK: mListener.onFirstWeekDayChanged(getFirstDayOfWeek(c)); break;
            case KEY_EVENT_COLOR: mListener.onEventColorChanged(getEventColor(c)); break;
            case KEY_ALARMED_EVENT_COLOR: mListener.onEventColorChanged(getAlarmedEventColor(c)); break;
            case KEY_BACKGROUND_COLOR: mListener.onBackgroundColorChanged(getBackgroundColor(c)); break;
            case KEY_FONT_COLOR: mListener.onTextColorChanged(getFontColor(c)); break;
            // removeKey of the reward time leaves getLong at its default of 0, so isRewardActive
            // reports false here.
            case KEY_REWARD_TIME: mListener.onRewardWatchedStatusChanged(isRewardActive(c)); break;
            case KEY_AD_APP_ID:
            case KEY_BANNER_AD_ID:
            case KEY_BANNER_STATUS:
            case KEY_INTERSTITIAL_AD_ID:
            // Any of the five ad keys calls the same parameterless callback. setAdsPref writes all
            // five at once, so one server update can call it up to five times, once per key whose
            // value changed.
            case KEY_INTERSTITIAL_STATUS: mListener.onAdmobPrefsChanged(); break;
            case KEY_SUB_STATUS: mListener.onSubStatusChanged(getSubStatus(c)); break;
            case KEY_BACKGROUND_IMAGE: mListener.onBackgroundImageChanged(getBackgroundImage(c)); break;
            case KEY_FONT: mListener.onTextFontChanged(getFontPref(c)); break;
            default: break;
        }
    }

    // Theme

    public static int getTheme(Context c) { return getInt(c, KEY_THEME, THEME_BLACK); }

    /**
     * The listener's onThemeChanged carries no value; it must call getTheme or
     * getCurrentThemeResId itself.
     */
    public static void setTheme(int theme, Context c) { putInt(c, KEY_THEME, theme); }

    /** The style to pass to Activity.setTheme before the layout is inflated. */
    public static int getCurrentThemeResId(Context c) {
        return getTheme(c) == THEME_WHITE ? R.style.AppTheme_White : R.style.AppTheme_Black;
    }

    // Time format: "HH:mm" or "hh:mm a"

    public static String getTimeFormat(Context c) { return getString(c, KEY_TIME_FORMAT, DEFAULT_TIME_FORMAT); }

    /**
     * FormatUtils.getFormattedTime uses this string as a DateTimeFormatter pattern, and
     * DateTimeFormatter.ofPattern throws IllegalArgumentException on a malformed pattern.
     */
    public static void setTimeFormat(Context c, String format) { putString(c, KEY_TIME_FORMAT, format); }

    // Font family name for Typeface.create

    public static String getFontPref(Context c) { return getString(c, KEY_FONT, DEFAULT_FONT); }

    /**
     * Stored as given; nothing checks that the name is a font family that exists.
     */
    public static void setFontPref(String fontName, Context c) { putString(c, KEY_FONT, fontName); }

    // Colours

    public static int getFontColor(Context c) { return getInt(c, KEY_FONT_COLOR, DEFAULT_FONT_COLOR); }

    /**
     * Colours are packed ARGB ints, like the defaults above, where 0xFFFFFFFF is opaque white.
     */
    public static void setFontColor(int color, Context c) { putInt(c, KEY_FONT_COLOR, color); }

    public static int getBackgroundColor(Context c) { return getInt(c, KEY_BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR); }

    public static void setBackgroundColor(int color, Context c) { putInt(c, KEY_BACKGROUND_COLOR, color); }

    public static int getEventColor(Context c) { return getInt(c, KEY_EVENT_COLOR, DEFAULT_EVENT_COLOR); }

    public static void setEventColor(int color, Context c) { putInt(c, KEY_EVENT_COLOR, color); }

    public static int getAlarmedEventColor(Context c) {
        return getInt(c, KEY_ALARMED_EVENT_COLOR, DEFAULT_ALARMED_EVENT_COLOR);
    }

    public static void setAlarmedEventColor(int color, Context c) { putInt(c, KEY_ALARMED_EVENT_COLOR, color); }

    // Calendar photo: null when none is chosen

    public static Uri getBackgroundImage(Context c) {
        // The null default is what marks "no photo chosen".
        String uri = getString(c, KEY_BACKGROUND_IMAGE, null);
        return uri == null ? null : Uri.parse(uri);
    }

    public static void setBackgroundImage(Uri image, Context c) {
        // Passing null clears the choice, so getBackgroundImage returns null again.
        putString(c, KEY_BACKGROUND_IMAGE, image == null ? null : image.toString());
    }

    // Calendar layout

    public static DayOfWeek getFirstDayOfWeek(Context c) {
        // Uses ISO numbering, 1 for Monday to 7 for Sunday. DayOfWeek.of throws DateTimeException
        // for a stored value outside 1..7.
        return DayOfWeek.of(getInt(c, KEY_FIRST_DAY_OF_WEEK, DayOfWeek.MONDAY.getValue()));
    }

    /**
     * Stores the same ISO number that getFirstDayOfWeek reads back, e.g. SUNDAY as 7.
     */
    public static void setFirstDayOfWeek(DayOfWeek day, Context c) { putInt(c, KEY_FIRST_DAY_OF_WEEK, day.getValue()); }

    public static boolean getShowWeekNumber(Context c) { return getBoolean(c, KEY_SHOW_WEEK_NUMBER, false); }

    public static void setShowWeekNumber(boolean show, Context c) { putBoolean(c, KEY_SHOW_WEEK_NUMBER, show); }

    // Alarm sound

    public static Uri getAlarmSound(Context c) { return Uri.parse(getString(c, KEY_ALARM_SOUND, DEFAULT_ALARM_SOUND)); }

    /**
     * sound must be non-null, since toString() is called on it.
     */
    public static void setAlarmSound(Uri sound, Context c) { putString(c, KEY_ALARM_SOUND, sound.toString()); }

    // Subscription and rewarded ads

    public static boolean getSubStatus(Context c) { return getBoolean(c, KEY_SUB_STATUS, false); }

    public static void setSubStatus(boolean active, Context c) { putBoolean(c, KEY_SUB_STATUS, active); }

    /** Starts a reward period of REWARD_PERIOD_MILLIS from now. */
    public static void setRewardWatched(Context c) {
        SharedPreferences p = prefs(c);
        // Stores the wall-clock start of the reward rather than its end, and isRewardActive adds
        // the period on each read.
        if (p != null) p.edit().putLong(KEY_REWARD_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean isRewardActive(Context c) {
        // Example: a reward stored at t and a read at t + 86 399 999 ms gives true, while a read
        // at t + 86 400 000 gives false. Never watched, the default 0 makes the difference far
        // larger than the period, so the result is false.
        return System.currentTimeMillis() - getLong(c, KEY_REWARD_TIME, 0L) < REWARD_PERIOD_MILLIS;
    }

    /** Removes the reward time once its period is over, which tells the listeners. */
    public static void updateRewardWatchedStatus(Context c) {
        SharedPreferences p = prefs(c);
        // An unexpired reward stays stored, so isRewardActive keeps returning true until its
        // period is over.
        if (p != null && p.contains(KEY_REWARD_TIME) && !isRewardActive(c)) {
            p.edit().remove(KEY_REWARD_TIME).apply();
        }
    }

    // Ads settings from the server

    public static void setAdsPref(String appId, String bannerId, int bannerStatus,
                                  String interstitialId, int interstitialStatus, Context c) {
        SharedPreferences p = prefs(c);
        // A null context drops the whole server update.
        if (p == null) return;
        // All five values go through one editor and one apply(). Readers of this file see either
        // all the old ad values or all the new ones, never a mix.
        p.edit().putString(KEY_AD_APP_ID, appId)
                .putString(KEY_BANNER_AD_ID, bannerId)
                .putInt(KEY_BANNER_STATUS, bannerStatus)
                .putString(KEY_INTERSTITIAL_AD_ID, interstitialId)
                .putInt(KEY_INTERSTITIAL_STATUS, interstitialStatus)
                .apply();
    }

    /**
     * An empty string means no server value has been stored yet.
     */
    public static String getBannerAdId(Context c) { return getString(c, KEY_BANNER_AD_ID, ""); }

    public static String getInterstitialAdId(Context c) { return getString(c, KEY_INTERSTITIAL_AD_ID, ""); }

    public static boolean isBannerEnabled(Context c) {
        // Ads count as enabled until the server sends a status. Only 1 keeps them on, so a stored
        // 0 or 2 turns them off.
        return getInt(c, KEY_BANNER_STATUS, AD_STATUS_ON) == AD_STATUS_ON;
    }

    public static boolean isInterstitialEnabled(Context c) {
        return getInt(c, KEY_INTERSTITIAL_STATUS, AD_STATUS_ON) == AD_STATUS_ON;
    }

    /**
     * true while the key is absent.
     */
    public static boolean shouldShowExitDialog(Context c) { return getBoolean(c, KEY_SHOW_EXIT_DIALOG, true); }

    // App state

    public static boolean isFirstRun(Context c) { return getBoolean(c, KEY_FIRST_RUN, true); }

    /**
     * First run is assumed until false is stored here.
     */
    public static void setFirstRun(Context c, boolean firstRun) { putBoolean(c, KEY_FIRST_RUN, firstRun); }

    /** Whether the last fetch from the app's server succeeded. */
    public static void onFetchAdminEventsStatus(Context c, boolean success) {
        // Stores only the outcome, with no time. A later call overwrites it.
        putBoolean(c, KEY_FETCH_ADMIN_EVENTS_STATUS, success);
    }

    public static boolean getFetchAdminEventsStatus(Context c) {
        return getBoolean(c, KEY_FETCH_ADMIN_EVENTS_STATUS, false);
    }

    // SharedPreferences access

    private static SharedPreferences prefs(Context c) {
        // MODE_PRIVATE keeps the file readable only by this app. Every helper below depends on the
        // null check here for its no-context behaviour.
        return c == null ? null : c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type. Each
     * key must therefore always be written with the same put method as its getter reads.
     */
    private static int getInt(Context c, String key, int def) {
        SharedPreferences p = prefs(c);
        return p == null ? def : p.getInt(key, def);
    }

    private static long getLong(Context c, String key, long def) {
        SharedPreferences p = prefs(c);
        return p == null ? def : p.getLong(key, def);
    }

    private static boolean getBoolean(Context c, String key, boolean def) {
        SharedPreferences p = prefs(c);
        return p == null ? def : p.getBoolean(key, def);
    }

    private static String getString(Context c, String key, String def) {
        SharedPreferences p = prefs(c);
        return p == null ? def : p.getString(key, def);
    }

    /**
     * apply() returns before the disk write, though the new value is readable at once from memory.
     */
    private static void putInt(Context c, String key, int value) {
        SharedPreferences p = prefs(c);
        if (p != null) p.edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context c, String key, boolean value) {
        SharedPreferences p = prefs(c);
        if (p != null) p.edit().putBoolean(key, value).apply();
    }

    /** A null value removes the key. */
    private static void putString(Context c, String key, String value) {
        SharedPreferences p = prefs(c);
        // With value null, putString removes the key.
        if (p != null) p.edit().putString(key, value).apply();
    }
}
