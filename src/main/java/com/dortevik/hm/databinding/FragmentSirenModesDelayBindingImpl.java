/*
 * Binds the siren modes delay screen to a SirenModesVO, using only the vo's loading flag. While
 * loading, the included progress overlay is shown and the LinearLayout content is hidden;
 * otherwise the reverse. The list itself is not bound here. mapBindings fills a four-slot array,
 * and dirtyFlags gathers setter, notification and invalidation bits. executeBindings clears those
 * bits, sets both visibilities and flushes the nested progress binding.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenModesVO;
import com.dortevik.hm.utils.BindingAdaptersKt;

public class FragmentSirenModesDelayBindingImpl extends FragmentSirenModesDelayBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots. The include hangs under the root frame (slot 0) and its binding goes to slot
        // 2.
        includes = new ViewDataBinding.IncludedLayouts(4);
        includes.setIncludes(
            0, new String[] {"layout_standard_splash_progress"}, new int[] {2}, new int[] {R.layout.layout_standard_splash_progress});
        sViewsWithIds = new SparseIntArray();
        // The list is the only view found by id; slots 0 and 1 are tagged because expressions
        // write to them.
        sViewsWithIds.put(R.id.rv_siren_modes, 3);
    }
    // 0x1: vo changed, 0x2: full rebind requested
    private long dirtyFlags = -1L;
    private final FrameLayout frameRoot;
    private final LayoutStandardSplashProgressBinding progressBinding;
    private final LinearLayout linearRoot;

    public FragmentSirenModesDelayBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, sViewsWithIds));
    }
    private FragmentSirenModesDelayBindingImpl(DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        // 1 is the observed-field count for the vo; the RecyclerView is the single base-class
        // view.
        super(bindingComponent, root, 1
            , (RecyclerView) bindings[3]
            );
        this.frameRoot = (FrameLayout) bindings[0];
        this.frameRoot.setTag(null);
        this.progressBinding = (LayoutStandardSplashProgressBinding) bindings[2];
        setContainedBinding(this.progressBinding);
        this.linearRoot = (LinearLayout) bindings[1];
        this.linearRoot.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones start value with the full-rebind bit, so the first pass sets
        // both visibilities.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The included progress binding's pending work also keeps this binding pending.
        if (progressBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 2L;
        }
        // The child is invalidated too, so both layers rebind together.
        progressBinding.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0, the vo, is the only observed field; other ids return false.
                return onChangeVo((SirenModesVO) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVo(SirenModesVO Vo, int fieldId) {
        // Only field id 0 sets the vo bit; other property ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setVo(SirenModesVO vo) {
        // Switches change observation to the new vo before storing it.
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
            // The flags are read and cleared atomically, so a change made mid-pass is bound on the
            // next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean voLoading = false;
        boolean linearRootVisible = false;
        SirenModesVO vo = this.vo;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null vo counts as not loading: the overlay is hidden and the content is shown.
                if (vo != null) {
                    // read vo.loading
                    voLoading = vo.isLoading();
                }


                // read !vo.loading
                linearRootVisible = !voLoading;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Unlike the other screens, the overlay's root visibility is the loading flag itself,
            // and no progress-visible value is set. Example: loading true gives overlay shown and
            // content hidden.
            progressBinding.setRootVisible(voLoading);
            BindingAdaptersKt.setViewVisibility(this.linearRoot, linearRootVisible);
        }
        // Runs the child's pending bindings now so the overlay updates in this pass.
        ViewDataBinding.executeBindingsOn(progressBinding);
    }

}
