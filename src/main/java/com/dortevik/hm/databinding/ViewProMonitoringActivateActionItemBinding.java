/*
 * View binding for a monitoring activation action item: a constraint layout root with a title, a
 * details text and an image. inflate creates the layout unattached, optionally adds it to the
 * given parent, then passes it to bind. bind finds each child by id in a fixed order and stops at
 * the first one missing.
 */
package com.dortevik.hm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dortevik.hm.R;

import androidx.viewbinding.ViewBindings;

public final class ViewProMonitoringActivateActionItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView detailsTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleTextView;

  private ViewProMonitoringActivateActionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView detailsTextView, @NonNull ImageView imageView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.detailsTextView = detailsTextView;
    this.imageView = imageView;
    this.titleTextView = titleTextView;
  }

  @NonNull
  public static ViewProMonitoringActivateActionItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach false so that bind gets the item root; a true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.view_pro_monitoring_activate_action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProMonitoringActivateActionItemBinding bind(@NonNull View rootView) {
    int id;
    // The details, image and title lookups run in that order. The id left in the variable after a
    // break is the first one missing, so only that view is reported even if several are absent.
    missingId: {
      id = R.id.action_item_pro_monitoring_details_text_view;
      TextView detailsTextView = ViewBindings.findChildViewById(rootView, id);
      if (detailsTextView == null) {
        break missingId;
      }

      id = R.id.action_item_pro_monitoring_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.action_item_pro_monitoring_title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new ViewProMonitoringActivateActionItemBinding((ConstraintLayout) rootView,
          detailsTextView, imageView, titleTextView);
    }
    // Turns the numeric id into its resource name so the exception text says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
