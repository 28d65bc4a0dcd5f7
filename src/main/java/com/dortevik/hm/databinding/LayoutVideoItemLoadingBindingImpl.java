/*
 * Shows or hides a loading row's progress bar according to the model's loading-more observable.
 * invalidateAll and the observable callback set bits in dirtyFlags and request a rebind.
 * executeBindings then takes the bits, rereads and re-registers the observable, and sets the bar's
 * visibility. Bit 0x1 marks a field change and 0x4 a full rebind.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.ui.butterfleye.videolist.VideoListViewModel;
import com.dortevik.hm.ui.common.MaterialProgressBar;

public class LayoutVideoItemLoadingBindingImpl extends LayoutVideoItemLoadingBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1L;

    public LayoutVideoItemLoadingBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two slots: the root at 0 and the progress bar at 1, both found by tag.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private LayoutVideoItemLoadingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, used for the loading-more field.
        super(bindingComponent, root, 1
            , (MaterialProgressBar) bindings[1]
            );
        this.thumbnailProgressBar.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside the 0x7 mask, so a full rebind reads the field and sets the
                // visibility.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
            switch (localFieldId) {
                case 0 :
                    return onChangeViewModelLoading((androidx.databinding.ObservableField<java.lang.Boolean>) variable, fieldId);
            default:
                return false;
            }
    }
    private boolean onChangeViewModelLoading(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelLoading, int fieldId) {
        // Only fieldId 0, a whole-value set on the field, marks it dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock, so a change made during the pass
        // triggers another one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean viewModelLoadingGetBoolean = false;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelLoading = null;
        VideoListViewModel viewModel = this.viewModel;
        int viewModelLoadingViewVISIBLEViewGONE = 0;
        java.lang.Boolean viewModelLoadingGet = null;



        if ((dirtyFlags & 0x7L) != 0) {


            // read viewModel.loading
            viewModelLoading = viewModel != null ? viewModel.getLoadingMoreLiveData() : null;
            // Registering on slot 0 routes the field's later changes to onChangeViewModelLoading.
            // When there is no model, null is registered.
            updateRegistration(0, viewModelLoading);


            if (viewModelLoading != null) {
                // read viewModel.loading.get()
                viewModelLoadingGet = viewModelLoading.get();
            }

            // A null model, field or value counts as false, which leaves the bar GONE.
            viewModelLoadingGetBoolean = ViewDataBinding.safeUnbox(viewModelLoadingGet);
        if((dirtyFlags & 0x7L) != 0) {
            if(viewModelLoadingGetBoolean) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }


            // read (viewModel.loading.get()) ? (View.VISIBLE) : (View.GONE)
            viewModelLoadingViewVISIBLEViewGONE = ((viewModelLoadingGetBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: setting the field to true sets bit 0x1, which triggers a pass, and the bar
            // becomes VISIBLE.
            this.thumbnailProgressBar.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
        }
    }
}
