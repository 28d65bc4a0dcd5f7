/*
 * Implements the splash progress binding for a frame layout root that contains an overlay view and
 * a progress bar, making the root follow rootVisible and the overlay follow progressVisible. Each
 * setter stores its value, sets its own dirty bit and requests a rebind. executeBindings takes and
 * clears the flags under the lock and applies only the visibility whose bit, or the
 * full-invalidation bit 0x4, is set. The progress bar is exposed as a field, but no expression
 * here changes it.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.utils.BindingAdaptersKt;

public class LayoutStandardSplashProgressBindingImpl extends LayoutStandardSplashProgressBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The progress bar has no expression, so it is found by id and placed at index 2 of the
        // three slots, after the root and the overlay.
        sViewsWithIds.put(R.id.system_settings_progress, 2);
    }
    // views
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    private final View progressOverlay;

    /**
     * All bits are set at first, so the first pass counts as fully dirty.
     */
    private long mDirtyFlags = -1L;

    public LayoutStandardSplashProgressBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LayoutStandardSplashProgressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (MaterialProgressBar) bindings[2]
            );
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressOverlay = (View) bindings[1];
        this.progressOverlay.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 falls inside both the 0x5 and 0x6 masks, so a full invalidation reapplies both
            // visibilities.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // The local field count is 0 and no observable is ever registered, so there is never a
        // field change to handle.
        return false;
    }

    @Override
    public void setRootVisible(@Nullable Boolean rootVisible) {
        this.rootVisible = rootVisible;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setProgressVisible(@Nullable Boolean progressVisible) {
        this.progressVisible = progressVisible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean progressVisible = this.progressVisible;
        java.lang.Boolean rootVisible = this.rootVisible;
        boolean progressVisibleBoolean = false;
        boolean rootVisibleBoolean = false;

        // Example: setProgressVisible(true) alone leaves the flags at 0x1; 0x1 & 0x5 is nonzero
        // but 0x1 & 0x6 is zero, so only the overlay is updated and the root layout is left as it
        // was.
        if ((dirtyFlags & 0x5L) != 0) {


            // safeUnbox turns a null Boolean into false.
            progressVisibleBoolean = ViewDataBinding.safeUnbox(progressVisible);
        }
        if ((dirtyFlags & 0x6L) != 0) {


            rootVisibleBoolean = ViewDataBinding.safeUnbox(rootVisible);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            BindingAdaptersKt.setViewVisibility(this.rootLayout, rootVisibleBoolean);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            BindingAdaptersKt.setViewVisibility(this.progressOverlay, progressVisibleBoolean);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): progressVisible
        flag 1 (0x2L): rootVisible
        flag 2 (0x4L): null
    flag mapping end*/
}
