/*
 * Bindable holder for a single loading flag that starts false and is read and written through a
 * SimpleBindDelegate keyed by the only KProperty in delegatedProperties.
 */
package com.dortevik.hm.ui.siren.prefs.entity.vo;

import androidx.databinding.BaseObservable;

import kotlin.reflect.KProperty;

import com.dortevik.hm.utils.SimpleBindDelegate;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

public final class SirenModesVO extends BaseObservable {
    /**
     * Index 0 is the only entry and describes isLoading.
     */
    static final KProperty[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(SirenModesVO.class, "isLoading", "isLoading()Z", 0))};
    private final SimpleBindDelegate loading;

    public SirenModesVO() {
        Boolean bool = Boolean.FALSE;
        this.loading = new SimpleBindDelegate(bool);
    }

    public final boolean isLoading() {
        return ((Boolean) this.loading.getValue(this, delegatedProperties[0])).booleanValue();
    }

    public final void setLoading(boolean z) {
        this.loading.setValue(this, delegatedProperties[0], Boolean.valueOf(z));
    }
}
