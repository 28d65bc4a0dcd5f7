package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.PreferenceItem;

/**
 * Binds the "more" screen. The layout has no variables: the rows are only looked up by id, item
 * one to sixteen in layout order and the version text as the title.
 */
public class FragmentMoreBindingImpl extends FragmentMoreBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.more_pro_monitoring, 1);
        sViewsWithIds.put(R.id.more_notif_recipients, 2);
        sViewsWithIds.put(R.id.more_notif_sensor_notifications, 3);
        sViewsWithIds.put(R.id.more_notif_system_notifications, 4);
        sViewsWithIds.put(R.id.more_notif_system_pref, 5);
        sViewsWithIds.put(R.id.more_notif_pause, 6);
        sViewsWithIds.put(R.id.more_pin_codes, 7);
        sViewsWithIds.put(R.id.more_nest_pref, 8);
        sViewsWithIds.put(R.id.more_account, 9);
        sViewsWithIds.put(R.id.more_shop, 10);
        sViewsWithIds.put(R.id.more_help, 11);
        sViewsWithIds.put(R.id.more_privacy_terms, 12);
        sViewsWithIds.put(R.id.more_legal, 13);
        sViewsWithIds.put(R.id.more_push_verify, 14);
        sViewsWithIds.put(R.id.more_push_debug_console, 15);
        sViewsWithIds.put(R.id.more_logout, 16);
        sViewsWithIds.put(R.id.more_version, 17);
    }

    private long mDirtyFlags = -1L;

    public FragmentMoreBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentMoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (PreferenceItem) bindings[8]
            , (PreferenceItem) bindings[11]
            , (PreferenceItem) bindings[15]
            , (PreferenceItem) bindings[5]
            , (PreferenceItem) bindings[4]
            , (PreferenceItem) bindings[14]
            , (PreferenceItem) bindings[9]
            , (PreferenceItem) bindings[1]
            , (PreferenceItem) bindings[7]
            , (PreferenceItem) bindings[6]
            , (PreferenceItem) bindings[16]
            , (PreferenceItem) bindings[10]
            , (PreferenceItem) bindings[13]
            , (PreferenceItem) bindings[3]
            , (PreferenceItem) bindings[12]
            , (PreferenceItem) bindings[2]
            , (TextView) bindings[17]
            );
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Nothing is bound by expression; the fragment sets the rows up itself.
    }
}
