/*
 * Bindable screen model for the siren settings: three lists of SirenTimeOptionVO, the exit delay
 * beep flag, and dirty, saving and loading flags, each held in a SimpleBindDelegate. The label
 * getters scan a list for its first selected option so the screen can show the current choice.
 * canSave combines the three state flags. SirenPrefsViewModel mutates an instance in place,
 * changing option selection and dirty, before reposting it.
 */
package com.dortevik.hm.ui.siren.prefs.entity.vo;

import androidx.databinding.BaseObservable;

import kotlin.reflect.KProperty;

import com.dortevik.hm.utils.SimpleBindDelegate;

import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

public final class SirenSettingsVO extends BaseObservable {
    /**
     * Index map: 0 exitDelays, 1 alertGracePeriods, 2 silentSirensAfterOptions, 3 isExitDelayBeep,
     * 4 isDirty, 5 isSaving, 6 isLoading. This order differs from the field declarations, and
     * every accessor hardcodes its index, so reordering here must be matched in each getter and
     * setter.
     */
    static final KProperty[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(SirenSettingsVO.class, "exitDelays", "getExitDelays()Ljava/util/List;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(SirenSettingsVO.class, "alertGracePeriods", "getAlertGracePeriods()Ljava/util/List;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(SirenSettingsVO.class, "silentSirensAfterOptions", "getSilentSirensAfterOptions()Ljava/util/List;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(SirenSettingsVO.class, "isExitDelayBeep", "isExitDelayBeep()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(SirenSettingsVO.class, "isDirty", "isDirty()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(SirenSettingsVO.class, "isSaving", "isSaving()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(SirenSettingsVO.class, "isLoading", "isLoading()Z", 0))};
    private final SimpleBindDelegate alertGracePeriods;
    private final SimpleBindDelegate dirty;
    private final SimpleBindDelegate exitDelayBeep;
    private final SimpleBindDelegate exitDelays;
    private final SimpleBindDelegate loading;
    private final SimpleBindDelegate saving;
    private final SimpleBindDelegate silentSirensAfterOptions;

    /**
     * Every list starts empty and every flag false, so a fresh instance has empty selected labels
     * and canSave returns false.
     */
    public SirenSettingsVO() {
        List emptyExitDelays = CollectionsKt.emptyList();
        this.exitDelays = new SimpleBindDelegate(emptyExitDelays);
        List emptyAlertGracePeriods = CollectionsKt.emptyList();
        this.alertGracePeriods = new SimpleBindDelegate(emptyAlertGracePeriods);
        List emptySilentOptions = CollectionsKt.emptyList();
        this.silentSirensAfterOptions = new SimpleBindDelegate(emptySilentOptions);
        Boolean bool = Boolean.FALSE;
        this.exitDelayBeep = new SimpleBindDelegate(bool);
        this.dirty = new SimpleBindDelegate(bool);
        this.saving = new SimpleBindDelegate(bool);
        this.loading = new SimpleBindDelegate(bool);
    }

    public final List<SirenTimeOptionVO> getAlertGracePeriods() {
        return (List) this.alertGracePeriods.getValue(this, delegatedProperties[1]);
    }

    public final List<SirenTimeOptionVO> getExitDelays() {
        return (List) this.exitDelays.getValue(this, delegatedProperties[0]);
    }

    /**
     * Returns the label of the first selected alert grace period. It returns an empty string when
     * the list is empty, nothing is selected or that label is null. With [30s, 60s selected, 90s
     * selected] it returns the label of 60s.
     */
    public final String getSelectedAlertGracePeriodLabel() {
        String label;
        Iterator<SirenTimeOptionVO> it = getAlertGracePeriods().iterator();
        SirenTimeOptionVO match;
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            SirenTimeOptionVO next = it.next();
            if (next.isSelected()) {
                match = next;
                break;
            }
        }
        SirenTimeOptionVO sirenTimeOptionVO = match;
        return (sirenTimeOptionVO == null || (label = sirenTimeOptionVO.getLabel()) == null) ? "" : label;
    }

    /**
     * Same first-selected lookup as getSelectedAlertGracePeriodLabel, over the exit delays.
     */
    public final String getSelectedExitDelayLabel() {
        String label;
        Iterator<SirenTimeOptionVO> it = getExitDelays().iterator();
        SirenTimeOptionVO match;
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            SirenTimeOptionVO next = it.next();
            if (next.isSelected()) {
                match = next;
                break;
            }
        }
        SirenTimeOptionVO sirenTimeOptionVO = match;
        return (sirenTimeOptionVO == null || (label = sirenTimeOptionVO.getLabel()) == null) ? "" : label;
    }

    /**
     * Same first-selected lookup, over the silent-sirens-after options.
     */
    public final String getSelectedSilentSirensAfterLabel() {
        String label;
        Iterator<SirenTimeOptionVO> it = getSilentSirensAfterOptions().iterator();
        SirenTimeOptionVO match;
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            SirenTimeOptionVO next = it.next();
            if (next.isSelected()) {
                match = next;
                break;
            }
        }
        SirenTimeOptionVO sirenTimeOptionVO = match;
        return (sirenTimeOptionVO == null || (label = sirenTimeOptionVO.getLabel()) == null) ? "" : label;
    }

    public final List<SirenTimeOptionVO> getSilentSirensAfterOptions() {
        return (List) this.silentSirensAfterOptions.getValue(this, delegatedProperties[2]);
    }

    public final boolean isDirty() {
        return ((Boolean) this.dirty.getValue(this, delegatedProperties[4])).booleanValue();
    }

    public final boolean isExitDelayBeep() {
        return ((Boolean) this.exitDelayBeep.getValue(this, delegatedProperties[3])).booleanValue();
    }

    public final boolean isLoading() {
        return ((Boolean) this.loading.getValue(this, delegatedProperties[6])).booleanValue();
    }

    public final boolean isSaving() {
        return ((Boolean) this.saving.getValue(this, delegatedProperties[5])).booleanValue();
    }

    public final void setAlertGracePeriods(List<SirenTimeOptionVO> list) {
        // Null lists are rejected before reaching the delegate.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.alertGracePeriods.setValue(this, delegatedProperties[1], list);
    }

    /**
     * Set to true by the view model's edit methods only when a value actually changes; it gates
     * canSave.
     */
    public final void setDirty(boolean z) {
        this.dirty.setValue(this, delegatedProperties[4], Boolean.valueOf(z));
    }

    public final void setExitDelayBeep(boolean z) {
        this.exitDelayBeep.setValue(this, delegatedProperties[3], Boolean.valueOf(z));
    }

    public final void setExitDelays(List<SirenTimeOptionVO> list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.exitDelays.setValue(this, delegatedProperties[0], list);
    }

    public final void setLoading(boolean z) {
        this.loading.setValue(this, delegatedProperties[6], Boolean.valueOf(z));
    }

    /**
     * Saving and loading each block canSave while true.
     */
    public final void setSaving(boolean z) {
        this.saving.setValue(this, delegatedProperties[5], Boolean.valueOf(z));
    }

    public final void setSilentSirensAfterOptions(List<SirenTimeOptionVO> list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.silentSirensAfterOptions.setValue(this, delegatedProperties[2], list);
    }

    /**
     * True only when there are unsaved edits and no load or save is running. For example, dirty
     * true with saving true gives false, and once saving goes back to false it gives true.
     */
    public final boolean canSave() {
        return isDirty() && !isLoading() && !isSaving();
    }
}
