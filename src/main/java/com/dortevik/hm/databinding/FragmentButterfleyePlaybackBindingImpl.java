/*
 * Binds a playback screen layout to its view model. A progress bar and a thumbnail change
 * visibility with two observable booleans, a status text follows an observable string, and a
 * thumbnail tap is passed to the model. setViewModel, invalidateAll and the observable callbacks
 * in onFieldChange set bits in dirtyFlags, and requestRebind then schedules executeBindings. That
 * method takes and clears the bits and updates only the views whose bits are set. Bits 0x1, 0x2
 * and 0x4 mark the loading, title and active fields, 0x8 a new model and 0x10 a full rebind, and
 * every view update tests a mask that includes 0x8 and 0x10.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dortevik.hm.R;
import com.dortevik.hm.generated.callback.OnClickListener;
import com.dortevik.hm.ui.butterfleye.playback.PlaybackLogViewModel;
import com.dortevik.hm.ui.butterfleye.playback.PlaybackViewModel;
import com.dortevik.hm.ui.common.MaterialProgressBar;

public class FragmentButterfleyePlaybackBindingImpl extends FragmentButterfleyePlaybackBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the player view's id to slot 4 of the bindings array, so mapBindings finds that view by
     * id while the other slots are filled from binding tags.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.player_view, 4);
    }
    // views
    private final LinearLayout rootLayout;
    // variables
    private final android.view.View.OnClickListener clickListener;
    /**
     * Starts with all bits set, so the state counts as pending until the constructor's
     * invalidateAll replaces it with the full-rebind bit.
     */
    private long dirtyFlags = -1L;

    public FragmentButterfleyePlaybackBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root at 0, the status text, progress bar and thumbnail at 1 to 3, and
        // the player view at 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentButterfleyePlaybackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots, matching the registration ids 0 to 2 used in
        // executeBindings and onFieldChange.
        super(bindingComponent, root, 3
            , (PlayerView) bindings[4]
            , (MaterialProgressBar) bindings[2]
            , (ImageView) bindings[3]
            , (TextView) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tags that mapBindings read to place each view in its slot.
        this.rootLayout.setTag(null);
        this.progressBar.setTag(null);
        this.thumbnailImage.setTag(null);
        this.statusText.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new OnClickListener(this, 1);
        // Marks everything dirty, so the first executeBindings pass attaches the click listener
        // and reads all three fields.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x10 falls inside every mask executeBindings
                // tests.
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including field changes that have not yet been applied.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(PlaybackLogViewModel model) {
        this.mViewModel = model;
        synchronized(this) {
            // Bit 0x8 makes executeBindings reread all three fields from the new model and move
            // the registrations to its observables. The listener bit stays clear because
            // onViewClick reads the model only at click time.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
            // localFieldId is the slot passed to updateRegistration: 0 for loading, 1 for title, 2
            // for active.
            switch (localFieldId) {
                case 0 :
                    return onChangeModelIsLoading((androidx.databinding.ObservableField<java.lang.Boolean>) variable, fieldId);
                case 1 :
                    return onChangeModelTitle((androidx.databinding.ObservableField<java.lang.String>) variable, fieldId);
                case 2 :
                    return onChangeModelIsActive((androidx.databinding.ObservableField<java.lang.Boolean>) variable, fieldId);
            default:
                return false;
            }
    }
    private boolean onChangeModelIsLoading(androidx.databinding.ObservableField<java.lang.Boolean> ModelIsLoading, int fieldId) {
        // fieldId 0 is what an ObservableField reports when its whole value is set. Other ids
        // return false, so no rebind is requested.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelTitle(androidx.databinding.ObservableField<java.lang.String> ModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelIsActive(androidx.databinding.ObservableField<java.lang.Boolean> ModelIsActive, int fieldId) {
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
        // The bits are copied and then cleared under the lock. A field that changes while bindings
        // run sets a fresh bit and triggers another pass, so the change is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String title = null;
        int modelIsLoadingViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableField<java.lang.Boolean> modelIsActive = null;
        java.lang.Boolean modelIsActiveGet = null;
        PlaybackLogViewModel model = this.mViewModel;
        androidx.databinding.ObservableField<java.lang.Boolean> modelIsLoading = null;
        java.lang.Boolean modelIsLoadingGet = null;
        int modelIsActiveViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableField<java.lang.String> modelTitle = null;
        boolean modelIsLoadingGet_1 = false;
        boolean modelIsActiveGet_1 = false;



        // 0x1f covers every bit the other methods can set, so a pass with nothing pending skips
        // all reads.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Example: a loading change alone sets 0x1, and 0x1 & 0x19 is nonzero. Only this block
            // and the progress bar update run, and the title and active blocks are skipped.
            if ((dirtyFlags & 0x19L) != 0) {
                // read model.loading
                modelIsLoading = model != null ? model.getLoading() : null;
                // Registering under slot 0 routes later set calls on this field to
                // onChangeModelIsLoading. With a null model, null is registered for the slot.
                updateRegistration(0, modelIsLoading);


                if (modelIsLoading != null) {
                    // read model.loading.get()
                    modelIsLoadingGet = modelIsLoading.get();
                }

                // safeUnbox turns a null model, null field or null value into false, so the
                // progress bar is hidden in each of those cases.
                modelIsLoadingGet_1 = ViewDataBinding.safeUnbox(modelIsLoadingGet);
            if((dirtyFlags & 0x19L) != 0) {
                if(modelIsLoadingGet_1) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read (model.loading.get()) ? (View.VISIBLE) : (View.GONE)
                modelIsLoadingViewVISIBLEViewGONE = ((modelIsLoadingGet_1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x1aL) != 0) {


                // read model.title
                modelTitle = model != null ? model.getTitle() : null;
                // Slot 1 routes title changes to onChangeModelTitle.
                updateRegistration(1, modelTitle);


                // title stays null when the model or the field is missing, and the status text is
                // then given null.
                if (modelTitle != null) {
                    // read model.title.get()
                    title = modelTitle.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {


                // read model.active
                modelIsActive = model != null ? model.getActive() : null;
                // Slot 2 routes active changes to onChangeModelIsActive.
                updateRegistration(2, modelIsActive);


                if (modelIsActive != null) {
                    // read model.active.get()
                    modelIsActiveGet = modelIsActive.get();
                }

                // As with loading, a missing value counts as false and hides the thumbnail.
                modelIsActiveGet_1 = ViewDataBinding.safeUnbox(modelIsActiveGet);
            if((dirtyFlags & 0x1cL) != 0) {
                if(modelIsActiveGet_1) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read (model.active.get()) ? (View.VISIBLE) : (View.GONE)
                modelIsActiveViewVISIBLEViewGONE = ((modelIsActiveGet_1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {

            // Uses the value computed above, because the same 0x19 mask guarded its computation.
            this.progressBar.setVisibility(modelIsLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Attached only on a full rebind. A new model needs no new listener, because
            // onViewClick reads the model when the click happens.
            this.thumbnailImage.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            this.thumbnailImage.setVisibility(modelIsActiveViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // TextViewBindingAdapter.setText skips the update when the content is unchanged.
            TextViewBindingAdapter.setText(this.statusText, title);
        }
    }

    /**
     * value is the id given to the OnClickListener. With only one listener here, it is not
     * checked.
     */
    @Override
    public final void onViewClick(int value, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // model != null
        boolean modelJavaLangObjectNull = false;
        // model
        PlaybackViewModel model = this.mViewModel;



        // A click before a model is set, or after it is set to null, does nothing.
        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {


            model.onActionClick();
        }
    }
}
