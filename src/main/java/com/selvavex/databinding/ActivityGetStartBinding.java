/*
 * Binds the activity_get_start layout, whose root is a ConstraintLayout, to typed references for a
 * MaterialButton and an ImageView. inflate creates the tree without attaching it, adds it to the
 * parent only on request and passes the root to bind. bind finds get_start and then imageView, and
 * throws NullPointerException with the resource name of the first one that is absent.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvavex.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityGetStartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton getStart;

  @NonNull
  public final ImageView imageView;

  private ActivityGetStartBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton getStart, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.getStart = getStart;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGetStartBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGetStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the ConstraintLayout root itself, which bind relies on
    // for its cast.
    View root = inflater.inflate(R.layout.activity_get_start, parent, false);
    if (attachToParent) {
      // Throws NullPointerException here if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGetStartBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it.
    int id;
    missingId: {
      // get_start is checked before imageView, so if both are missing the error names get_start.
      id = R.id.get_start;
      MaterialButton getStart = ViewBindings.findChildViewById(rootView, id);
      if (getStart == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is anything other than a ConstraintLayout.
      return new ActivityGetStartBinding((ConstraintLayout) rootView, getStart, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
