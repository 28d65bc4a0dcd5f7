/*
 * Declares the typed views of a data-binding layout, four TextViews and two TextInputLayouts, plus
 * a ProMonitoringPermitsVO variable. Subclasses set the variable through setPermits, and
 * getPermits reads it from mPermits.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringPermitsVO;

public abstract class FragmentProMonitorPermitBinding extends ViewDataBinding {
  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextInputLayout firstInputLayout;

  @NonNull
  public final TextView fourthTextView;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final TextInputLayout secondInputLayout;

  @NonNull
  public final TextView thirdTextView;

  /**
   * Stays null until a subclass's setPermits stores a value.
   */
  protected ProMonitoringPermitsVO mPermits;

  /**
   * Parameter order differs from field declaration order: the four TextViews come first and then
   * the two input layouts, so callers must pass views in this order.
   */
  protected FragmentProMonitorPermitBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView firstTextView, TextView secondTextView, TextView thirdTextView,
      TextView fourthTextView, TextInputLayout firstInputLayout,
      TextInputLayout secondInputLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.thirdTextView = thirdTextView;
    this.fourthTextView = fourthTextView;
    this.firstInputLayout = firstInputLayout;
    this.secondInputLayout = secondInputLayout;
  }

  public abstract void setPermits(@Nullable ProMonitoringPermitsVO Permits);

  @Nullable
  public ProMonitoringPermitsVO getPermits() {
    return mPermits;
  }
}
