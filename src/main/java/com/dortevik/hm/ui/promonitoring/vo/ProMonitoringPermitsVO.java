/*
 * Observable data-binding form state for a permit: number and data text plus dirty, saving and
 * loading flags, each in its own SimpleBindDelegate. Every accessor passes its delegate the
 * property reference from its slot in delegatedProperties. canSave combines the three flags. The
 * text starts empty and the flags start false.
 */
package com.dortevik.hm.ui.promonitoring.vo;

import kotlin.reflect.KProperty;

import com.dortevik.hm.utils.SimpleBindDelegate;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

public final class ProMonitoringPermitsVO extends androidx.databinding.BaseObservable {
   /**
    * The slot order is number, data, isDirty, isSaving, isLoading, at indices 0 to 4. Each getter
    * and setter indexes by that position, so reordering the entries would pair a delegate with the
    * wrong property reference.
    */
   static final KProperty[] delegatedProperties = {
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringPermitsVO.class, "number", "getNumber()Ljava/lang/String;", 0)),
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringPermitsVO.class, "data", "getData()Ljava/lang/String;", 0)),
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringPermitsVO.class, "isDirty", "isDirty()Z", 0)),
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringPermitsVO.class, "isSaving", "isSaving()Z", 0)),
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringPermitsVO.class, "isLoading", "isLoading()Z", 0)),
   };
   private final SimpleBindDelegate dirtyDelegate;
   private final SimpleBindDelegate loadingDelegate;
   private final SimpleBindDelegate numberDelegate = new SimpleBindDelegate("");
   private final SimpleBindDelegate savingDelegate;
   private final SimpleBindDelegate dataDelegate = new SimpleBindDelegate("");

   /**
    * The three flag delegates all start from the same boxed false value.
    */
   public ProMonitoringPermitsVO() {
      Boolean false_ = Boolean.valueOf(false);
      this.dirtyDelegate = new SimpleBindDelegate(false_);
      this.savingDelegate = new SimpleBindDelegate(false_);
      this.loadingDelegate = new SimpleBindDelegate(false_);
   }

   public final String getData() {
      return (String) this.dataDelegate.getValue(this, delegatedProperties[1]);
   }

   public final String getNumber() {
      return (String) this.numberDelegate.getValue(this, delegatedProperties[0]);
   }

   public final boolean isDirty() {
      return ((Boolean) this.dirtyDelegate.getValue(this, delegatedProperties[2])).booleanValue();
   }

   public final boolean isLoading() {
      return ((Boolean) this.loadingDelegate.getValue(this, delegatedProperties[4])).booleanValue();
   }

   /**
    * A save is allowed only after an edit while nothing is loading or saving. Dirty true with
    * loading and saving false gives true; setting either of those to true gives false.
    */
   public final boolean canSave() {
      return this.isDirty() && !this.isLoading() && !this.isSaving();
   }

   public final boolean isSaving() {
      return ((Boolean) this.savingDelegate.getValue(this, delegatedProperties[3])).booleanValue();
   }

   public final void setData(String data) {
      // The null check throws before the delegate is touched, so these setters never store null
      // for number or data.
      Intrinsics.checkNotNullParameter(data, "<set-?>");
      this.dataDelegate.setValue(this, delegatedProperties[1], data);
   }

   public final void setDirty(boolean dirty) {
      this.dirtyDelegate.setValue(this, delegatedProperties[2], Boolean.valueOf(dirty));
   }

   public final void setLoading(boolean loading) {
      this.loadingDelegate.setValue(this, delegatedProperties[4], Boolean.valueOf(loading));
   }

   public final void setNumber(String number) {
      Intrinsics.checkNotNullParameter(number, "<set-?>");
      this.numberDelegate.setValue(this, delegatedProperties[0], number);
   }
}
