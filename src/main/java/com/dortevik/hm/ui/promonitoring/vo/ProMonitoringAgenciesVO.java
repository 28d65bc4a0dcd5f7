/*
 * Observable data-binding model that holds a single loading flag, starting false. The flag is
 * stored through a SimpleBindDelegate keyed by the property reference in delegatedProperties.
 */
package com.dortevik.hm.ui.promonitoring.vo;

import kotlin.reflect.KProperty;

import com.dortevik.hm.utils.SimpleBindDelegate;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

public final class ProMonitoringAgenciesVO extends androidx.databinding.BaseObservable {

   /**
    * Index 0 is the isLoading reference; the getter and the setter must pass this same entry to
    * the delegate.
    */
   static final KProperty[] delegatedProperties = {
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringAgenciesVO.class, "isLoading", "isLoading()Z", 0)) };

   private final SimpleBindDelegate loadingDelegate = new SimpleBindDelegate(Boolean.FALSE);

   public final boolean isLoading() {
      return ((Boolean) this.loadingDelegate.getValue(this, delegatedProperties[0])).booleanValue();
   }

   public final void setLoading(boolean loading) {
      this.loadingDelegate.setValue(this, delegatedProperties[0], Boolean.valueOf(loading));
   }
}
