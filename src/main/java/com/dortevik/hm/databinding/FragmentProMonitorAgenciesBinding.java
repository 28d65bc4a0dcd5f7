/*
 * Declares the typed views of a data-binding layout, a RecyclerView and a TextView, plus a
 * ProMonitoringAgenciesVO variable. Subclasses store the variable in mAgencies through
 * setAgencies, and getAgencies reads it back.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringAgenciesVO;

public abstract class FragmentProMonitorAgenciesBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView agenciesRecyclerView;

  @NonNull
  public final TextView textView;

  /**
   * Null until setAgencies is called; the subclass must assign it for getAgencies to return the
   * new value.
   */
  protected ProMonitoringAgenciesVO mAgencies;

  protected FragmentProMonitorAgenciesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView agenciesRecyclerView, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agenciesRecyclerView = agenciesRecyclerView;
    this.textView = textView;
  }

  public abstract void setAgencies(@Nullable ProMonitoringAgenciesVO Agencies);

  @Nullable
  public ProMonitoringAgenciesVO getAgencies() {
    return mAgencies;
  }
}
