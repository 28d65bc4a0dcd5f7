/*
 * Binds the siren preferences screen to a SirenSettingsVO. Three row summaries come from the vo's
 * selected labels, the switch from its exit delay beep flag, and the loading and saving flags
 * choose between the included progress overlay and the LinearLayout content. mapBindings returns
 * an eight-slot array whose views go to the base class and to fields here. Any setter,
 * notification or invalidation sets dirtyFlags bits and requests a rebind. executeBindings reads
 * every vo value in one pass, writes them, then flushes the nested progress binding.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenSettingsVO;
import com.dortevik.hm.utils.BindingAdaptersKt;

public class FragmentSirenPreferencesBindingImpl extends FragmentSirenPreferencesBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots. The include sits under the root frame (slot 0) and its binding is stored in
        // slot 6.
        includes = new ViewDataBinding.IncludedLayouts(8);
        includes.setIncludes(
            0, new String[] {"layout_standard_splash_progress"}, new int[] {6}, new int[] {R.layout.layout_standard_splash_progress});
        // Only the exit delay modes row is found by id. No expression writes to it, while slots 0
        // to 5 are tagged for binding.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.exit_delay_modes, 7);
    }
    // 0x1: vo changed, 0x2: full rebind requested
    private long dirtyFlags = -1L;
    private final FrameLayout frameRoot;
    private final LayoutStandardSplashProgressBinding progressBinding;
    private final LinearLayout linearRoot;

    public FragmentSirenPreferencesBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, sViewsWithIds));
    }
    private FragmentSirenPreferencesBindingImpl(DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        // Slot order: 2 secondary row, 3 switch, 4 primary row, 5 silent-sirens row, 7 exit delay
        // modes row. Arguments follow the base constructor's parameter order instead.
        super(bindingComponent, root, 1
            , (PreferenceItem) bindings[4]
            , (PreferenceItem) bindings[2]
            , (PreferenceSwitchItem) bindings[3]
            , (PreferenceItem) bindings[7]
            , (PreferenceItem) bindings[5]
            );
        // Clears the lookup tags on the bound rows. The exit delay modes row was found by id and
        // has no such tag.
        this.primaryItem.setTag(null);
        this.secondaryItem.setTag(null);
        this.enabledSwitch.setTag(null);
        this.frameRoot = (FrameLayout) bindings[0];
        this.frameRoot.setTag(null);
        this.progressBinding = (LayoutStandardSplashProgressBinding) bindings[6];
        setContainedBinding(this.progressBinding);
        this.linearRoot = (LinearLayout) bindings[1];
        this.linearRoot.setTag(null);
        this.silentSirensAfterItem.setTag(null);
        setRootTag(root);
        // The full-rebind bit replaces the all-ones start value, so the first pass fills every
        // summary, the switch and both visibilities.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested progress binding also keeps this binding pending.
        if (progressBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment drops any vo bit, but both bits are tested with the same mask, so
                // nothing is skipped.
                dirtyFlags = 2L;
        }
        progressBinding.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the vo, is observed; other ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeVo((SirenSettingsVO) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVo(SirenSettingsVO Vo, int fieldId) {
        // Only field id 0 marks the vo dirty and requests a rebind; other property ids are
        // ignored.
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
        // Moves the change listener to the new vo, or removes it for null, before the field is
        // replaced.
        updateRegistration(0, vo);
        this.vo = vo;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear share one lock, so a change during binding sets new bits for
            // another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean progressVisible = false;
        String voSelectedSilentSirensAfterLabel = null;
        boolean voLoading = false;
        String voSelectedExitDelayLabel = null;
        String voSelectedAlertGracePeriodLabel = null;
        boolean linearRootVisible = false;
        boolean voSaving = false;
        SirenSettingsVO vo = this.vo;
        boolean voExitDelayBeep = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null vo, all labels stay null and all flags false. The summaries are
                // cleared, the switch is unchecked, the overlay is hidden and the content is
                // shown.
                if (vo != null) {
                    // read vo.selectedSilentSirensAfterLabel
                    voSelectedSilentSirensAfterLabel = vo.getSelectedSilentSirensAfterLabel();
                    // read vo.saving
                    voSaving = vo.isSaving();
                    // read vo.loading
                    voLoading = vo.isLoading();
                    // read vo.exitDelayBeep
                    voExitDelayBeep = vo.isExitDelayBeep();
                    // read vo.selectedExitDelayLabel
                    voSelectedExitDelayLabel = vo.getSelectedExitDelayLabel();
                    // read vo.selectedAlertGracePeriodLabel
                    voSelectedAlertGracePeriodLabel = vo.getSelectedAlertGracePeriodLabel();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(voLoading) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read !vo.loading
                linearRootVisible = !voLoading;
        }
        if ((dirtyFlags & 0x3L) != 0) {
                // read vo.loading ? true : vo.saving
                progressVisible = voLoading ? true : voSaving;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The primary row shows the alert grace period label and the secondary row the exit
            // delay label.
            BindingAdaptersKt.setPreferenceSummary(this.primaryItem, voSelectedAlertGracePeriodLabel);
            BindingAdaptersKt.setPreferenceSummary(this.secondaryItem, voSelectedExitDelayLabel);
            // The switch reflects the vo's exit delay beep flag on every pass.
            this.enabledSwitch.setChecked(voExitDelayBeep);
            progressBinding.setRootVisible(progressVisible);
            // The progress-visible value follows saving alone, while the overlay root also shows
            // during loading.
            progressBinding.setProgressVisible(voSaving);
            BindingAdaptersKt.setViewVisibility(this.linearRoot, linearRootVisible);
            // The silent-sirens row takes its summary from the selected silent-sirens-after label.
            BindingAdaptersKt.setPreferenceSummary(this.silentSirensAfterItem, voSelectedSilentSirensAfterLabel);
        }
        // Flushes the child so the overlay values reach its views in this same pass.
        ViewDataBinding.executeBindingsOn(progressBinding);
    }

}
