/*
 * Inflates the activity_alarm layout and holds typed references to its SwipeButton, its
 * FrameLayout and three TextViews, so callers read fields instead of searching the view tree.
 * inflate builds the view without attaching it, adds it to the parent only on request, then passes
 * the root to bind. bind looks up each required child by id in a fixed order and throws
 * NullPointerException naming the first one that is absent. The root must be a LinearLayout,
 * because bind casts it to one.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvavex.R;
import com.selvavex.util.SwipeButton;

public final class ActivityAlarmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwipeButton btnDismissSwipe;

  @NonNull
  public final FrameLayout mBannerContainer;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvEventName;

  @NonNull
  public final TextView tvTime;

  private ActivityAlarmBinding(@NonNull LinearLayout rootView,
      @NonNull SwipeButton btnDismissSwipe, @NonNull FrameLayout mBannerContainer,
      @NonNull TextView tvDate, @NonNull TextView tvEventName, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.btnDismissSwipe = btnDismissSwipe;
    this.mBannerContainer = mBannerContainer;
    this.tvDate = tvDate;
    this.tvEventName = tvEventName;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, so bind
    // always receives the LinearLayout; a given parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_alarm, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it.
    int id;
    // Each step sets id before its lookup, so at any break id already holds the view that was not
    // found; for example, a missing tvDate leaves id equal to R.id.tvDate.
    missingId: {
      id = R.id.btnDismissSwipe;
      SwipeButton btnDismissSwipe = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissSwipe == null) {
        break missingId;
      }

      id = R.id.mBannerContainer;
      FrameLayout mBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (mBannerContainer == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvEventName;
      TextView tvEventName = ViewBindings.findChildViewById(rootView, id);
      if (tvEventName == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The cast runs only after every child is found and throws ClassCastException if the layout
      // root is not a LinearLayout.
      return new ActivityAlarmBinding((LinearLayout) rootView, btnDismissSwipe, mBannerContainer,
          tvDate, tvEventName, tvTime);
    }
    // getResourceName turns the int id into its full name, in the package:id/entry form, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
