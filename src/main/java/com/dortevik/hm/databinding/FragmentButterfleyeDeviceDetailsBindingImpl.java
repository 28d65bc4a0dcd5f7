/*
 * Concrete details-screen binding that connects the view model to the views. The constructor takes
 * the views from mapBindings and creates five click callbacks, each with its own id, which
 * onViewClick routes to the view model's handlers for preview, alerts, location, camera settings
 * and notifications. Two observed boolean fields, the loading and playing states, are registered
 * under local ids 0 and 1. A change to either field, a new view model or a full invalidation sets
 * bits in mDirtyFlags, and executeBindings later turns those bits into listener setup and
 * visibility changes on the loading bar and preview image.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dortevik.hm.BR;
import com.dortevik.hm.R;
import com.dortevik.hm.ui.butterfleye.playback.PlaybackViewModel;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.ui.common.PreferenceItem;

public class FragmentButterfleyeDeviceDetailsBindingImpl extends FragmentButterfleyeDeviceDetailsBinding implements com.dortevik.hm.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only this view is found by id, at index 7; indices 0 to 6 hold the root scroll view and
        // the six tagged views.
        sViewsWithIds.put(R.id.alert_settings_item, 7);
    }
    private final ScrollView mboundView0;
    private final View.OnClickListener mCallback11;
    private final View.OnClickListener mCallback8;
    private final View.OnClickListener mCallback12;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback9;
    // dirty flag
    private long mDirtyFlags = -1L;

    public FragmentButterfleyeDeviceDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Eight slots: the root at 0, six tagged views at 1 to 6 and the id-mapped view at 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentButterfleyeDeviceDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (PreferenceItem) bindings[5]
            , (PreferenceItem) bindings[6]
            , (PreferenceItem) bindings[4]
            , (PreferenceItem) bindings[3]
            , (PlayerView) bindings[7]
            , (MaterialProgressBar) bindings[1]
            , (ImageView) bindings[2]
            );
        this.cameraSettingsItem.setTag(null);
        this.notificationsItem.setTag(null);
        this.locationItem.setTag(null);
        this.alertsItem.setTag(null);
        // The base class has no field for the root scroll view, so this subclass keeps its own
        // reference.
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.loadingBar.setTag(null);
        this.previewImage.setTag(null);
        setRootTag(root);
        // listeners
        mCallback11 = new com.dortevik.hm.generated.callback.OnClickListener(this, 4);
        mCallback8 = new com.dortevik.hm.generated.callback.OnClickListener(this, 1);
        mCallback12 = new com.dortevik.hm.generated.callback.OnClickListener(this, 5);
        mCallback10 = new com.dortevik.hm.generated.callback.OnClickListener(this, 3);
        mCallback9 = new com.dortevik.hm.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }
    // Invalidate function to request re-bind if necessary
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 lies inside both the 0xd and 0xe masks, so a full invalidation re-reads both
            // states and also attaches the click listeners.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onViewClick(int callbackId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.dortevik.hm.ui.butterfleye.details.DetailsViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // Each case calls one view model handler and does nothing while the view model is null; an
        // unknown id is ignored.
        switch(callbackId) {
            case 4: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onCameraSettingsClick();
                }
                break;
            }
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onPreviewClick();
                }
                break;
            }
            case 5: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onNotificationsClick();
                }
                break;
            }
            case 3: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onLocationClick();
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onAlertsClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the loading field and id 1 the playing field, matching the
        // updateRegistration calls in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelPlaying((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoading(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelLoading, int fieldId) {
        // Only BR._all marks the loading bit; other property ids report no change.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelPlaying(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelPlaying, int fieldId) {
        // Same rule as for loading, but it sets bit 0x2 for the playing field.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(com.dortevik.hm.ui.butterfleye.details.DetailsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Notifies observers of this binding's property, then schedules a rebind so the new
        // model's states are read.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the bits and resets them under the lock; bits set after this point
        // trigger another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0x0L;
        }
        // localize variables for thread safety
        // viewModel
        PlaybackViewModel viewModel = mViewModel;
        // androidx.databinding.ViewDataBinding.safeUnbox(viewModel.playing.get()) ? android.view.View.VISIBLE : android.view.View.GONE
        int androidxDatabindingViewDataBindingSafeUnboxViewModelPlayingGetViewVISIBLEViewGONE = 0;
        // androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.get()) ? android.view.View.VISIBLE : android.view.View.GONE
        int androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetViewVISIBLEViewGONE1 = 0;

        // 0xf covers every input bit; the inner masks narrow it to the inputs that each expression
        // depends on.
        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd = 0x1 | 0x4 | 0x8, so the loading value is recomputed when the loading field,
            // the view model or everything is dirty, but not for a playing change alone.
            if ((dirtyFlags & 0xdL) != 0) {
                // viewModel.loading
                androidx.databinding.ObservableField<java.lang.Boolean> viewModelLoading = null;
                // viewModel.loading.get()
                java.lang.Boolean viewModelLoadingGet1 = null;

                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoadingState();
                }
                // Observes the loading field under local id 0, or drops the observer when the
                // field is null.
                updateRegistration(0, viewModelLoading);

                // safeUnbox turns a null model, field or value into false, which makes the loading
                // bar GONE; true makes it VISIBLE.
                if (viewModelLoading != null) {
                    // read viewModel.loading.get()
                    viewModelLoadingGet1 = viewModelLoading.get();
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.get())
                boolean androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGet = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingGet1);

                if((dirtyFlags & 0xdL) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGet) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.get()) ? android.view.View.VISIBLE : android.view.View.GONE
                androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetViewVISIBLEViewGONE1 = ((androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            // 0xe = 0x2 | 0x4 | 0x8, so the playing value is recomputed on a playing change, a new
            // view model or a full invalidation.
            if ((dirtyFlags & 0xeL) != 0) {
                // viewModel.playing
                androidx.databinding.ObservableField<java.lang.Boolean> viewModelPlaying = null;
                // viewModel.playing.get()
                java.lang.Boolean viewModelPlayingGet1 = null;

                if (viewModel != null) {
                    // read viewModel.playing
                    viewModelPlaying = viewModel.getPlayingState();
                }
                // Observes the playing field under local id 1, so its changes arrive at
                // onChangeViewModelPlaying.
                updateRegistration(1, viewModelPlaying);

                // Example: playing true makes the preview image VISIBLE; false, or no view model,
                // makes it GONE.
                if (viewModelPlaying != null) {
                    // read viewModel.playing.get()
                    viewModelPlayingGet1 = viewModelPlaying.get();
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.playing.get())
                boolean androidxDatabindingViewDataBindingSafeUnboxViewModelPlaying = androidx.databinding.ViewDataBinding.safeUnbox(viewModelPlayingGet1);

                if((dirtyFlags & 0xeL) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelPlaying) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.playing.get()) ? android.view.View.VISIBLE : android.view.View.GONE
                androidxDatabindingViewDataBindingSafeUnboxViewModelPlayingGetViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelPlaying) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Click listeners are attached only on a full invalidation, which normally happens once
        // after construction.
        if ((dirtyFlags & 0x8L) != 0) {
            this.cameraSettingsItem.setOnClickListener(mCallback11);
            this.notificationsItem.setOnClickListener(mCallback12);
            this.locationItem.setOnClickListener(mCallback10);
            this.alertsItem.setOnClickListener(mCallback9);
            this.previewImage.setOnClickListener(mCallback8);
        }
        // Visibility is applied only for the states recomputed above, so a state that did not
        // change keeps its current visibility.
        if ((dirtyFlags & 0xdL) != 0) {
            this.loadingBar.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetViewVISIBLEViewGONE1);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.previewImage.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelPlayingGetViewVISIBLEViewGONE);
        }
    }
}
