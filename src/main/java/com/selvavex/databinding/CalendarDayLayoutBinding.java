/*
 * Binds the calendar_day_layout layout to typed final fields: its RelativeLayout root holds two
 * dot views, two FrameLayout backgrounds and two TextViews. Callers use inflate to create a fresh
 * view tree with its binding, or bind to wrap a tree already inflated from this layout. bind
 * requires all six child ids in a fixed order and throws a NullPointerException naming the first
 * id not found. The root is cast to RelativeLayout only after every lookup has succeeded.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvavex.R;

public final class CalendarDayLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Both dot fields are typed as plain View, so any view class carrying these ids passes the
     * lookup.
     */
    @NonNull
    public final View calendarDayAlarmedEventDot;

    /**
     * Both background fields are FrameLayout; the lookup in bind casts to that type and throws a
     * ClassCastException on a different class.
     */
    @NonNull
    public final FrameLayout calendarDayBackground;

    @NonNull
    public final View calendarDayEventDot;

    @NonNull
    public final FrameLayout calendarDayHolidayBackground;

    @NonNull
    public final TextView calendarDayText;

    @NonNull
    public final TextView calendarWeekText;

    private CalendarDayLayoutBinding(@NonNull RelativeLayout rootView, @NonNull View calendarDayAlarmedEventDot,
            @NonNull FrameLayout calendarDayBackground, @NonNull View calendarDayEventDot,
            @NonNull FrameLayout calendarDayHolidayBackground, @NonNull TextView calendarDayText,
            @NonNull TextView calendarWeekText) {
        this.rootView = rootView;
        this.calendarDayAlarmedEventDot = calendarDayAlarmedEventDot;
        this.calendarDayBackground = calendarDayBackground;
        this.calendarDayEventDot = calendarDayEventDot;
        this.calendarDayHolidayBackground = calendarDayHolidayBackground;
        this.calendarDayText = calendarDayText;
        this.calendarWeekText = calendarWeekText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarDayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true; when it is false, parent is used only
     * to build the root's layout params during inflation.
     */
    @NonNull
    public static CalendarDayLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false makes LayoutInflater return the RelativeLayout root,
        // not parent, which is what bind requires.
        View root = inflater.inflate(R.layout.calendar_day_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CalendarDayLayoutBinding bind(@NonNull View rootView) {
        int id;
        // A break from this block leaves id holding the id just searched. Example: if
        // calendarDayEventDot is missing, the first two lookups succeed, id is then
        // R.id.calendarDayEventDot, the break skips the last three lookups, and the message names
        // that resource.
        missingId: {
            id = R.id.calendarDayAlarmedEventDot;
            View calendarDayAlarmedEventDot = ViewBindings.findChildViewById(rootView, id);
            if (calendarDayAlarmedEventDot == null) {
                break missingId;
            }

            id = R.id.calendarDayBackground;
            FrameLayout calendarDayBackground = ViewBindings.findChildViewById(rootView, id);
            if (calendarDayBackground == null) {
                break missingId;
            }

            id = R.id.calendarDayEventDot;
            View calendarDayEventDot = ViewBindings.findChildViewById(rootView, id);
            if (calendarDayEventDot == null) {
                break missingId;
            }

            id = R.id.calendarDayHolidayBackground;
            FrameLayout calendarDayHolidayBackground = ViewBindings.findChildViewById(rootView, id);
            if (calendarDayHolidayBackground == null) {
                break missingId;
            }

            id = R.id.calendarDayText;
            TextView calendarDayText = ViewBindings.findChildViewById(rootView, id);
            if (calendarDayText == null) {
                break missingId;
            }

            id = R.id.calendarWeekText;
            TextView calendarWeekText = ViewBindings.findChildViewById(rootView, id);
            if (calendarWeekText == null) {
                break missingId;
            }

            return new CalendarDayLayoutBinding((RelativeLayout) rootView, calendarDayAlarmedEventDot,
                    calendarDayBackground, calendarDayEventDot, calendarDayHolidayBackground, calendarDayText,
                    calendarWeekText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
