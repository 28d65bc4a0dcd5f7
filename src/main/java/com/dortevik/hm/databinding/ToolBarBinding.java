package com.dortevik.hm.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

/**
 * Holds the included tool_bar layout, whose only view is its Toolbar root.
 */
public final class ToolBarBinding {
  @NonNull
  private final Toolbar rootView;

  private ToolBarBinding(@NonNull Toolbar rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolBarBinding bind(@NonNull View rootView) {
    // The cast assumes the layout root is a Toolbar.
    return new ToolBarBinding((Toolbar) rootView);
  }
}
