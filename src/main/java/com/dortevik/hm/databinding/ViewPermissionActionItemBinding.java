/*
 * View binding for a permission action item, a linear layout root holding an image and a text
 * view. inflate builds the layout without attaching it, adds it to the parent if asked, and hands
 * the root to bind. bind looks up each required child by id and throws if any is absent.
 */
package com.dortevik.hm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.hm.R;

import androidx.viewbinding.ViewBindings;

public final class ViewPermissionActionItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  private ViewPermissionActionItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
  }

  @NonNull
  public static ViewPermissionActionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView means the returned view is the item root
    // itself, not the parent; passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_permission_action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPermissionActionItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so after a break the id names the first view
    // that was not found, and the error message uses its resource name.
    missingId: {
      id = R.id.permission_action_item_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.permission_action_item_text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Assumes the root is a LinearLayout; any other root type fails here with a
      // ClassCastException.
      return new ViewPermissionActionItemBinding((LinearLayout) rootView, imageView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
