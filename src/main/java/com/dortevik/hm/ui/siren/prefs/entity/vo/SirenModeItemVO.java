/*
 * Bindable list item with a name and a checked flag, each stored in a SimpleBindDelegate that is
 * read and written together with a KProperty taken from delegatedProperties.
 */
package com.dortevik.hm.ui.siren.prefs.entity.vo;

import androidx.databinding.BaseObservable;

import com.dortevik.hm.utils.SimpleBindDelegate;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

public final class SirenModeItemVO extends BaseObservable {
    /**
     * Index 0 describes name and index 1 isChecked; each getter and setter must pass the matching
     * index.
     */
    static final KProperty[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(SirenModeItemVO.class, "name", "getName()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(SirenModeItemVO.class, "isChecked", "isChecked()Z", 0))};
    private final SimpleBindDelegate checked;
    private final SimpleBindDelegate name;

    /**
     * Starts as an unchecked item with an empty name.
     */
    public SirenModeItemVO() {
        Boolean bool = Boolean.FALSE;
        this.name = new SimpleBindDelegate("");
        this.checked = new SimpleBindDelegate(bool);
    }

    public final String getName() {
        return (String) this.name.getValue(this, delegatedProperties[0]);
    }

    public final boolean isChecked() {
        return ((Boolean) this.checked.getValue(this, delegatedProperties[1])).booleanValue();
    }

    public final void setChecked(boolean z) {
        this.checked.setValue(this, delegatedProperties[1], Boolean.valueOf(z));
    }

    public final void setName(String str) {
        // A null name is rejected before it reaches the delegate.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.name.setValue(this, delegatedProperties[0], str);
    }
}
