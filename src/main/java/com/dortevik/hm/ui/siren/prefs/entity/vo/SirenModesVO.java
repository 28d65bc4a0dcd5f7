package com.dortevik.hm.ui.siren.prefs.entity.vo;

import androidx.databinding.a_2;

import ba.h_2;

import com.dortevik.hm.utils.SimpleBindDelegate;

import v9.a0_2;
import v9.o_2;

/**
 * Bindable screen state for siren modes that only tracks loading.
 */
public final class SirenModesVO extends a_2 {
    static final h_2<Object>[] delegatedProperties = {a0_2.d(new o_2(SirenModesVO.class, "isLoading", "isLoading()Z", 0))};
    private final SimpleBindDelegate loading;

    /**
     * Loading starts false.
     */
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
