/*
 * Binds one siren-mode list item: a linear layout root holding an icon and a switch, where the
 * switch shows the name and checked state of a SirenModeItemVO. The constructor maps the views out
 * of the inflated root, clears their tags and calls invalidateAll, which marks everything dirty
 * and asks for a rebind. setVo, and change callbacks from the registered object, set bit 0x1 of
 * mDirtyFlags. executeBindings takes and clears the flags under the lock, then writes name and
 * checked state to the switch when either bit is set.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenModeItemVO;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class LayoutSirenModeItemBindingImpl extends LayoutSirenModeItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The icon has no binding expression, so it is found by its id and stored at index 2 of
        // the three-slot array given to mapBindings.
        sViewsWithIds.put(R.id.icon, 2);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings, even before invalidateAll replaces the value with 0x2.
     */
    private long mDirtyFlags = -1L;

    public LayoutSirenModeItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LayoutSirenModeItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (ImageView) bindings[2]
            , (SwitchCompat) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.enabledSwitch.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-invalidation bit; it lies inside the 0x3 mask in executeBindings, so
            // a full invalidation rereads the vo and rebinds the switch.
            mDirtyFlags = 0x2L;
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
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the object registered by updateRegistration(0, Vo) in setVo.
                return onChangeVo((SirenModeItemVO) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeVo(SirenModeItemVO Vo, int fieldId) {
        // field id 0 stands for a change of the whole object
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setVo(@Nullable com.dortevik.hm.ui.siren.prefs.entity.vo.SirenModeItemVO Vo) {
        // Registers this binding as a listener on the new object under local field 0, so later
        // changes to it come back through onFieldChange.
        updateRegistration(0, Vo);
        this.vo = Vo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String voName2 = null;
        com.dortevik.hm.ui.siren.prefs.entity.vo.SirenModeItemVO vo = this.vo;
        boolean voChecked2 = false;

        // Example: after setVo alone the flags are 0x1, and 0x1 & 0x3 is nonzero, so the values
        // are read; a null vo leaves the name null and checked false, which gives the switch no
        // text and an unchecked state.
        if ((dirtyFlags & 0x3L) != 0) {



                if (vo != null) {
                    // read vo.name2
                    voName2 = vo.getName();
                    // read vo.checked2
                    voChecked2 = vo.isChecked();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The name is shown as the switch's own text, not on a separate label.
            TextViewBindingAdapter.setText(this.enabledSwitch, voName2);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.enabledSwitch, voChecked2);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): vo
        flag 1 (0x2L): null
    flag mapping end*/
}
