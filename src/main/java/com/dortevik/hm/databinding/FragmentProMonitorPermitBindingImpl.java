/*
 * Binds a permit-details screen to a ProMonitoringPermitsVO. The vo's loading and saving flags
 * decide whether the included progress overlay or the ConstraintLayout content is shown.
 * mapBindings finds the views once and returns them in a nine-slot array; they are handed to the
 * base class or kept as fields here. A setter call, a full invalidation or a vo change
 * notification sets bits in dirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits under the lock, recomputes the visibilities, pushes them into the views and
 * the nested progress binding, and then flushes that binding in the same pass.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringPermitsVO;
import com.dortevik.hm.utils.BindingAdaptersKt;

public class FragmentProMonitorPermitBindingImpl extends FragmentProMonitorPermitBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Nine binding slots. The splash-progress include sits inside slot 0, the root frame, and
        // its binding is stored in slot 2.
        includes = new ViewDataBinding.IncludedLayouts(9);
        includes.setIncludes(
            0, new String[] {"layout_standard_splash_progress"}, new int[] {2}, new int[] {R.layout.layout_standard_splash_progress});
        // Views with ids take slots 3 to 8. Slots 0 and 1, the root frame and the content layout,
        // are found by their binding tags instead, because expressions write to them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_warn, 3);
        sViewsWithIds.put(R.id.text, 4);
        sViewsWithIds.put(R.id.tv_permit_number, 5);
        sViewsWithIds.put(R.id.tv_permit_date, 6);
        sViewsWithIds.put(R.id.tv_link_info, 7);
        sViewsWithIds.put(R.id.tv_link_application, 8);
    }
    // 0x1: vo changed, 0x2: full rebind requested
    private long dirtyFlags = -1L;
    private final FrameLayout frameRoot;
    private final LayoutStandardSplashProgressBinding progressBinding;
    private final ConstraintLayout constraintRoot;

    public FragmentProMonitorPermitBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree once and returns an array whose indices match the slot
        // numbers set up in the static block.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, sViewsWithIds));
    }
    private FragmentProMonitorPermitBindingImpl(DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        // The 1 is the count of observed local fields, matching the single vo registered at index
        // 0. The cast views follow the base constructor's parameter order, not slot order.
        super(bindingComponent, root, 1
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (TextInputLayout) bindings[6]
            , (TextInputLayout) bindings[5]
            );
        this.frameRoot = (FrameLayout) bindings[0];
        // Clears the lookup tag mapBindings relied on; once the view is held in a field, the tag
        // is no longer needed.
        this.frameRoot.setTag(null);
        this.progressBinding = (LayoutStandardSplashProgressBinding) bindings[2];
        // Registers the include as a child binding, so it is tied to this binding's lifecycle.
        setContainedBinding(this.progressBinding);
        this.constraintRoot = (ConstraintLayout) bindings[1];
        this.constraintRoot.setTag(null);
        setRootTag(root);
        // Replaces the initial all-ones flags with the full-rebind bit, so the first
        // executeBindings writes every bound view.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included progress binding also counts, because executeBindings
        // flushes that binding too.
        if (progressBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any vo-changed bit. That loses nothing, because
                // executeBindings tests both bits with the same 0x3 mask.
                dirtyFlags = 2L;
        }
        // The child is invalidated as well, so its views are rewritten on the next pass even if
        // its inputs are unchanged.
        progressBinding.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the vo registered in setPermits, is observed. Any other id returns
        // false and requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeVo((ProMonitoringPermitsVO) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVo(ProMonitoringPermitsVO Vo, int fieldId) {
        // Only a notification carrying field id 0 marks the vo dirty. Notifications for other
        // property ids return false and leave the views as they are.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setPermits(ProMonitoringPermitsVO permits) {
        // Moves the change listener from the previous vo to this one before the field is replaced;
        // a null vo just removes the old listener.
        updateRegistration(0, permits);
        this.mPermits = permits;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies listeners on this binding about the new value, then schedules executeBindings
        // rather than binding immediately.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen inside one lock. A change that arrives during binding
            // therefore sets fresh bits for another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean progressVisible = false;
        boolean voSaving = false;
        boolean voLoading = false;
        boolean constraintRootVisible = false;
        ProMonitoringPermitsVO vo = mPermits;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null vo both flags stay false, so the progress overlay is hidden and the
                // content is shown.
                if (vo != null) {
                    // read vo.saving
                    voSaving = vo.isSaving();
                    // read vo.loading
                    voLoading = vo.isLoading();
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
                constraintRootVisible = !voLoading;
        }

        if ((dirtyFlags & 0x3L) != 0) {

                    // read vo.loading ? true : vo.saving
                    progressVisible = voLoading ? true : voSaving;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // These setters only record values on the child; they reach its views when it executes
            // below.
            progressBinding.setRootVisible(progressVisible);
            progressBinding.setProgressVisible(voSaving);
            BindingAdaptersKt.setViewVisibility(this.constraintRoot, constraintRootVisible);
        }
        // Runs the child's pending bindings now, so its views change in the same pass as this
        // layout.
        ViewDataBinding.executeBindingsOn(progressBinding);
    }

}
