/*
 * Binds a preferences screen to PrefsViewModel. The model's error message becomes the main
 * preference's summary, and the loading-finished flag enables the main preference and hides the
 * progress bar. Three preference items forward their clicks to the model. setViewModel,
 * invalidateAll and the observable callbacks OR bits into dirtyFlags and request a rebind, and
 * executeBindings takes the bits and updates only the affected views. Bits 0x1 and 0x2 mark the
 * message and finished fields, 0x4 a new model and 0x8 a full rebind.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.generated.callback.OnClickListener;
import com.dortevik.hm.ui.butterfleye.prefs.PrefsViewModel;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.utils.BindingAdaptersKt;

public class FragmentButterfleyePreferencesBindingImpl extends FragmentButterfleyePreferencesBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no id-based lookups, so every bound view is located through its binding tag.
        sViewsWithIds = null;
    }
    // views
    private final ConstraintLayout rootLayout;
    /**
     * The third preference item is kept here rather than in the base class, and it is only given a
     * click listener.
     */
    private final PreferenceItem third;
    // variables
    private final android.view.View.OnClickListener clickListener3;
    private final android.view.View.OnClickListener clickListener1;
    private final android.view.View.OnClickListener clickListener2;
    private long dirtyFlags = -1L;

    public FragmentButterfleyePreferencesBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root at 0, the main and secondary preferences at 1 and 2, the third item
        // at 3 and the progress bar at 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentButterfleyePreferencesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots: 0 for the error message and 1 for the finished flag.
        super(bindingComponent, root, 2
            , (PreferenceItem) bindings[1]
            , (MaterialProgressBar) bindings[4]
            , (PreferenceItem) bindings[2]
            );
        this.mainPreference.setTag(null);
        this.progressBar.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.third = (PreferenceItem) bindings[3];
        this.third.setTag(null);
        this.secondaryPreference.setTag(null);
        setRootTag(root);
        // listeners
        clickListener3 = new OnClickListener(this, 3);
        clickListener1 = new OnClickListener(this, 1);
        clickListener2 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies inside every mask tested in executeBindings, so on its own it forces a
                // complete pass that includes the listeners.
                dirtyFlags = 0x8L;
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
    public void setViewModel(PrefsViewModel model) {
        this.viewModel = model;
        synchronized(this) {
            // A new model causes both fields to be reread and the registrations to move. The
            // listeners are left alone because clicks read the model when they happen.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
            switch (localFieldId) {
                case 0 :
                    return onChangeModelTitle((androidx.databinding.ObservableField<java.lang.String>) variable, fieldId);
                case 1 :
                    return onChangeModelLoaded((androidx.databinding.ObservableField<java.lang.Boolean>) variable, fieldId);
            default:
                return false;
            }
    }
    private boolean onChangeModelTitle(androidx.databinding.ObservableField<java.lang.String> ModelTitle, int fieldId) {
        // Only a whole-value change, fieldId 0, marks the message dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelLoaded(androidx.databinding.ObservableField<java.lang.Boolean> ModelLoaded, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the flags under the lock lets a change made during this pass
        // schedule another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String title = null;
        boolean modelLoadedGetBoolean = false;
        androidx.databinding.ObservableField<java.lang.Boolean> modelLoaded = null;
        java.lang.Boolean modelLoadedGet = null;
        int modelLoadedViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> modelTitle = null;
        PrefsViewModel model = this.viewModel;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is the message bit plus the model and full-rebind bits. For example, a
            // finished-flag change sets only 0x2 and skips this read.
            if ((dirtyFlags & 0xdL) != 0) {


                // read model.title
                modelTitle = model != null ? model.getErrorMessage() : null;
                updateRegistration(0, modelTitle);


                if (modelTitle != null) {
                    // read model.title.get()
                    title = modelTitle.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {


                // read model.loaded
                modelLoaded = model != null ? model.getLoadingFinished() : null;
                // Slot 1 routes finished-flag changes to onChangeModelLoaded.
                updateRegistration(1, modelLoaded);


                if (modelLoaded != null) {
                    // read model.loaded.get()
                    modelLoadedGet = modelLoaded.get();
                }

                // A null model, field or value becomes false, which disables the main preference
                // and shows the progress bar.
                modelLoadedGetBoolean = ViewDataBinding.safeUnbox(modelLoadedGet);
            if((dirtyFlags & 0xeL) != 0) {
                if(modelLoadedGetBoolean) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read (model.loaded.get()) ? (View.GONE) : (View.VISIBLE)
                modelLoadedViewGONEViewVISIBLE = ((modelLoadedGetBoolean) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0xeL) != 0) {

            // Example: when the flag becomes true, the main preference is enabled and the progress
            // bar goes GONE. While it is false, the bar is VISIBLE and the item is disabled.
            this.mainPreference.setEnabled(modelLoadedGetBoolean);
            this.progressBar.setVisibility(modelLoadedViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // The listeners are attached only on a full rebind.
            this.mainPreference.setOnClickListener(this.clickListener1);
            this.third.setOnClickListener(this.clickListener3);
            this.secondaryPreference.setOnClickListener(this.clickListener2);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The summary adapter receives null when the model or its message field is missing.
            BindingAdaptersKt.setPreferenceSummary(this.mainPreference, title);
        }
    }

    @Override
    public final void onViewClick(int value, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // model != null
        boolean modelJavaLangObjectNull = false;
        // model
        PrefsViewModel model = this.viewModel;



        // value is the listener id set in the constructor. A missing model makes each click do
        // nothing.
        switch(value) {
            case 1: {
                    modelJavaLangObjectNull = (model) != (null);
                    if (modelJavaLangObjectNull) {




                        model.onMainPreferenceClick();
                    }
                    break;
            }
            case 2: {
                    modelJavaLangObjectNull = (model) != (null);
                    if (modelJavaLangObjectNull) {




                        model.onSecondaryPreferenceClick();
                    }
                    break;
            }
            case 3: {
                    modelJavaLangObjectNull = (model) != (null);
                    if (modelJavaLangObjectNull) {




                        model.onThirdPreferenceClick();
                    }
                    break;
            }
        }
    }
}
