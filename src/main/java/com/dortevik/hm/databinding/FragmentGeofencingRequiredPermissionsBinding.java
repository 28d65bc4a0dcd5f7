/*
 * Binds the fragment_geofencing_required_permissions layout: a title TextView and six
 * GeofencingPermissionsGuideItemView entries held as public final fields, plus the root
 * ConstraintLayout. inflate creates the layout detached, optionally adds it to a parent, and
 * passes its root to bind. bind finds each child by ID and throws a NullPointerException naming
 * the first ID not found. The root is exposed both through getRoot and through the contentLayout
 * field.
 */
package com.dortevik.hm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.geofence.GeofencingPermissionsGuideItemView;

import androidx.viewbinding.ViewBindings;

public final class FragmentGeofencingRequiredPermissionsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GeofencingPermissionsGuideItemView activityRecognitionActionItemView;

  @NonNull
  public final GeofencingPermissionsGuideItemView allowActivityRecognitionActionItemView;

  @NonNull
  public final GeofencingPermissionsGuideItemView allowLocationAllTheTimeActionItemView;

  @NonNull
  public final GeofencingPermissionsGuideItemView locationActionItemView;

  @NonNull
  public final GeofencingPermissionsGuideItemView returnBackActionItemView;

  /**
   * Refers to the same object as rootView; bind assigns the root itself here instead of looking up
   * a child.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final GeofencingPermissionsGuideItemView settingsActionItemView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Called only from bind once all lookups succeed; rootView and contentLayout receive the same
   * ConstraintLayout.
   */
  private FragmentGeofencingRequiredPermissionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull GeofencingPermissionsGuideItemView activityRecognitionActionItemView,
      @NonNull GeofencingPermissionsGuideItemView allowActivityRecognitionActionItemView,
      @NonNull GeofencingPermissionsGuideItemView allowLocationAllTheTimeActionItemView,
      @NonNull GeofencingPermissionsGuideItemView locationActionItemView,
      @NonNull GeofencingPermissionsGuideItemView returnBackActionItemView,
      @NonNull ConstraintLayout contentLayout,
      @NonNull GeofencingPermissionsGuideItemView settingsActionItemView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.activityRecognitionActionItemView = activityRecognitionActionItemView;
    this.allowActivityRecognitionActionItemView = allowActivityRecognitionActionItemView;
    this.allowLocationAllTheTimeActionItemView = allowLocationAllTheTimeActionItemView;
    this.locationActionItemView = locationActionItemView;
    this.returnBackActionItemView = returnBackActionItemView;
    this.contentLayout = contentLayout;
    this.settingsActionItemView = settingsActionItemView;
    this.titleTextView = titleTextView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGeofencingRequiredPermissionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the returned view is the layout root rather than
    // parent; a true flag then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_geofencing_required_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGeofencingRequiredPermissionsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path while id still
    // holds the ID just searched.
    missingId: {
      id = R.id.activity_recognition_action_item_view;
      GeofencingPermissionsGuideItemView activityRecognitionActionItemView = ViewBindings.findChildViewById(rootView, id);
      if (activityRecognitionActionItemView == null) {
        break missingId;
      }

      id = R.id.allow_activity_recognition_action_item_view;
      GeofencingPermissionsGuideItemView allowActivityRecognitionActionItemView = ViewBindings.findChildViewById(rootView, id);
      if (allowActivityRecognitionActionItemView == null) {
        break missingId;
      }

      id = R.id.allow_location_all_the_time_action_item_view;
      GeofencingPermissionsGuideItemView allowLocationAllTheTimeActionItemView = ViewBindings.findChildViewById(rootView, id);
      if (allowLocationAllTheTimeActionItemView == null) {
        break missingId;
      }

      id = R.id.location_action_item_view;
      GeofencingPermissionsGuideItemView locationActionItemView = ViewBindings.findChildViewById(rootView, id);
      if (locationActionItemView == null) {
        break missingId;
      }

      id = R.id.return_back_action_item_view;
      GeofencingPermissionsGuideItemView returnBackActionItemView = ViewBindings.findChildViewById(rootView, id);
      if (returnBackActionItemView == null) {
        break missingId;
      }

      // No lookup is needed here: the root is cast and reused, so this step cannot break out. A
      // root that is not a ConstraintLayout throws ClassCastException here, before the remaining
      // lookups.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.settings_action_item_view;
      GeofencingPermissionsGuideItemView settingsActionItemView = ViewBindings.findChildViewById(rootView, id);
      if (settingsActionItemView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only after every lookup has succeeded; the root is cast again for the rootView
      // parameter.
      return new FragmentGeofencingRequiredPermissionsBinding((ConstraintLayout) rootView,
          activityRecognitionActionItemView, allowActivityRecognitionActionItemView,
          allowLocationAllTheTimeActionItemView, locationActionItemView,
          returnBackActionItemView, contentLayout, settingsActionItemView, titleTextView);
    }
    // Runs only after a break; for example, a layout lacking settings_action_item_view reports
    // that ID's resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
