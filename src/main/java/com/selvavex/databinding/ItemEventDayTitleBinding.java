/*
 * Wraps an inflated item_event_day_title layout so callers reach its text view as a typed field;
 * inflate creates the view and hands it to bind, which does the cast and builds the binding.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selvavex.R;

/**
 * Binding for R.layout.item_event_day_title, whose root is the TextView titleDay itself.
 */
public final class ItemEventDayTitleBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView titleDay;

    private ItemEventDayTitleBinding(@NonNull TextView rootView, @NonNull TextView titleDay) {
        this.rootView = rootView;
        this.titleDay = titleDay;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEventDayTitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemEventDayTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so its layout params apply; attaching happens separately below
        // when asked for.
        View root = inflater.inflate(R.layout.item_event_day_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemEventDayTitleBinding bind(@NonNull View rootView) {
        // Checked even though the parameter is annotated non-null, because Java callers are not
        // held to the annotation.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the layout root is not a TextView; the same view
        // then fills both constructor arguments.
        TextView titleDay = (TextView) rootView;

        return new ItemEventDayTitleBinding(titleDay, titleDay);
    }
}
