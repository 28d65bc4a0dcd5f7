/*
 * Declares the binding type for one siren-mode list row: an icon, an on/off switch, and the
 * SirenModeItemVO that subclasses assign in setVo. No getter for the vo is declared here, so
 * callers that need it keep their own reference.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenModeItemVO;

public abstract class LayoutSirenModeItemBinding extends ViewDataBinding {
    protected SirenModeItemVO vo;
    public final ImageView modeIcon;
    public final SwitchCompat enabledSwitch;

    protected LayoutSirenModeItemBinding(Object bindingComponent, View root, int localFieldCount
        , ImageView modeIcon
        , SwitchCompat enabledSwitch
        ) {
        super(bindingComponent, root, localFieldCount);
        this.modeIcon = modeIcon;
        this.enabledSwitch = enabledSwitch;
    }
    public abstract void setVo(SirenModeItemVO vo);
}
