/*
 * Binds the activity_permission layout, whose root is a ConstraintLayout, to typed fields for its
 * switches, dividers, icons, labels, scroll view, group and finish button. Both inflate overloads
 * end in bind, which looks up each child by id in a fixed order and passes them to the private
 * constructor only if all are found. The first id that finds no view is turned into its resource
 * name and thrown in a NullPointerException, so no partly filled binding can exist. Several ids
 * are written in snake case while the fields use camel case; each lookup shows the mapping, such
 * as consent_switch to consentSwitch.
 */
package com.selvavex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvavex.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;

public final class ActivityPermissionBinding implements ViewBinding {
  /**
   * Root of the tree. bind casts the passed view to ConstraintLayout only after every lookup has
   * succeeded, so a root of another type throws ClassCastException at that point.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by id like the other children, so bind succeeds only if a Group with this id is present
   * under the root.
   */
  @NonNull
  public final Group consentGroup;

  @NonNull
  public final SwitchCompat consentSwitch;

  @NonNull
  public final MaterialDivider dividerConsent;

  @NonNull
  public final MaterialDivider dividerNotification;

  @NonNull
  public final MaterialDivider dividerTopOverlay;

  @NonNull
  public final MaterialButton finishButton;

  @NonNull
  public final ImageView icConsent;

  @NonNull
  public final ImageView icNotification;

  @NonNull
  public final ImageView icTopOverlay;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final SwitchCompat notificationSwitch;

  @NonNull
  public final NestedScrollView permissionView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final SwitchCompat topOverlaySwitch;

  @NonNull
  public final TextView txtConsent;

  @NonNull
  public final TextView txtConsentDesc;

  @NonNull
  public final TextView txtNotification;

  @NonNull
  public final TextView txtNotificationDesc;

  @NonNull
  public final TextView txtTopOverlay;

  @NonNull
  public final TextView txtTopOverlayDesc;

