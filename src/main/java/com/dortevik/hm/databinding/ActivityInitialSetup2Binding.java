/*
 * Holds typed references to the views of the activity_initial_setup2 layout: two buttons, a
 * NonSwipeableViewPager and an included toolbar bound through ToolBarBinding. inflate builds the
 * layout and hands its root to bind. bind looks up each child by ID and fails at once, naming the
 * missing ID's resource, if any is absent. The instance exposes the views as final fields and the
 * root through getRoot.
 */
package com.dortevik.hm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.NonSwipeableViewPager;

import androidx.viewbinding.ViewBindings;

public final class ActivityInitialSetup2Binding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button initialSetupLeftButton;

  @NonNull
  public final Button initialSetupRightButton;

  @NonNull
  public final NonSwipeableViewPager initialSetupViewPager;

  @NonNull
  public final ToolBarBinding setupToolbar;

  private ActivityInitialSetup2Binding(@NonNull LinearLayout rootView,
      @NonNull Button initialSetupLeftButton, @NonNull Button initialSetupRightButton,
      @NonNull NonSwipeableViewPager initialSetupViewPager, @NonNull ToolBarBinding setupToolbar) {
    this.rootView = rootView;
    this.initialSetupLeftButton = initialSetupLeftButton;
    this.initialSetupRightButton = initialSetupRightButton;
    this.initialSetupViewPager = initialSetupViewPager;
    this.setupToolbar = setupToolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInitialSetup2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInitialSetup2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand keeps root equal to the inflated layout, since
    // inflating with attachment would return the parent instead. attachToParent true therefore
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_initial_setup2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInitialSetup2Binding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first view
    // not found, which the code after the block reports.
    missingId: {
      id = R.id.initial_setup_left_button;
      Button initialSetupLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (initialSetupLeftButton == null) {
        break missingId;
      }

      id = R.id.initial_setup_right_button;
      Button initialSetupRightButton = ViewBindings.findChildViewById(rootView, id);
      if (initialSetupRightButton == null) {
        break missingId;
      }

      id = R.id.initial_setup_view_pager;
      NonSwipeableViewPager initialSetupViewPager = ViewBindings.findChildViewById(rootView, id);
      if (initialSetupViewPager == null) {
        break missingId;
      }

      id = R.id.setup_toolbar;
      View setupToolbar = ViewBindings.findChildViewById(rootView, id);
      if (setupToolbar == null) {
        break missingId;
      }
      // The toolbar is an included layout, so its own binding is built from the found view rather
      // than storing the raw View.
      ToolBarBinding binding_setupToolbar = ToolBarBinding.bind(setupToolbar);

      // The root cast assumes the layout's top element is a LinearLayout; otherwise a
      // ClassCastException is thrown.
      return new ActivityInitialSetup2Binding((LinearLayout) rootView, initialSetupLeftButton,
          initialSetupRightButton, initialSetupViewPager, binding_setupToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
