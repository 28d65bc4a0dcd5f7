/*
 * Observable data-binding form state for a safe word: the word text plus dirty, saving and loading
 * flags, each held in a SimpleBindDelegate looked up by its property reference. canSave allows a
 * save only when an edit is pending and no load or save is running. The word starts empty and all
 * flags start false.
 */
package com.dortevik.hm.ui.promonitoring.vo;

import kotlin.reflect.KProperty;

import com.dortevik.hm.utils.SimpleBindDelegate;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

public final class ProMonitoringSafewordVO extends androidx.databinding.BaseObservable {
   /**
    * The slots are word, isDirty, isSaving, isLoading, at indices 0 to 3. The accessors hardcode
    * these positions, so the array order must stay in step with them.
    */
   static final KProperty[] delegatedProperties = {
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringSafewordVO.class, "word", "getWord()Ljava/lang/String;", 0)),
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringSafewordVO.class, "isDirty", "isDirty()Z", 0)),
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringSafewordVO.class, "isSaving", "isSaving()Z", 0)),
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(ProMonitoringSafewordVO.class, "isLoading", "isLoading()Z", 0)),
   };
   private final SimpleBindDelegate dirtyDelegate;
   private final SimpleBindDelegate loadingDelegate;
   private final SimpleBindDelegate savingDelegate;
   private final SimpleBindDelegate wordDelegate;

   public ProMonitoringSafewordVO() {
      this.wordDelegate = new SimpleBindDelegate("");
      Boolean false_ = Boolean.valueOf(false);
      this.dirtyDelegate = new SimpleBindDelegate(false_);
      this.savingDelegate = new SimpleBindDelegate(false_);
      this.loadingDelegate = new SimpleBindDelegate(false_);
   }

   public final String getWord() {
      return (String) this.wordDelegate.getValue(this, delegatedProperties[0]);
   }

   public final boolean isDirty() {
      return ((Boolean) this.dirtyDelegate.getValue(this, delegatedProperties[1])).booleanValue();
   }

   public final boolean isLoading() {
      return ((Boolean) this.loadingDelegate.getValue(this, delegatedProperties[3])).booleanValue();
   }

   /**
    * With dirty true and both loading and saving false this returns true; setting either loading
    * or saving to true turns it false.
    */
   public final boolean canSave() {
      return this.isDirty() && !this.isLoading() && !this.isSaving();
   }

   public final boolean isSaving() {
      return ((Boolean) this.savingDelegate.getValue(this, delegatedProperties[2])).booleanValue();
   }

   public final void setDirty(boolean dirty) {
      this.dirtyDelegate.setValue(this, delegatedProperties[1], Boolean.valueOf(dirty));
   }

   public final void setLoading(boolean loading) {
      this.loadingDelegate.setValue(this, delegatedProperties[3], Boolean.valueOf(loading));
   }

   public final void setSaving(boolean saving) {
      this.savingDelegate.setValue(this, delegatedProperties[2], Boolean.valueOf(saving));
   }

   /**
    * Null is rejected before the delegate is updated, so getWord always returns a string.
    */
   public final void setWord(String word) {
      Intrinsics.checkNotNullParameter(word, "<set-?>");
      this.wordDelegate.setValue(this, delegatedProperties[0], word);
   }
}
