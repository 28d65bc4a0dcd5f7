/*
 * Binds a safe-word entry screen to a ProMonitoringSafewordVO. The vo's word fills the edit field,
 * while its loading and saving flags choose between the included progress overlay and the
 * ConstraintLayout content. The six-slot view array from mapBindings supplies both the base-class
 * views and the fields kept here. Setter calls, vo change notifications and invalidateAll set
 * dirtyFlags bits and request a rebind. executeBindings then snapshots and clears those bits,
 * reads the vo once, writes the text and visibilities, and flushes the nested progress binding
 * before returning.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringSafewordVO;
import com.dortevik.hm.utils.BindingAdaptersKt;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class FragmentProMonitorSafewordBindingImpl extends FragmentProMonitorSafewordBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six slots: root frame 0, content layout 1, edit field 2, include binding 3 (placed under
        // slot 0), and the views with ids at 4 and 5.
        includes = new ViewDataBinding.IncludedLayouts(6);
        includes.setIncludes(
            0, new String[] {"layout_standard_splash_progress"}, new int[] {3}, new int[] {R.layout.layout_standard_splash_progress});
        // Only the two views that no expression writes to are looked up by id. Slots 0 to 2 are
        // found through binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text, 4);
        sViewsWithIds.put(R.id.safeword_edit, 5);
    }
    // 0x1: vo changed, 0x2: full rebind requested
    private long dirtyFlags = -1L;
    private final FrameLayout frameRoot;
    private final LayoutStandardSplashProgressBinding progressBinding;
    private final ConstraintLayout constraintRoot;
    private final AppCompatEditText safewordEdit;

    public FragmentProMonitorSafewordBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, sViewsWithIds));
    }
    private FragmentProMonitorSafewordBindingImpl(DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        // The 1 matches the single observed vo at local field 0. The casts follow the base
        // constructor's parameter order.
        super(bindingComponent, root, 1
            , (TextInputLayout) bindings[5]
            , (TextView) bindings[4]
            );
        this.frameRoot = (FrameLayout) bindings[0];
        this.frameRoot.setTag(null);
        this.progressBinding = (LayoutStandardSplashProgressBinding) bindings[3];
        setContainedBinding(this.progressBinding);
        this.constraintRoot = (ConstraintLayout) bindings[1];
        this.constraintRoot.setTag(null);
        // The edit field has no id entry, so this field is the only handle on it. executeBindings
        // writes the vo word into it.
        this.safewordEdit = (AppCompatEditText) bindings[2];
        this.safewordEdit.setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit over the initial all-ones value, so the first pass fills the
        // text and every visibility.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The nested progress binding's pending work also keeps this binding pending.
        if (progressBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 2 replaces any vo bit. Both bits fall under the same 0x3 test, so no
                // update is skipped.
                dirtyFlags = 2L;
        }
        progressBinding.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the vo registered in setVo; any other id is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeVo((ProMonitoringSafewordVO) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVo(ProMonitoringSafewordVO Vo, int fieldId) {
        // Only field id 0 sets the vo bit and returns true to request a rebind. Other property ids
        // change nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setVo(ProMonitoringSafewordVO vo) {
        // Unhooks the listener from the old vo and attaches it to the new one before the field
        // changes.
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
            // Flags are read and zeroed under the lock. A concurrent setVo during binding then
            // leaves its own bits for a later pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean progressVisible = false;
        String voWord = null;
        boolean voSaving = false;
        boolean voLoading = false;
        boolean constraintRootVisible = false;
        ProMonitoringSafewordVO vo = this.vo;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null vo leaves the word null and both flags false: the edit field is cleared,
                // the overlay is hidden and the content is shown.
                if (vo != null) {
                    // read vo.word
                    voWord = vo.getWord();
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

            progressBinding.setRootVisible(progressVisible);
            progressBinding.setProgressVisible(voSaving);
            BindingAdaptersKt.setViewVisibility(this.constraintRoot, constraintRootVisible);
            // A null word empties the field. The adapter skips the write when the text is
            // unchanged, so rebinding the same word does not reset the field.
            TextViewBindingAdapter.setText(this.safewordEdit, voWord);
        }
        // Flushes the child now so the overlay settings apply in this same pass.
        ViewDataBinding.executeBindingsOn(progressBinding);
    }

}