  /**
   * Private and reached only from bind after every argument was checked for null; it only stores
   * references and does no further work.
   */
  private ActivityPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group consentGroup, @NonNull SwitchCompat consentSwitch,
      @NonNull MaterialDivider dividerConsent, @NonNull MaterialDivider dividerNotification,
      @NonNull MaterialDivider dividerTopOverlay, @NonNull MaterialButton finishButton,
      @NonNull ImageView icConsent, @NonNull ImageView icNotification,
      @NonNull ImageView icTopOverlay, @NonNull ImageView imageView,
      @NonNull SwitchCompat notificationSwitch, @NonNull NestedScrollView permissionView,
      @NonNull TextView textView, @NonNull SwitchCompat topOverlaySwitch,
      @NonNull TextView txtConsent, @NonNull TextView txtConsentDesc,
      @NonNull TextView txtNotification, @NonNull TextView txtNotificationDesc,
      @NonNull TextView txtTopOverlay, @NonNull TextView txtTopOverlayDesc) {
    this.rootView = rootView;
    this.consentGroup = consentGroup;
    this.consentSwitch = consentSwitch;
    this.dividerConsent = dividerConsent;
    this.dividerNotification = dividerNotification;
    this.dividerTopOverlay = dividerTopOverlay;
    this.finishButton = finishButton;
    this.icConsent = icConsent;
    this.icNotification = icNotification;
    this.icTopOverlay = icTopOverlay;
    this.imageView = imageView;
    this.notificationSwitch = notificationSwitch;
    this.permissionView = permissionView;
    this.textView = textView;
    this.topOverlaySwitch = topOverlaySwitch;
    this.txtConsent = txtConsent;
    this.txtConsentDesc = txtConsentDesc;
    this.txtNotification = txtNotification;
    this.txtNotificationDesc = txtNotificationDesc;
    this.txtTopOverlay = txtTopOverlay;
    this.txtTopOverlayDesc = txtTopOverlayDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout attributes are not turned into layout
   * params, and the view is not attached anywhere.
   */
  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent, and that root is what bind expects.
    View root = inflater.inflate(R.layout.activity_permission, parent, false);
    // With attachToParent true, parent must be non-null for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, as long as it holds every id below. The ids are
   * checked in the order written, so the error names the earliest missing one.
   */
  @NonNull
  public static ActivityPermissionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.consentGroup;
      Group consentGroup = ViewBindings.findChildViewById(rootView, id);
      if (consentGroup == null) {
        break missingId;
      }

      // The layout id is consent_switch while the field is consentSwitch; renaming the id in the
      // layout requires changing this reference.
      id = R.id.consent_switch;
      SwitchCompat consentSwitch = ViewBindings.findChildViewById(rootView, id);
      if (consentSwitch == null) {
        break missingId;
      }

      id = R.id.divider_consent;
      MaterialDivider dividerConsent = ViewBindings.findChildViewById(rootView, id);
      if (dividerConsent == null) {
        break missingId;
      }

      id = R.id.divider_notification;
      MaterialDivider dividerNotification = ViewBindings.findChildViewById(rootView, id);
      if (dividerNotification == null) {
        break missingId;
      }

      id = R.id.divider_top_overlay;
      MaterialDivider dividerTopOverlay = ViewBindings.findChildViewById(rootView, id);
      if (dividerTopOverlay == null) {
        break missingId;
      }

      id = R.id.finishButton;
      MaterialButton finishButton = ViewBindings.findChildViewById(rootView, id);
      if (finishButton == null) {
        break missingId;
      }

      id = R.id.ic_consent;
      ImageView icConsent = ViewBindings.findChildViewById(rootView, id);
      if (icConsent == null) {
        break missingId;
      }

      id = R.id.ic_notification;
      ImageView icNotification = ViewBindings.findChildViewById(rootView, id);
      if (icNotification == null) {
        break missingId;
      }

      id = R.id.ic_top_overlay;
      ImageView icTopOverlay = ViewBindings.findChildViewById(rootView, id);
      if (icTopOverlay == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.notification_switch;
      SwitchCompat notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      id = R.id.permission_view;
      NestedScrollView permissionView = ViewBindings.findChildViewById(rootView, id);
      if (permissionView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.top_overlay_switch;
      SwitchCompat topOverlaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (topOverlaySwitch == null) {
        break missingId;
      }

      id = R.id.txt_consent;
      TextView txtConsent = ViewBindings.findChildViewById(rootView, id);
      if (txtConsent == null) {
        break missingId;
      }

      id = R.id.txt_consent_desc;
      TextView txtConsentDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtConsentDesc == null) {
        break missingId;
      }

      id = R.id.txt_notification;
      TextView txtNotification = ViewBindings.findChildViewById(rootView, id);
      if (txtNotification == null) {
        break missingId;
      }

      id = R.id.txt_notification_desc;
      TextView txtNotificationDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtNotificationDesc == null) {
        break missingId;
      }

      id = R.id.txt_top_overlay;
      TextView txtTopOverlay = ViewBindings.findChildViewById(rootView, id);
      if (txtTopOverlay == null) {
        break missingId;
      }

      id = R.id.txt_top_overlay_desc;
      TextView txtTopOverlayDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtTopOverlayDesc == null) {
        break missingId;
      }

      // Reached only when no lookup broke out of the block, so every field of the new binding is
      // non-null.
      return new ActivityPermissionBinding((ConstraintLayout) rootView, consentGroup, consentSwitch,
          dividerConsent, dividerNotification, dividerTopOverlay, finishButton, icConsent,
          icNotification, icTopOverlay, imageView, notificationSwitch, permissionView, textView,
          topOverlaySwitch, txtConsent, txtConsentDesc, txtNotification, txtNotificationDesc,
          txtTopOverlay, txtTopOverlayDesc);
    }
    // getResourceName gives a name of the form package:id/entry; for example, a missing finish
    // button is reported by its finishButton entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception leaves bind at once, so the caller sees which layout id is absent and gets no
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
