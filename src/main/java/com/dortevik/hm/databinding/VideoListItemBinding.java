/*
 * Abstract binding for a video list item that exposes its thumbnail, title, subtitle and duration
 * views as public final fields. It declares no variables, so callers fill these views directly.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class VideoListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView durationView;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  /**
   * Subclasses find the views and pass them in. This constructor stores them in the order the
   * parameters are declared.
   */
  protected VideoListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView durationView, ImageView thumbnailView, TextView subtitleView, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.durationView = durationView;
    this.thumbnailView = thumbnailView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }
}
