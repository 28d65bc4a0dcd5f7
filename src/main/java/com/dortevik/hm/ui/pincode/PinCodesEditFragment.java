/*
 * Lets the user enter a new pin code and save it from the toolbar menu. Typing drives
 * updateSaveButton through a text watcher. Saving sends the entered text to the action center
 * manager and shows a progress dialog. The result arrives as an event-bus event that closes the
 * dialog and, on success, pops this screen. The watcher, focus listener and bus registration exist
 * only between onResume and onPause.
 */
package com.dortevik.hm.ui.pincode;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.ActionCenterPinCodeUpdateEvent;
import com.dortevik.hm.core.interfaces.IActionCenterManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.BaseTextWatcher;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.SystemUtils;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class PinCodesEditFragment extends BaseFragment implements HomeFragment {

    private MaterialDialogFragment progressDialog;
    private TextInputLayout pinLayout;
    /**
     * The required pin length, read from resources in onCreateView. Both the save button and the
     * field error compare against it.
     */
    private int pinLength;
    /**
     * The last pin the action center confirmed. It is null after a failed update, which lets any
     * full-length pin be saved again.
     */
    private String savedPin;
    private MenuItem saveMenuItem;
    private BaseTextWatcher pinWatcher;

    private void onFocusChanged(final EditText editText, View view, boolean gotFocus) {
        if (gotFocus) {
            // Only gaining focus opens the keyboard; losing focus leaves the keyboard as it is.
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The progress dialog stays open until onActionCenterPinCodeUpdateEvent or onPause dismisses
     * it.
     */
    private void submitPin() {
        ((IActionCenterManager)ServiceManager.getInstance().getManager("action_center")).
                        dismissActionCenterItem(pinLayout.getEditText().getText().toString());
        progressDialog = MaterialDialogFragment.newProgressDialog(getContext(), null, getString(R.string.dlg_msg_please_wait));
        progressDialog.showDialog(getParentFragmentManager());
    }

    private void updateSaveButton() {
        if (saveMenuItem != null) {
            String pin = pinLayout.getEditText().getText().toString();
            // Enabled only for a full-length pin that differs from the last saved one. For
            // example, with a length of 4 and savedPin "1234", typing "1234" keeps the button
            // disabled while "1235" enables it.
            saveMenuItem.setEnabled(pin.length() == pinLength && (TextUtils.isEmpty(savedPin) || !pin.equals(savedPin)));
        }
    }

    private void dismissProgress() {
        // Skips the call when no dialog was ever shown or it is no longer attached.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.pin_codes_menu, menu);
        // The menu can be created after the user has typed, so the button state is computed right
        // away instead of waiting for the next text change.
        saveMenuItem = menu.findItem(R.id.action_save);
        updateSaveButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_codes_edit, container, false);
        pinLength = getResources().getInteger(R.integer.pin_code_length);
        pinLayout = view.findViewById(R.id.pin_edit);
        return view;
    }

    /**
     * Runs on the main thread, which the dialog and fragment manager calls below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionCenterPinCodeUpdateEvent(ActionCenterPinCodeUpdateEvent event) {
        dismissProgress();
        savedPin = event.isSuccess() ? event.getPinCode() : null;
        updateSaveButton();

        if (event.isSuccess()) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for every menu item, not only for save.
        SystemUtils.hideKeyboard(pinLayout.getWindowToken(), getContext());
        if (item.getItemId() == R.id.action_save) {
            submitPin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        dismissProgress();
        if (pinWatcher != null && pinLayout.getEditText() != null) {
            pinLayout.getEditText().removeTextChangedListener(pinWatcher);
        }
        // Unregistering here pairs with the register call in onResume, so events stop while the
        // fragment is not active.
        ServiceManager.unregister(this);
        super.onPause();
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.pinCodesEditTag;
    }

    @Override
    public void onResume() {
        super.onResume();
        String limitError = getString(R.string.pin_codes_limit);
        final EditText editText = pinLayout.getEditText();
        if (editText != null) {
            pinWatcher = new BaseTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The error text is always set, but it is shown only while the length is
                    // anything other than pinLength.
                    boolean limitation = s.length() == pinLength;
                    pinLayout.setError(limitError);
                    pinLayout.setErrorEnabled(!limitation);
                    updateSaveButton();
                }
            };
            editText.addTextChangedListener(pinWatcher);
            editText.setOnFocusChangeListener((view, gotFocus) -> onFocusChanged(editText, view, gotFocus));
            // Requesting focus fires the focus listener above, which opens the keyboard when the
            // screen resumes.
            editText.requestFocus();
        }
        ServiceManager.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must implement ToolbarHolder, or this cast throws.
        ActionBar actionBar = ((ToolbarHolder)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.pin_codes_edit);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
