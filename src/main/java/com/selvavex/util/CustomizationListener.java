package com.selvavex.util;

import android.net.Uri;

import org.threeten.bp.DayOfWeek;

/**
 * Receives the settings changes that a registered {@link CustomizationHelper} reads from its
 * preferences. A Java interface, so implementations may declare the parameters nullable or not.
 */
public interface CustomizationListener {
    void onThemeChanged();

    void onTimeFormatChanged();

    void onShowWeekNumberChanged(boolean state);

    void onFirstWeekDayChanged(DayOfWeek day);

    void onEventColorChanged(int color);

    void onBackgroundColorChanged(int color);

    void onTextColorChanged(int color);

    void onRewardWatchedStatusChanged(boolean status);

    void onAdmobPrefsChanged();

    void onSubStatusChanged(boolean status);

    void onBackgroundImageChanged(Uri image);

    void onTextFontChanged(String fontName);
}
