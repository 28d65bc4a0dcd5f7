/*
 * Binds the monitoring settings screen to a SirenSettingsVO. Only one value flows from the vo to
 * the views: the selected alert grace period label, shown as the siren row's summary. The views
 * come from an eleven-slot array built by mapBindings and go to the base class. dirtyFlags
 * collects vo and full-rebind bits from setVo, onFieldChange and invalidateAll. executeBindings
 * consumes them in a single pass, and since there is no included layout there is no child binding
 * to flush.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenSettingsVO;
import com.dortevik.hm.utils.BindingAdaptersKt;

public class FragmentProMonitorSettingsBindingImpl extends FragmentProMonitorSettingsBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings is given null for them.
        includes = null;
        // Slots 2 to 10 are found by id. Slot 1, the siren row, is found by its binding tag
        // because an expression writes to it. Slot 0 is the root layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pro_monitoring_enabled_item, 2);
        sViewsWithIds.put(R.id.pro_monitoring_is_disabled_text_view, 3);
        sViewsWithIds.put(R.id.home_location, 4);
        sViewsWithIds.put(R.id.emergency_contacts, 5);
        sViewsWithIds.put(R.id.save_word, 6);
        sViewsWithIds.put(R.id.triggers, 7);
        sViewsWithIds.put(R.id.permits, 8);
        sViewsWithIds.put(R.id.practice_mode, 9);
        sViewsWithIds.put(R.id.add_ooma_to_contacts, 10);
    }
    // 0x1: vo changed, 0x2: full rebind requested
    private long dirtyFlags = -1L;
    private final ConstraintLayout constraintRoot;

    public FragmentProMonitorSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Eleven slots: the root, the tagged siren row and the nine id entries.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, sViewsWithIds));
    }
    private FragmentProMonitorSettingsBindingImpl(DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (TextView) bindings[10]
            , (PreferenceItem) bindings[1]
            , (PreferenceItem) bindings[5]
            , (PreferenceItem) bindings[4]
            , (PreferenceItem) bindings[8]
            , (PreferenceSwitchItem) bindings[9]
            , (PreferenceSwitchItem) bindings[2]
            , (TextView) bindings[3]
            , (PreferenceItem) bindings[6]
            , (PreferenceItem) bindings[7]
            );
        // Only the siren row and the root carry binding tags, so only those two tags are cleared.
        this.sirenItem.setTag(null);
        this.constraintRoot = (ConstraintLayout) bindings[0];
        this.constraintRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Without an included binding, only this binding's own flags decide the answer.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the full-rebind bit and schedules a pass; there is no child to invalidate
                // here.
                dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVo((SirenSettingsVO) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVo(SirenSettingsVO Vo, int fieldId) {
        // Only field id 0 marks the vo dirty; other property ids return false and trigger nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setVo(SirenSettingsVO vo) {
        // Moves change observation to the new vo, or drops it for null, before the field is
        // replaced.
        updateRegistration(0, vo);
        this.vo = vo;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under one lock means a change during binding queues
            // another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String voSelectedAlertGracePeriodLabel = null;
        SirenSettingsVO vo = this.vo;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null vo the label stays null, so the siren row gets a null summary.
                if (vo != null) {
                    // read vo.selectedAlertGracePeriodLabel
                    voSelectedAlertGracePeriodLabel = vo.getSelectedAlertGracePeriodLabel();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // This is the only view executeBindings writes; the other rows and switches keep what
            // the layout or their users set.
            BindingAdaptersKt.setPreferenceSummary(this.sirenItem, voSelectedAlertGracePeriodLabel);
        }
    }

}
