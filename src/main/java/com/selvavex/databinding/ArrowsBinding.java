/*
 * Wraps the arrows layout, whose root LinearLayout is itself the only exposed view, so arrows and
 * getRoot return the same object. bind only checks that the root is non-null and a LinearLayout;
 * there are no child lookups and no missing-id error path.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selvavex.R;

public final class ArrowsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout arrows;

    private ArrowsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout arrows) {
        this.rootView = rootView;
        this.arrows = arrows;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ArrowsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ArrowsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.arrows, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ArrowsBinding bind(@NonNull View rootView) {
        // Nothing else would reject a null root before the cast, because this binding does no
        // child lookups.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws a ClassCastException if the root is not a LinearLayout.
        LinearLayout arrows = (LinearLayout) rootView;

        return new ArrowsBinding(arrows, arrows);
    }
}
