/*
 * Declares the binding type for the siren preferences screen. It exposes the screen's preference
 * rows and switch and holds the SirenSettingsVO that subclasses store in setVo.
 */
package com.dortevik.hm.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenSettingsVO;

public abstract class FragmentSirenPreferencesBinding extends ViewDataBinding {
    public final PreferenceItem primaryItem;
    public final PreferenceItem secondaryItem;
    public final PreferenceSwitchItem enabledSwitch;
    public final PreferenceItem exitDelayModes;
    /**
     * Last vo given to setVo, or null before any call; getVo returns it as is.
     */
    protected SirenSettingsVO vo;
    public final PreferenceItem silentSirensAfterItem;

    protected FragmentSirenPreferencesBinding(Object bindingComponent, View root, int localFieldCount
        , PreferenceItem primaryItem
        , PreferenceItem secondaryItem
        , PreferenceSwitchItem enabledSwitch
        , PreferenceItem exitDelayModes
        , PreferenceItem silentSirensAfterItem
        ) {
        super(bindingComponent, root, localFieldCount);
        this.primaryItem = primaryItem;
        this.secondaryItem = secondaryItem;
        this.enabledSwitch = enabledSwitch;
        this.exitDelayModes = exitDelayModes;
        this.silentSirensAfterItem = silentSirensAfterItem;
    }
    /**
     * Implementations register the vo as observed field 0 so its change notifications refresh the
     * rows.
     */
    public abstract void setVo(SirenSettingsVO vo);
    public SirenSettingsVO getVo() {
        return vo;
    }
}
