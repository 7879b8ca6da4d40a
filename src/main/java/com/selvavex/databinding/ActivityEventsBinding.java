/*
 * Wraps the activity_events layout. inflate builds it unattached and hands the root to bind, which
 * requires a RecyclerView with id listEvents and a Toolbar with id toolbar under a LinearLayout
 * root. If either child is missing, binding stops with a NullPointerException that names that id.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvavex.R;

public final class ActivityEventsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listEvents;

  @NonNull
  public final Toolbar toolbar;

  private ActivityEventsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView listEvents, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.listEvents = listEvents;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, the call returns the inflated root itself, so bind always sees the
    // LinearLayout and never the parent.
    View root = inflater.inflate(R.layout.activity_events, parent, false);
    if (attachToParent) {
      // Attaching by hand needs a non-null parent, so a null parent with attachToParent true
      // throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it.
    int id;
    missingId: {
      // listEvents is checked first, so if both views are absent the error names listEvents.
      id = R.id.listEvents;
      RecyclerView listEvents = ViewBindings.findChildViewById(rootView, id);
      if (listEvents == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityEventsBinding((LinearLayout) rootView, listEvents, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
