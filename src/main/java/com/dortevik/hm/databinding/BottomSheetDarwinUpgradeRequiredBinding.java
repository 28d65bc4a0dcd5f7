/*
 * Binds the views of the bottom_sheet_darwin_upgrade_required layout, rooted in a
 * ConstraintLayout, into eleven public final fields. These cover a close-button frame, a header,
 * image views, texts about a starting date, and an upgrade button with its shadow and spacing
 * views. inflate creates the layout and passes its root to bind, which resolves every child by ID
 * in a fixed order and throws a NullPointerException naming the first missing ID. No
 * single-argument inflate is declared here, so callers always state the parent and the attach
 * choice.
 */
package com.dortevik.hm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dortevik.hm.R;

import androidx.viewbinding.ViewBindings;

public final class BottomSheetDarwinUpgradeRequiredBinding {
  /**
   * The layout's root, returned by getRoot; it is private, so callers reach it only through that
   * getter.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout closeButtonFrameLayout;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final LinearLayout headerLinearLayout;

  @NonNull
  public final TextView startingFromDateTextView;

  @NonNull
  public final TextView startingFromTitleTextView;

  @NonNull
  public final ImageView teloImageView;

  @NonNull
  public final ImageView titleTextImageView;

  @NonNull
  public final Button upgradeButton;

  @NonNull
  public final Space upgradeButtonShadowSpace;

  /**
   * Typed as plain View, so no widget-specific methods are available without a cast.
   */
  @NonNull
  public final View upgradeButtonTopShadow;

  @NonNull
  public final Space upgradeDescriptionBottomSpace;

  /**
   * Only bind calls this constructor, after every view has been found, so no field is null.
   */
  private BottomSheetDarwinUpgradeRequiredBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout closeButtonFrameLayout, @NonNull TextView descriptionTextView,
      @NonNull LinearLayout headerLinearLayout, @NonNull TextView startingFromDateTextView,
      @NonNull TextView startingFromTitleTextView, @NonNull ImageView teloImageView,
      @NonNull ImageView titleTextImageView, @NonNull Button upgradeButton,
      @NonNull Space upgradeButtonShadowSpace, @NonNull View upgradeButtonTopShadow,
      @NonNull Space upgradeDescriptionBottomSpace) {
    this.rootView = rootView;
    this.closeButtonFrameLayout = closeButtonFrameLayout;
    this.descriptionTextView = descriptionTextView;
    this.headerLinearLayout = headerLinearLayout;
    this.startingFromDateTextView = startingFromDateTextView;
    this.startingFromTitleTextView = startingFromTitleTextView;
    this.teloImageView = teloImageView;
    this.titleTextImageView = titleTextImageView;
    this.upgradeButton = upgradeButton;
    this.upgradeButtonShadowSpace = upgradeButtonShadowSpace;
    this.upgradeButtonTopShadow = upgradeButtonTopShadow;
    this.upgradeDescriptionBottomSpace = upgradeDescriptionBottomSpace;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDarwinUpgradeRequiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that root is the layout's own ConstraintLayout. When attachToParent is
    // true the view is added to parent afterwards, which then must not be null.
    View root = inflater.inflate(R.layout.bottom_sheet_darwin_upgrade_required, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDarwinUpgradeRequiredBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this fixed order and stop at the first miss; id is set before each search, so
    // on break it holds the ID of the view that failed.
    missingId: {
      id = R.id.upgrade_required_close_button_frame_layout;
      FrameLayout closeButtonFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeButtonFrameLayout == null) {
        break missingId;
      }

      id = R.id.upgrade_required_description_text_view;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.upgrade_required_header_linear_layout;
      LinearLayout headerLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLinearLayout == null) {
        break missingId;
      }

      id = R.id.upgrade_required_starting_from_date_text_view;
      TextView startingFromDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (startingFromDateTextView == null) {
        break missingId;
      }

      id = R.id.upgrade_required_starting_from_title_text_view;
      TextView startingFromTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (startingFromTitleTextView == null) {
        break missingId;
      }

      id = R.id.upgrade_required_telo_image_view;
      ImageView teloImageView = ViewBindings.findChildViewById(rootView, id);
      if (teloImageView == null) {
        break missingId;
      }

      id = R.id.upgrade_required_title_text_image_view;
      ImageView titleTextImageView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextImageView == null) {
        break missingId;
      }

      id = R.id.upgrade_required_upgrade_button;
      Button upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      id = R.id.upgrade_required_upgrade_button_shadow_space;
      Space upgradeButtonShadowSpace = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButtonShadowSpace == null) {
        break missingId;
      }

      id = R.id.upgrade_required_upgrade_button_top_shadow;
      // Searched as a generic View, so a view of any type with this ID satisfies the lookup.
      View upgradeButtonTopShadow = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButtonTopShadow == null) {
        break missingId;
      }

      id = R.id.upgrade_required_upgrade_description_bottom_space;
      Space upgradeDescriptionBottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (upgradeDescriptionBottomSpace == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the cast requires the root to be a
      // ConstraintLayout.
      return new BottomSheetDarwinUpgradeRequiredBinding((ConstraintLayout) rootView,
          closeButtonFrameLayout, descriptionTextView, headerLinearLayout,
          startingFromDateTextView, startingFromTitleTextView, teloImageView, titleTextImageView,
          upgradeButton, upgradeButtonShadowSpace, upgradeButtonTopShadow,
          upgradeDescriptionBottomSpace);
    }
    // getResourceName turns the numeric ID into its full resource name, in the form
    // package:type/entry, for the message. For example, a missing upgrade button reports the name
    // of upgrade_required_upgrade_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
