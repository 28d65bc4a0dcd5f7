/*
 * Abstract data-binding type for a splash progress layout: it exposes the progress bar view and
 * holds two nullable Boolean variables for root and progress visibility, which the subclass's
 * setters store before scheduling a rebind.
 */
package com.dortevik.hm.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.ui.common.MaterialProgressBar;

public abstract class LayoutStandardSplashProgressBinding extends ViewDataBinding {
  @NonNull
  public final MaterialProgressBar progressBar;

  /**
   * Null is allowed here; the implementation unboxes it to false when binding.
   */
  protected Boolean rootVisible;

  protected Boolean progressVisible;

  protected LayoutStandardSplashProgressBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
  }

  public abstract void setRootVisible(@Nullable Boolean rootVisible);

  public abstract void setProgressVisible(@Nullable Boolean progressVisible);
}
