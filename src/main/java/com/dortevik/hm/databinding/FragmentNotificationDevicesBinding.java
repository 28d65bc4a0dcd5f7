/*
 * Binds the fragment_notification_devices layout: a FrameLayout root holding one RecyclerView.
 * inflate creates it detached, optionally adds it to a parent, and passes the root to bind, which
 * looks up the RecyclerView by ID.
 */
package com.dortevik.hm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentNotificationDevicesBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView devicesRecyclerView;

  private FragmentNotificationDevicesBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView devicesRecyclerView) {
    this.rootView = rootView;
    this.devicesRecyclerView = devicesRecyclerView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so root is the FrameLayout itself; with attachToParent true, parent must
    // be non-null.
    View root = inflater.inflate(R.layout.fragment_notification_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationDevicesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.devices_recycler_view;
      RecyclerView devicesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (devicesRecyclerView == null) {
        break missingId;
      }

      // The root must be a FrameLayout or the cast throws ClassCastException.
      return new FragmentNotificationDevicesBinding((FrameLayout) rootView, devicesRecyclerView);
    }
    // Reached only when devices_recycler_view is absent, so the message always names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
