/*
 * Binds the fragment_help layout, rooted in a RelativeLayout, and exposes five PreferenceItem rows
 * and two TextViews, for a title and a version, as public final fields. inflate creates the layout
 * detached, adds it to a parent on request, and calls bind. bind resolves each child by ID in turn
 * and throws a NullPointerException naming the first ID it cannot find. The binding keeps no other
 * state.
 */
package com.dortevik.hm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.PreferenceItem;

import androidx.viewbinding.ViewBindings;

public final class FragmentHelpBinding {
  /**
   * The inflated root returned by getRoot; bind requires it to be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PreferenceItem callPreferenceItem;

  @NonNull
  public final PreferenceItem deleteAccountPreferenceItem;

  @NonNull
  public final PreferenceItem reportPreferenceItem;

  @NonNull
  public final PreferenceItem sendLogsPreferenceItem;

  @NonNull
  public final PreferenceItem supportPreferenceItem;

  @NonNull
  public final TextView helpTitleTextView;

  @NonNull
  public final TextView versionTextView;

  /**
   * Private, so instances come only from bind, which passes each view after checking that it is
   * non-null.
   */
  private FragmentHelpBinding(@NonNull RelativeLayout rootView,
      @NonNull PreferenceItem callPreferenceItem,
      @NonNull PreferenceItem deleteAccountPreferenceItem,
      @NonNull PreferenceItem reportPreferenceItem, @NonNull PreferenceItem sendLogsPreferenceItem,
      @NonNull PreferenceItem supportPreferenceItem, @NonNull TextView helpTitleTextView,
      @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.callPreferenceItem = callPreferenceItem;
    this.deleteAccountPreferenceItem = deleteAccountPreferenceItem;
    this.reportPreferenceItem = reportPreferenceItem;
    this.sendLogsPreferenceItem = sendLogsPreferenceItem;
    this.supportPreferenceItem = supportPreferenceItem;
    this.helpTitleTextView = helpTitleTextView;
    this.versionTextView = versionTextView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflation rather than by the inflater, so root
    // stays the layout's own root. With true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in a fixed order, and id is set before each one. A break therefore leaves the ID
    // that failed, and only the first missing view is reported even if several are absent.
    missingId: {
      id = R.id.more_help_call_preference_item;
      PreferenceItem callPreferenceItem = ViewBindings.findChildViewById(rootView, id);
      if (callPreferenceItem == null) {
        break missingId;
      }

      id = R.id.more_help_delete_account;
      PreferenceItem deleteAccountPreferenceItem = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountPreferenceItem == null) {
        break missingId;
      }

      id = R.id.more_help_report_preference_item;
      PreferenceItem reportPreferenceItem = ViewBindings.findChildViewById(rootView, id);
      if (reportPreferenceItem == null) {
        break missingId;
      }

      id = R.id.more_help_send_logs;
      PreferenceItem sendLogsPreferenceItem = ViewBindings.findChildViewById(rootView, id);
      if (sendLogsPreferenceItem == null) {
        break missingId;
      }

      id = R.id.more_help_support_preference_item;
      PreferenceItem supportPreferenceItem = ViewBindings.findChildViewById(rootView, id);
      if (supportPreferenceItem == null) {
        break missingId;
      }

      id = R.id.more_help_title;
      TextView helpTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (helpTitleTextView == null) {
        break missingId;
      }

      // The version text uses an ID outside the more_help_ prefix shared by the other views, so it
      // must exist under more_version_text_view in the layout.
      id = R.id.more_version_text_view;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a RelativeLayout.
      return new FragmentHelpBinding((RelativeLayout) rootView, callPreferenceItem,
          deleteAccountPreferenceItem, reportPreferenceItem, sendLogsPreferenceItem,
          supportPreferenceItem, helpTitleTextView, versionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
