/*
 * Concrete login-screen binding that connects the view model to the views. mapBindings collects
 * the layout's views into an array, and the constructor attaches click and text-change callbacks.
 * Dirty bits in mDirtyFlags record what changed until executeBindings applies it on the next
 * rebind. An edit in the email or password field asks the view model to refresh its login-enabled
 * state, a click on the login button calls login, and the observed loginEnabled field decides
 * whether the button is enabled.
 */
package com.dortevik.hm.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dortevik.hm.BR;
import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.KeyboardStateLayout;

public class ActivityButterfleyeLoginBindingImpl extends ActivityButterfleyeLoginBinding implements com.dortevik.hm.generated.callback.OnClickListener.Listener, com.dortevik.hm.generated.callback.OnTextChanged.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views without binding expressions are found by id and placed at the array index given
        // here; indices 0 to 3 hold the tagged views: root, email, password and button.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_text, 4);
        sViewsWithIds.put(R.id.logo_image, 5);
        sViewsWithIds.put(R.id.scrollView3, 6);
        sViewsWithIds.put(R.id.llParent, 7);
        sViewsWithIds.put(R.id.remember_cbox, 8);
    }
    private final View.OnClickListener mCallback6;
    private final TextViewBindingAdapter.OnTextChanged emailFieldandroidTextAttrChanged;
    private final TextViewBindingAdapter.OnTextChanged passwordFieldandroidTextAttrChanged;
    // dirty flag
    private long mDirtyFlags = -1L;

    public ActivityButterfleyeLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Nine slots cover the five id-mapped views plus the four tagged ones.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityButterfleyeLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (TextView) bindings[8]
            , (AutoCompleteTextView) bindings[1]
            , (Button) bindings[3]
            , (LinearLayout) bindings[7]
            , (ImageView) bindings[5]
            , (KeyboardStateLayout) bindings[0]
            , (EditText) bindings[2]
            , (ScrollView) bindings[6]
            , (Toolbar) bindings[4]
            );
        // Clears the tags that mapBindings used to find these views, then tags the root with this
        // binding.
        this.emailField.setTag(null);
        this.loginButton.setTag(null);
        this.rootLayout.setTag(null);
        this.passwordField.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.dortevik.hm.generated.callback.OnClickListener(this, 3);
        emailFieldandroidTextAttrChanged = new com.dortevik.hm.generated.callback.OnTextChanged(this, 1);
        passwordFieldandroidTextAttrChanged = new com.dortevik.hm.generated.callback.OnTextChanged(this, 2);
        // Marks everything dirty so the first executeBindings attaches the listeners and sets the
        // button state.
        invalidateAll();
    }
    // Invalidate function to request re-bind if necessary
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment, not OR, replaces any pending bits with 0x4; because 0x4 lies
            // inside the 0x7 mask, executeBindings still re-reads loginEnabled.
            mDirtyFlags = 0x4L;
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
        com.dortevik.hm.ui.butterfleye.login.LoginViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // The callback id is not checked because the login button is the only click source; with a
        // null view model the click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            viewModel.login();
        }
    }
    @Override
    public final void onTextChangedCallback(int callbackId, java.lang.CharSequence callbackArg_0, int callbackArg_1, int callbackArg_2, int callbackArg_3) {
        // localize variables for thread safety
        // viewModel
        com.dortevik.hm.ui.butterfleye.login.LoginViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // Both fields get the same response: any edit to the email or password re-evaluates
        // whether login is enabled.
        switch(callbackId) {
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.refreshLoginEnabled();
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.refreshLoginEnabled();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoading(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelLoading, int fieldId) {
        // Only a whole-object change (BR._all) marks the field dirty; any other property id is
        // reported as not handled.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(com.dortevik.hm.ui.butterfleye.login.LoginViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this binding's property and schedules a rebind so the new model's
        // loginEnabled is read.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the dirty bits under the lock, so changes that arrive during binding
        // are applied on the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0x0L;
        }
        // localize variables for thread safety
        // viewModel
        com.dortevik.hm.ui.butterfleye.login.LoginViewModel viewModel = mViewModel;
        // androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loginEnabled.get())
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGet = false;

        if ((dirtyFlags & 0x7L) != 0) {
            // viewModel.loginEnabled
            androidx.databinding.ObservableField<java.lang.Boolean> viewModelLoading = null;
            // viewModel.loginEnabled.get()
            java.lang.Boolean viewModelLoadingGet = null;

            if (viewModel != null) {
                // read viewModel.loginEnabled
                viewModelLoading = viewModel.getLoginEnabled();
            }
            // Registers the observer for local field 0, or drops it when the field is null, so
            // later changes reach onFieldChange and set bit 0x1.
            updateRegistration(0, viewModelLoading);

            if (viewModelLoading != null) {
                // read viewModel.loginEnabled.get()
                viewModelLoadingGet = viewModelLoading.get();
            }

            // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loginEnabled.get())
            androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGet = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingGet);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Listeners are attached only on a full invalidation (0x4), which happens once after
            // construction unless invalidateAll is called again.
            TextViewBindingAdapter.setTextWatcher(this.emailField, null, emailFieldandroidTextAttrChanged, null, null);
            this.loginButton.setOnClickListener(mCallback6);
            TextViewBindingAdapter.setTextWatcher(this.passwordField, null, passwordFieldandroidTextAttrChanged, null, null);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // safeUnbox turns a null model, field or value into false; for example, with no view
            // model set, the login button is disabled.
            this.loginButton.setEnabled(androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGet);
        }
    }
}
