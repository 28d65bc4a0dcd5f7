package com.dortevik.hm.ui.promonitoring.vo;

import kotlinreflect.KProperty;

import com.dortevik.hm.utils.SimpleBindDelegate;

import kotlininternal.MutablePropertyReference1Impl;
import kotlininternal.Reflection;

/**
 * Bindable state for the agencies screen. It holds only a loading flag, which starts false.
 */
public final class ProMonitoringAgenciesVO extends androidx.databinding.BaseObservable {

   /**
    * The property references are used only as keys for the delegate, and the index must match the
    * delegate that uses it.
    */
   static final KProperty<Object>[] delegatedProperties = {
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringAgenciesVO.class, "isLoading", "isLoading()Z", 0)) };

   private final SimpleBindDelegate loadingDelegate = new SimpleBindDelegate(Boolean.FALSE);

   public final boolean isLoading2() {
      return ((Boolean) this.loadingDelegate.getValue(this, delegatedProperties[0])).booleanValue();
   }

   public final void setLoading(boolean loading) {
      this.loadingDelegate.setValue(this, delegatedProperties[0], Boolean.valueOf(loading));
   }
}
