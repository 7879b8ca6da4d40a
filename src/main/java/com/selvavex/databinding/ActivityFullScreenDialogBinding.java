/*
 * Inflates activity_full_screen_dialog and exposes its twenty-one required child views as typed
 * final fields on a LinearLayout root. The path matches the other bindings: inflate builds the
 * tree unattached and optionally adds it to a parent, then bind resolves each child by id before
 * the private constructor stores them. bind checks the ids in a fixed order. When several views
 * are missing, only the first in that order is named in the NullPointerException; for example,
 * today_title is reported ahead of tomorrow_title.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvavex.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ActivityFullScreenDialogBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is typed as LinearLayout because bind casts the root
   * to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView calendarIcon;

  /**
   * A plain FrameLayout; the binding puts nothing into it and only holds the reference.
   */
  @NonNull
  public final FrameLayout dialogBannerAdsView;

  @NonNull
  public final AppCompatButton goToCalendarBtn;

  /**
   * The fields come in triples of left arrow, right arrow and title for in two days, next month,
   * next week, today and tomorrow. Every id in each triple is required, so a layout change to one
   * group must keep all three ids.
   */
  @NonNull
  public final ImageView inTwoDaysLeftArrow;

  @NonNull
  public final ImageView inTwoDaysRightArrow;

  @NonNull
  public final TextView inTwoDaysTitle;

  /**
   * A Material CircularProgressIndicator, held like the other views; the binding never changes its
   * state.
   */
  @NonNull
  public final CircularProgressIndicator interstitialProgress;

  @NonNull
  public final ImageView nextMonthLeftArrow;

  @NonNull
  public final ImageView nextMonthRightArrow;

  @NonNull
  public final TextView nextMonthTitle;

  @NonNull
  public final ImageView nextWeekLeftArrow;

  @NonNull
  public final ImageView nextWeekRightArrow;

  @NonNull
  public final TextView nextWeekTitle;

  @NonNull
  public final ImageView todayLeftArrow;

  @NonNull
  public final ImageView todayRightArrow;

  @NonNull
  public final TextView todayTitle;

  @NonNull
  public final ImageView tomorrowLeftArrow;

  @NonNull
  public final ImageView tomorrowRightArrow;

  @NonNull
  public final TextView tomorrowTitle;

  /**
   * The dialog's Toolbar; toolbarTitle is a separate required TextView that is looked up by its
   * own id rather than read from the Toolbar.
   */
  @NonNull
  public final Toolbar toolbarFullScreenDialog;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null; the argument order matches the order of the lookups in bind.
   */
  private ActivityFullScreenDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView calendarIcon, @NonNull FrameLayout dialogBannerAdsView,
      @NonNull AppCompatButton goToCalendarBtn, @NonNull ImageView inTwoDaysLeftArrow,
      @NonNull ImageView inTwoDaysRightArrow, @NonNull TextView inTwoDaysTitle,
      @NonNull CircularProgressIndicator interstitialProgress,
      @NonNull ImageView nextMonthLeftArrow, @NonNull ImageView nextMonthRightArrow,
      @NonNull TextView nextMonthTitle, @NonNull ImageView nextWeekLeftArrow,
      @NonNull ImageView nextWeekRightArrow, @NonNull TextView nextWeekTitle,
      @NonNull ImageView todayLeftArrow, @NonNull ImageView todayRightArrow,
      @NonNull TextView todayTitle, @NonNull ImageView tomorrowLeftArrow,
      @NonNull ImageView tomorrowRightArrow, @NonNull TextView tomorrowTitle,
      @NonNull Toolbar toolbarFullScreenDialog, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.calendarIcon = calendarIcon;
    this.dialogBannerAdsView = dialogBannerAdsView;
    this.goToCalendarBtn = goToCalendarBtn;
    this.inTwoDaysLeftArrow = inTwoDaysLeftArrow;
    this.inTwoDaysRightArrow = inTwoDaysRightArrow;
    this.inTwoDaysTitle = inTwoDaysTitle;
    this.interstitialProgress = interstitialProgress;
    this.nextMonthLeftArrow = nextMonthLeftArrow;
    this.nextMonthRightArrow = nextMonthRightArrow;
    this.nextMonthTitle = nextMonthTitle;
    this.nextWeekLeftArrow = nextWeekLeftArrow;
    this.nextWeekRightArrow = nextWeekRightArrow;
    this.nextWeekTitle = nextWeekTitle;
    this.todayLeftArrow = todayLeftArrow;
    this.todayRightArrow = todayRightArrow;
    this.todayTitle = todayTitle;
    this.tomorrowLeftArrow = tomorrowLeftArrow;
    this.tomorrowRightArrow = tomorrowRightArrow;
    this.tomorrowTitle = tomorrowTitle;
    this.toolbarFullScreenDialog = toolbarFullScreenDialog;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullScreenDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, so the root gets no parent-derived layout params and is
    // never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullScreenDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than the parent,
    // which bind needs for its cast; a given parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_full_screen_dialog, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullScreenDialogBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it.
    int id;
    // Each step stores the id before its lookup, so at any break the id variable already names the
    // view that was not found.
    missingId: {
      id = R.id.calendar_icon;
      ImageView calendarIcon = ViewBindings.findChildViewById(rootView, id);
      if (calendarIcon == null) {
        break missingId;
      }

      id = R.id.dialog_banner_ads_view;
      FrameLayout dialogBannerAdsView = ViewBindings.findChildViewById(rootView, id);
      if (dialogBannerAdsView == null) {
        break missingId;
      }

      id = R.id.go_to_calendar_btn;
      AppCompatButton goToCalendarBtn = ViewBindings.findChildViewById(rootView, id);
      if (goToCalendarBtn == null) {
        break missingId;
      }

      id = R.id.in_two_days_left_arrow;
      ImageView inTwoDaysLeftArrow = ViewBindings.findChildViewById(rootView, id);
      if (inTwoDaysLeftArrow == null) {
        break missingId;
      }

      id = R.id.in_two_days_right_arrow;
      ImageView inTwoDaysRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (inTwoDaysRightArrow == null) {
        break missingId;
      }

      id = R.id.in_two_days_title;
      TextView inTwoDaysTitle = ViewBindings.findChildViewById(rootView, id);
      if (inTwoDaysTitle == null) {
        break missingId;
      }

      // The lookup is generic, so its result goes straight into a CircularProgressIndicator
      // variable; a view of another type under this id fails here with ClassCastException.
      id = R.id.interstitialProgress;
      CircularProgressIndicator interstitialProgress = ViewBindings.findChildViewById(rootView, id);
      if (interstitialProgress == null) {
        break missingId;
      }

      id = R.id.next_month_left_arrow;
      ImageView nextMonthLeftArrow = ViewBindings.findChildViewById(rootView, id);
      if (nextMonthLeftArrow == null) {
        break missingId;
      }

      id = R.id.next_month_right_arrow;
      ImageView nextMonthRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (nextMonthRightArrow == null) {
        break missingId;
      }

      id = R.id.next_month_title;
      TextView nextMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (nextMonthTitle == null) {
        break missingId;
      }

      id = R.id.next_week_left_arrow;
      ImageView nextWeekLeftArrow = ViewBindings.findChildViewById(rootView, id);
      if (nextWeekLeftArrow == null) {
        break missingId;
      }

      id = R.id.next_week_right_arrow;
      ImageView nextWeekRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (nextWeekRightArrow == null) {
        break missingId;
      }

      id = R.id.next_week_title;
      TextView nextWeekTitle = ViewBindings.findChildViewById(rootView, id);
      if (nextWeekTitle == null) {
        break missingId;
      }

      id = R.id.today_left_arrow;
      ImageView todayLeftArrow = ViewBindings.findChildViewById(rootView, id);
      if (todayLeftArrow == null) {
        break missingId;
      }

      id = R.id.today_right_arrow;
      ImageView todayRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (todayRightArrow == null) {
        break missingId;
      }

      id = R.id.today_title;
      TextView todayTitle = ViewBindings.findChildViewById(rootView, id);
      if (todayTitle == null) {
        break missingId;
      }

      id = R.id.tomorrow_left_arrow;
      ImageView tomorrowLeftArrow = ViewBindings.findChildViewById(rootView, id);
      if (tomorrowLeftArrow == null) {
        break missingId;
      }

      id = R.id.tomorrow_right_arrow;
      ImageView tomorrowRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (tomorrowRightArrow == null) {
        break missingId;
      }

      id = R.id.tomorrow_title;
      TextView tomorrowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tomorrowTitle == null) {
        break missingId;
      }

      // The last two lookups are the toolbar and its title, and reaching the constructor call
      // means all twenty-one lookups succeeded.
      id = R.id.toolbar_full_screen_dialog;
      Toolbar toolbarFullScreenDialog = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFullScreenDialog == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root cast runs only after every child is found and throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new ActivityFullScreenDialogBinding((LinearLayout) rootView, calendarIcon,
          dialogBannerAdsView, goToCalendarBtn, inTwoDaysLeftArrow, inTwoDaysRightArrow,
          inTwoDaysTitle, interstitialProgress, nextMonthLeftArrow, nextMonthRightArrow,
          nextMonthTitle, nextWeekLeftArrow, nextWeekRightArrow, nextWeekTitle, todayLeftArrow,
          todayRightArrow, todayTitle, tomorrowLeftArrow, tomorrowRightArrow, tomorrowTitle,
          toolbarFullScreenDialog, toolbarTitle);
    }
    // getResourceName turns the int into a full name such as package:id/today_title; it can itself
    // throw Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
