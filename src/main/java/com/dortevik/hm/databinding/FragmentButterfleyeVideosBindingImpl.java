/*
 * Binds a video list screen to VideoListViewModel. One observable drives the refresh spinner, two
 * others show or hide the list and the empty label, and the model's refresh listener is given to
 * the refresh container. Field changes, setViewModel and invalidateAll OR bits into dirtyFlags and
 * request a rebind, and executeBindings takes the bits and updates only the affected views. Bits
 * 0x1, 0x2 and 0x4 mark the refreshing, list and empty fields, 0x8 a new model and 0x10 a full
 * rebind.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.hm.ui.butterfleye.videolist.VideoListViewModel;

public class FragmentButterfleyeVideosBindingImpl extends FragmentButterfleyeVideosBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // All four bound views are found by binding tag.
        sViewsWithIds = null;
    }
    // views
    private final FrameLayout rootLayout;
    private long dirtyFlags = -1L;

    public FragmentButterfleyeVideosBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root at 0, the refresh layout at 1, the recycler at 2 and the empty
        // label at 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentButterfleyeVideosBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots, matching the registration ids 0 to 2.
        super(bindingComponent, root, 3
            , (TextView) bindings[3]
            , (SwipeRefreshLayout) bindings[1]
            , (RecyclerView) bindings[2]
            );
        this.emptyLabel.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.refreshLayout.setTag(null);
        this.videoList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask in executeBindings, so on its own it forces all reads
                // and view updates.
                dirtyFlags = 0x10L;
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
    public void setViewModel(VideoListViewModel model) {
        this.viewModel = model;
        synchronized(this) {
            // Bit 0x8 makes every field, and the refresh listener, be read again from the new
            // model.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
            // Slots follow updateRegistration: 0 for refreshing, 1 for list visibility, 2 for the
            // empty label.
            switch (localFieldId) {
                case 0 :
                    return onChangeModelRefreshing((androidx.databinding.ObservableField<java.lang.Boolean>) variable, fieldId);
                case 1 :
                    return onChangeModelListVisible((androidx.databinding.ObservableField<java.lang.Boolean>) variable, fieldId);
                case 2 :
                    return onChangeModelEmpty((androidx.databinding.ObservableField<java.lang.Boolean>) variable, fieldId);
            default:
                return false;
            }
    }
    private boolean onChangeModelRefreshing(androidx.databinding.ObservableField<java.lang.Boolean> ModelRefreshing, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelListVisible(androidx.databinding.ObservableField<java.lang.Boolean> ModelListVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelEmpty(androidx.databinding.ObservableField<java.lang.Boolean> ModelEmpty, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock, so changes made during the pass are kept
        // for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean modelRefreshingGetBoolean = false;
        androidx.databinding.ObservableField<java.lang.Boolean> modelRefreshing = null;
        androidx.databinding.ObservableField<java.lang.Boolean> modelListVisible = null;
        SwipeRefreshLayout.OnRefreshListener modelRefreshListener = null;
        androidx.databinding.ObservableField<java.lang.Boolean> modelEmpty = null;
        boolean modelEmptyGetBoolean = false;
        boolean modelListVisibleGetBoolean = false;
        int modelListVisibleViewVISIBLEViewGONE = 0;
        int modelEmptyViewVISIBLEViewGONE = 0;
        java.lang.Boolean modelEmptyGet = null;
        java.lang.Boolean modelListVisibleGet = null;
        VideoListViewModel model = this.viewModel;
        java.lang.Boolean modelRefreshingGet = null;



        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is the refreshing bit plus the model and full-rebind bits.
            if ((dirtyFlags & 0x19L) != 0) {
                // read model.refreshing
                modelRefreshing = model != null ? model.getRefreshingLiveData() : null;
                updateRegistration(0, modelRefreshing);


                if (modelRefreshing != null) {
                    // read model.refreshing.get()
                    modelRefreshingGet = modelRefreshing.get();
                }

                // A null model, field or value gives false, so the spinner is stopped.
                modelRefreshingGetBoolean = ViewDataBinding.safeUnbox(modelRefreshingGet);
            }
            // The refresh listener is not observable. Mask 0x18 rereads it only when a model is
            // set or everything is invalidated, never on a field change.
            if ((dirtyFlags & 0x18L) != 0) {

                if (model != null) {
                    // read model.refreshListener
                    modelRefreshListener = model.getRefreshListener();
                }
            }

            // Example: only the list field changes, so dirtyFlags is 0x2. Since 0x2 & 0x1a is
            // nonzero, only this block and the recycler visibility update run.
            if ((dirtyFlags & 0x1aL) != 0) {
                // read model.listVisible
                modelListVisible = model != null ? model.getLoadingMoreVisible() : null;
                // The list's visibility comes from the model's loading-more observable, and slot 1
                // routes its changes to onChangeModelListVisible.
                updateRegistration(1, modelListVisible);


                if (modelListVisible != null) {
                    // read model.listVisible.get()
                    modelListVisibleGet = modelListVisible.get();
                }

                // False, including a missing value, hides the recycler view with GONE.
                modelListVisibleGetBoolean = ViewDataBinding.safeUnbox(modelListVisibleGet);
            if((dirtyFlags & 0x1aL) != 0) {
                if(modelListVisibleGetBoolean) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read (model.listVisible.get()) ? (View.VISIBLE) : (View.GONE)
                modelListVisibleViewVISIBLEViewGONE = ((modelListVisibleGetBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x1cL) != 0) {


                // read model.empty
                modelEmpty = model != null ? model.getEmptyVisible() : null;
                // Slot 2 routes changes to onChangeModelEmpty.
                updateRegistration(2, modelEmpty);


                if (modelEmpty != null) {
                    // read model.empty.get()
                    modelEmptyGet = modelEmpty.get();
                }

                // True shows the empty label, and a missing value hides it.
                modelEmptyGetBoolean = ViewDataBinding.safeUnbox(modelEmptyGet);
            if((dirtyFlags & 0x1cL) != 0) {
                if(modelEmptyGetBoolean) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read (model.empty.get()) ? (View.VISIBLE) : (View.GONE)
                modelEmptyViewVISIBLEViewGONE = ((modelEmptyGetBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x1cL) != 0) {

            this.emptyLabel.setVisibility(modelEmptyViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // Driving the spinner from the field lets the model start or stop the animation.
            this.refreshLayout.setRefreshing(modelRefreshingGetBoolean);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            // Receives null when the model is null, which clears any listener set earlier.
            this.refreshLayout.setOnRefreshListener(modelRefreshListener);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            this.videoList.setVisibility(modelListVisibleViewVISIBLEViewGONE);
        }
    }
}
