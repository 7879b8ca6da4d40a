/*
 * Holds values shared across the app: the locale used for formatting, the formatter for consent
 * timestamps, the column lists for calendar and event queries through CalendarContract, and
 * explicit intents for device makers' battery and autostart settings screens. Cursor code reads
 * the projections by column index, so reordering an array changes what every such reader gets.
 * currentCountry is a mutable static that FormatUtils reads through getCurrentCountry() each time
 * it formats, so assigning a new Locale affects every later date, time and month name.
 */
package com.selvavex.util;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.CalendarContract;

import org.threeten.bp.format.DateTimeFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * App-wide constants. Kotlin callers read currentCountry both as a field and through
 * getCurrentCountry().
 */
public class Constants {

    /**
     * Captured once when the class loads, so a later change of the device language isn't seen
     * unless something assigns this field again.
     */
    public static Locale currentCountry = Locale.getDefault();

    /**
     * Kotlin callers that use the getter see the same field, so an assignment is seen through both
     * routes.
     */
    public static Locale getCurrentCountry() {
        return currentCountry;
    }

    /** Date and time, since the stored text is read back with LocalDateTime.parse. */
    public static final DateTimeFormatter CONSENT_DAY_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** Index 0 the calendar id, index 3 the owner account ("...#contacts@...", "...#holiday@..."). */
    public static final String[] CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT
    };

    /** Read by position: id, title, start, end, all-day, has-alarm, repeat rule. */
    public static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.HAS_ALARM,
            CalendarContract.Events.RRULE
    };

    /** Device makers' battery and autostart screens, in order of preference. */
    public static final List<Intent> POWERMANAGER_INTENTS = Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            component("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")
    );

    /**
     * The intent carries only an explicit component, with no action or flags. Nothing here checks
     * whether that activity exists on the device. Starting an intent whose component can't be
     * resolved throws ActivityNotFoundException, so each entry has to be resolved before it is
     * started.
     */
    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }
}
