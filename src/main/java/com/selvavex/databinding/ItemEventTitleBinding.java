/*
 * Gives typed access to the container, the two arrow icons and the title text view of the
 * item_event_title layout. inflate creates the view tree and passes it to bind, which looks up
 * each child by id and builds the binding only when all four are found; otherwise it throws,
 * naming the first id that could not be found. The root itself is cast, not looked up.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvavex.R;

/**
 * Holds the views of R.layout.item_event_title. The root must be a LinearLayout, and all four
 * children are required and non-null once built.
 */
public final class ItemEventTitleBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout eventTitleContainer;

    @NonNull
    public final ImageView leftArrowIcon;

    @NonNull
    public final ImageView rightArrowIcon;

    @NonNull
    public final TextView title;

    private ItemEventTitleBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout eventTitleContainer,
            @NonNull ImageView leftArrowIcon, @NonNull ImageView rightArrowIcon, @NonNull TextView title) {
        this.rootView = rootView;
        this.eventTitleContainer = eventTitleContainer;
        this.leftArrowIcon = leftArrowIcon;
        this.rightArrowIcon = rightArrowIcon;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEventTitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemEventTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so its layout params apply; attaching is done separately when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.item_event_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemEventTitleBinding bind(@NonNull View rootView) {
        // id is declared outside the labelled block so that, after a break, it still holds the id
        // whose lookup failed.
        int id;
        // Each lookup either goes on or breaks out to the throw below, so only a run that finds
        // all four views reaches the return. Lookups run in field order: with both icons missing,
        // the message names leftArrowIcon.
        missingId: {
            id = R.id.eventTitleContainer;
            LinearLayout eventTitleContainer = ViewBindings.findChildViewById(rootView, id);
            if (eventTitleContainer == null) {
                break missingId;
            }

            id = R.id.leftArrowIcon;
            ImageView leftArrowIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftArrowIcon == null) {
                break missingId;
            }

            id = R.id.rightArrowIcon;
            ImageView rightArrowIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightArrowIcon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is cast to LinearLayout without a check; any other root type throws
            // ClassCastException here.
            return new ItemEventTitleBinding((LinearLayout) rootView, eventTitleContainer, leftArrowIcon,
                    rightArrowIcon, title);
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
