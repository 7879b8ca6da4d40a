/*
 * Holds typed references to the views of the activity_main layout so callers reach them without
 * repeated lookups. A caller either inflates the layout through one of the inflate overloads or
 * passes an already inflated root to bind. Both paths end in bind, which looks up each id under
 * the root and hands the results to the private constructor. If any lookup returns null, no
 * binding is built and a NullPointerException naming that id is thrown instead. All fields are
 * final and set once, so a binding keeps pointing at the views of the tree it was built from.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvavex.R;
import com.kizitonwose.calendarview.CalendarView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Outermost view of the tree. bind casts the passed view to LinearLayout, so a root of another
   * type fails with ClassCastException rather than producing a binding.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adBannerContainer;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final ImageButton btnPrev;

  @NonNull
  public final LinearLayout calendarAllViews;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final LinearLayout calendarWeekDaysHeader;

  @NonNull
  public final TextView day1Title;

  @NonNull
  public final TextView day2Title;

  @NonNull
  public final TextView day3Title;

  @NonNull
  public final TextView day4Title;

  @NonNull
  public final TextView day5Title;

  @NonNull
  public final TextView day6Title;

  @NonNull
  public final TextView day7Title;

  @NonNull
  public final ImageView imageCalendarBg;

  @NonNull
  public final RecyclerView listEvents;

  /**
   * Same object as rootView: bind fills it by casting the root rather than by an id lookup, so it
   * can never trigger the missing-view error.
   */
  @NonNull
  public final LinearLayout mainLinearLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final RelativeLayout viewCalendarBg;

  /**
   * Private so instances come only from bind, which has already checked every argument for null;
   * it only stores the references.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout adBannerContainer, @NonNull ImageButton btnNext,
      @NonNull ImageButton btnPrev, @NonNull LinearLayout calendarAllViews,
      @NonNull CalendarView calendarView, @NonNull LinearLayout calendarWeekDaysHeader,
      @NonNull TextView day1Title, @NonNull TextView day2Title, @NonNull TextView day3Title,
      @NonNull TextView day4Title, @NonNull TextView day5Title, @NonNull TextView day6Title,
      @NonNull TextView day7Title, @NonNull ImageView imageCalendarBg,
      @NonNull RecyclerView listEvents, @NonNull LinearLayout mainLinearLayout,
      @NonNull Toolbar toolbar, @NonNull TextView tvMonth, @NonNull RelativeLayout viewCalendarBg) {
    this.rootView = rootView;
    this.adBannerContainer = adBannerContainer;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.calendarAllViews = calendarAllViews;
    this.calendarView = calendarView;
    this.calendarWeekDaysHeader = calendarWeekDaysHeader;
    this.day1Title = day1Title;
    this.day2Title = day2Title;
    this.day3Title = day3Title;
    this.day4Title = day4Title;
    this.day5Title = day5Title;
    this.day6Title = day6Title;
    this.day7Title = day7Title;
    this.imageCalendarBg = imageCalendarBg;
    this.listEvents = listEvents;
    this.mainLinearLayout = mainLinearLayout;
    this.toolbar = toolbar;
    this.tvMonth = tvMonth;
    this.viewCalendarBg = viewCalendarBg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout attributes are not turned into layout
   * params, and the view stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so it can build matching layout params; attachToRoot is
   * always false, so inflate returns the layout's own root. Attaching is then done by addView when
   * attachToParent is true, and in that case parent must be non-null.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root inflated from activity_main. Lookups run in a fixed order and stop at the
   * first null, so if both btnNext and tvMonth are missing, the message names btnNext.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup so that, on break, id holds exactly the one that
      // failed.
      id = R.id.adBannerContainer;
      FrameLayout adBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (adBannerContainer == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      ImageButton btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.calendarAllViews;
      LinearLayout calendarAllViews = ViewBindings.findChildViewById(rootView, id);
      if (calendarAllViews == null) {
        break missingId;
      }

      id = R.id.calendarView;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.calendarWeekDaysHeader;
      LinearLayout calendarWeekDaysHeader = ViewBindings.findChildViewById(rootView, id);
      if (calendarWeekDaysHeader == null) {
        break missingId;
      }

      id = R.id.day1Title;
      TextView day1Title = ViewBindings.findChildViewById(rootView, id);
      if (day1Title == null) {
        break missingId;
      }

      id = R.id.day2Title;
      TextView day2Title = ViewBindings.findChildViewById(rootView, id);
      if (day2Title == null) {
        break missingId;
      }

      id = R.id.day3Title;
      TextView day3Title = ViewBindings.findChildViewById(rootView, id);
      if (day3Title == null) {
        break missingId;
      }

      id = R.id.day4Title;
      TextView day4Title = ViewBindings.findChildViewById(rootView, id);
      if (day4Title == null) {
        break missingId;
      }

      id = R.id.day5Title;
      TextView day5Title = ViewBindings.findChildViewById(rootView, id);
      if (day5Title == null) {
        break missingId;
      }

      id = R.id.day6Title;
      TextView day6Title = ViewBindings.findChildViewById(rootView, id);
      if (day6Title == null) {
        break missingId;
      }

      id = R.id.day7Title;
      TextView day7Title = ViewBindings.findChildViewById(rootView, id);
      if (day7Title == null) {
        break missingId;
      }

      id = R.id.imageCalendarBg;
      ImageView imageCalendarBg = ViewBindings.findChildViewById(rootView, id);
      if (imageCalendarBg == null) {
        break missingId;
      }

      id = R.id.listEvents;
      RecyclerView listEvents = ViewBindings.findChildViewById(rootView, id);
      if (listEvents == null) {
        break missingId;
      }

      // The root itself is the main LinearLayout, so no lookup is needed here.
      LinearLayout mainLinearLayout = (LinearLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvMonth;
      TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonth == null) {
        break missingId;
      }

      id = R.id.viewCalendarBg;
      RelativeLayout viewCalendarBg = ViewBindings.findChildViewById(rootView, id);
      if (viewCalendarBg == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null.
      return new ActivityMainBinding((LinearLayout) rootView, adBannerContainer, btnNext, btnPrev,
          calendarAllViews, calendarView, calendarWeekDaysHeader, day1Title, day2Title, day3Title,
          day4Title, day5Title, day6Title, day7Title, imageCalendarBg, listEvents, mainLinearLayout,
          toolbar, tvMonth, viewCalendarBg);
    }
    // Turns the numeric id into its resource name, of the form package:id/entry, so the message
    // shows the layout id rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view therefore fails here, at bind time, instead of at a
    // later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
