/*
 * Declares the binding type for the monitoring settings screen. It exposes the screen's text
 * views, preference rows and switches as public fields for callers to wire up, and keeps the
 * SirenSettingsVO that subclasses store in setVo.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenSettingsVO;

public abstract class FragmentProMonitorSettingsBinding extends ViewDataBinding {
    public final TextView addOomaToContacts;
    public final PreferenceItem sirenItem;
    public final PreferenceItem emergencyContacts;
    public final PreferenceItem homeLocation;
    public final PreferenceItem permits;
    /**
     * Last vo passed to setVo. It stays null until the first call, and getVo returns it unchanged.
     */
    protected SirenSettingsVO vo;
    public final PreferenceSwitchItem practiceModeSwitch;
    public final PreferenceSwitchItem proMonitoringEnabledSwitch;
    public final TextView proMonitoringDisabledText;
    public final PreferenceItem saveWord;
    public final PreferenceItem triggers;

    /**
     * Receives views already found by the subclass; this constructor only stores them and passes
     * localFieldCount on to ViewDataBinding.
     */
    protected FragmentProMonitorSettingsBinding(Object bindingComponent, View root, int localFieldCount
        , TextView addOomaToContacts
        , PreferenceItem sirenItem
        , PreferenceItem emergencyContacts
        , PreferenceItem homeLocation
        , PreferenceItem permits
        , PreferenceSwitchItem practiceModeSwitch
        , PreferenceSwitchItem proMonitoringEnabledSwitch
        , TextView proMonitoringDisabledText
        , PreferenceItem saveWord
        , PreferenceItem triggers
        ) {
        super(bindingComponent, root, localFieldCount);
        this.addOomaToContacts = addOomaToContacts;
        this.sirenItem = sirenItem;
        this.emergencyContacts = emergencyContacts;
        this.homeLocation = homeLocation;
        this.permits = permits;
        this.practiceModeSwitch = practiceModeSwitch;
        this.proMonitoringEnabledSwitch = proMonitoringEnabledSwitch;
        this.proMonitoringDisabledText = proMonitoringDisabledText;
        this.saveWord = saveWord;
        this.triggers = triggers;
    }
    /**
     * Implementations register the vo as observed field 0 and request a rebind, so a later change
     * notification refreshes the bound summary.
     */
    public abstract void setVo(SirenSettingsVO vo);
    public SirenSettingsVO getVo() {
        return vo;
    }
}
