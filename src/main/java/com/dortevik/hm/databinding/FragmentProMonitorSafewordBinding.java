/*
 * Declares the binding type for a safe-word screen. It holds the text input layout and the text
 * view found in the inflated layout, plus the current ProMonitoringSafewordVO, which subclasses
 * store in setVo.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringSafewordVO;

public abstract class FragmentProMonitorSafewordBinding extends ViewDataBinding {
    public final TextInputLayout safewordLayout;
    protected ProMonitoringSafewordVO vo;
    public final TextView textView;

    protected FragmentProMonitorSafewordBinding(Object bindingComponent, View root, int localFieldCount
        , TextInputLayout safewordLayout
        , TextView textView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.safewordLayout = safewordLayout;
        this.textView = textView;
    }
    /**
     * Implementations register the vo for change notifications and schedule a rebind. getVo only
     * returns what was last stored, or null before the first call.
     */
    public abstract void setVo(ProMonitoringSafewordVO vo);
    public ProMonitoringSafewordVO getVo() {
        return vo;
    }
}
