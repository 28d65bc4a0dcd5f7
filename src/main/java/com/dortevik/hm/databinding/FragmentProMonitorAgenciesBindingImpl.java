/*
 * Toggles a layout between a loading view and its content based on the bound
 * ProMonitoringAgenciesVO. setAgencies registers the object for change callbacks, stores it and
 * marks bit 0x1 dirty; a change reported for field 0 does the same through onChangeVo. A rebind
 * then runs executeBindings, which reads isLoading once and shows the included splash progress
 * while loading and mboundView1 otherwise. It then passes the rebind on to the included binding.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringAgenciesVO;
import com.dortevik.hm.utils.BindingAdaptersKt;

public class FragmentProMonitorAgenciesBindingImpl extends FragmentProMonitorAgenciesBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five binding slots: slot 0 is the root, whose include of layout_standard_splash_progress
        // goes to slot 2. text and rv_agencies occupy slots 3 and 4, matching the casts in the
        // constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[] {"layout_standard_splash_progress"}, new int[] {2}, new int[] {com.dortevik.hm.R.layout.layout_standard_splash_progress});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.dortevik.hm.R.id.text, 3);
        sViewsWithIds.put(com.dortevik.hm.R.id.rv_agencies, 4);
    }
    @NonNull
    private final FrameLayout frameLayout;
    @NonNull
    private final ConstraintLayout mboundView1;
    @NonNull
    private final LayoutStandardSplashProgressBinding mboundView10;

    public FragmentProMonitorAgenciesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentProMonitorAgenciesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (RecyclerView) bindings[4]
            , (TextView) bindings[3]
            );
        this.frameLayout = (FrameLayout) bindings[0];
        // Tags are cleared on the bound views once they have been mapped.
        this.frameLayout.setTag(null);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (LayoutStandardSplashProgressBinding) bindings[2];
        setContainedBinding(this.mboundView10);
        setRootTag(root);
        // Marks everything dirty so the first rebind applies the visibility rules even if
        // setAgencies is never called.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending work is either this binding's own flags or the included binding's, checked in
        // that order.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView10.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets rather than ORs the flag, dropping a pending 0x1. Both bits lead to the
                // same path in executeBindings, so no update is skipped.
                mDirtyFlags = 0x2L;
        }
        mboundView10.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVo((ProMonitoringAgenciesVO) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVo(ProMonitoringAgenciesVO Vo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setAgencies(@Nullable ProMonitoringAgenciesVO Agencies) {
        updateRegistration(0, Agencies);
        this.mAgencies = Agencies;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the lock, so a change that arrives during the rest of
        // this method sets new flags for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProMonitoringAgenciesVO vo = mAgencies;

        // Either bit is enough; for example, flags 0x1 & 0x3 give 0x1, so visibility is
        // recomputed. A null vo counts as not loading, which shows the content and hides the
        // progress.
        if ((dirtyFlags & 0x3L) != 0) {
            boolean Vo_loading2Boolean = false;
            if (vo != null) {
                Vo_loading2Boolean = vo.isLoading();
            }
            final boolean Vo_loading2Boolean_not = !Vo_loading2Boolean;

            mboundView10.setRootVisible(Vo_loading2Boolean);
            BindingAdaptersKt.setViewVisibility(this.mboundView1, Vo_loading2Boolean_not);
        }
        // Runs the included binding's own pending work after its visibility has been set.
        executeBindingsOn(mboundView10);
    }
    // bit 0x1: agencies changed, bit 0x2: full invalidation
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
