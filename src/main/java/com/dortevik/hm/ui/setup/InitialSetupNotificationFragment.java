/*
 * Collects the mobile number, carrier and email used for notifications during setup, and saves
 * them. The account profile comes either synchronously from the account manager in onStart or
 * later from AccountProfileGetEvent. populateFields copies it into savedProfile and fills the
 * fields, while SMS contacts from TeloNotificationContactGetEvent let updateCarrierView recover
 * the carrier for the current number. Text watchers re-validate the form and set the host's Next
 * button only while the page is visible. submitForm saves changes, and a successful
 * AccountProfileUpdateEvent marks the screen shown and finishes setup through
 * InitialSetupListener, which the host activity must implement.
 */
package com.dortevik.hm.ui.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.AccountProfileGetEvent;
import com.dortevik.hm.core.events.AccountProfileUpdateEvent;
import com.dortevik.hm.core.events.TeloNotificationContactAddEvent;
import com.dortevik.hm.core.events.TeloNotificationContactGetEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.interfaces.ITeloManager.ContactType;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.BaseTextWatcher;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PhoneNumberFormattingTextWatcher;
import com.dortevik.hm.utils.AccountUtils;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.SystemUtils;
import com.dortevik.hm2.core.model.Profile;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class InitialSetupNotificationFragment extends BaseFragment {

    private static final String TAG = InitialSetupNotificationFragment.class.getSimpleName();

    /**
     * Starts empty and is replaced wholesale by the list from each successful SMS contact event.
     */
    private List<String> smsContacts = new ArrayList<>();
    /**
     * Parallel to carrierNames: the same index gives a carrier's stored value and its display
     * name. Lookups in either direction depend on both arrays having the same order and length.
     */
    private List<String> carrierValues;
    private List<String> carrierNames;
    private ListPopupWindow carrierPopup;
    private boolean userVisible;
    private TextInputLayout mobileInput;
    private TextInputLayout carrierInput;
    private TextInputLayout emailInput;
    /**
     * Carrier value taken as already stored, either derived from an SMS contact or confirmed by a
     * successful contact-add event. It is compared with carrierValue to detect a change.
     */
    private String selectedCarrier;
    /**
     * Carrier value picked in the form. readFormIntoProfile sets it only when the field text
     * matches a known carrier name.
     */
    private String carrierValue;
    private Profile accountProfile;
    /**
     * An editable copy of accountProfile, rebuilt by populateFields. readFormIntoProfile writes
     * the form into it, and saveProfile sends it.
     */
    private Profile savedProfile;
    private InitialSetupListener listener;

    private final PhoneNumberFormattingTextWatcher phoneWatcher = new PhoneNumberFormattingTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            updateContinueState();
        }

    };

    private final BaseTextWatcher textWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            updateContinueState();
        }
    };

    /**
     * Compares the edited copy with the loaded profile. For example, the same mobile and email
     * with a newly picked carrier value still returns true.
     */
    private boolean hasProfileChanged() {
        return !savedProfile.getMobileNumber().equals(accountProfile.getMobileNumber())
                || !savedProfile.getEmail().equals(accountProfile.getEmail())
                || !carrierValue.equals(selectedCarrier);
    }

    private boolean isFormValid() {
        boolean isValid = true;

        // The non-short-circuit & makes all three validators run, so each field shows its own
        // error even after an earlier one fails.
        isValid = AccountUtils.validatePhoneNumber(mobileInput) & isValid;
        isValid = AccountUtils.validateAddressRequiredAlt(carrierInput) & isValid;
        isValid = AccountUtils.validateEmail(emailInput) & isValid;

        return isValid;
    }

    /**
     * Acts only on ACTION_UP and consumes it, so a tap opens the carrier list with the keyboard
     * hidden. Other touch actions pass through.
     */
    private boolean onCarrierTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            carrierInput.requestFocus();
            SystemUtils.hideKeyboard(carrierInput.getWindowToken(), getContext());
            showCarrierPopup(carrierInput);
            return true;
        }

        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_notification, container, false);

        Resources resources = getResources();
        carrierNames = Arrays.asList(resources.getStringArray(R.array.carriers_names));
        carrierValues = Arrays.asList(resources.getStringArray(R.array.carriers_values));

        mobileInput = view.findViewById(R.id.account_notif_mobile_input);
        mobileInput.getEditText().addTextChangedListener(phoneWatcher);

        carrierInput = view.findViewById(R.id.account_notif_carrier_input);
        EditText carrierEditText = carrierInput.getEditText();
        carrierEditText.addTextChangedListener(textWatcher);
        // With no key listener the field can't be typed into, so its text comes only from the
        // popup or from updateCarrierView.
        carrierEditText.setKeyListener(null);
        carrierEditText.setOnTouchListener(this::onCarrierTouch);


        emailInput = view.findViewById(R.id.account_notif_email_input);
        emailInput.getEditText().addTextChangedListener(textWatcher);

        return view;
    }

    /**
     * Persists the flag before notifying the host, so the flag is written even if the host moves
     * away at once.
     */
    private void markNotificationScreenShown() {
        ServiceManager manager = ServiceManager.getInstance();
        IStorageManager storageManager = (IStorageManager)manager.getManager("storage");
        storageManager.getPreferenceHelper().putBoolean("is_account_notif_screen_shown", true);
        this.listener.onSetupFinished();
    }

    private void updateContinueState() {
        // While the page is hidden the host's Next button is left alone. setUserVisibleHint
        // re-evaluates it on becoming visible.
        if (userVisible) {
            this.listener.setNextEnabled(isFormValid());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationContactAddEvent(TeloNotificationContactAddEvent event) {
        if (TextUtils.isEmpty(event.getMessage()) && event.getEnabled()) {
            // A successful, enabled contact add confirms the chosen value as the stored carrier,
            // so hasProfileChanged no longer sees a carrier change.
            selectedCarrier = carrierValue;
        }

        updateCarrierView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationContactGetEvent(TeloNotificationContactGetEvent event) {
        if (TextUtils.isEmpty(event.getMessage())) {
            ContactType type = event.getContactType();
            if (ContactType.SMS == type) {
                List<String> result = event.getContacts();
                if (result != null) {
                    smsContacts = result;
                    updateCarrierView();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileGetEvent(AccountProfileGetEvent event) {
        if (TextUtils.isEmpty(event.getMessage())) {
            Profile profile = event.getProfile();
            if (profile != null) {
                accountProfile = profile;
                populateFields();
            }
        }
    }

    /**
     * On success, setup moves on. On failure, populateFields rebuilds savedProfile and the fields
     * from the loaded profile, discarding the edits held in savedProfile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdateEvent(AccountProfileUpdateEvent event) {
        if (TextUtils.isEmpty(event.getMessage()) && event.getProfile() != null) {
            markNotificationScreenShown();
            return;
        }

        populateFields();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        // The null check covers a visibility hint that arrives before onCreateView has bound the
        // inputs.
        if (isVisibleToUser && mobileInput != null) {
            this.listener.setNextEnabled(isFormValid());
        }
    }

    // Lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast unchecked, so an activity that doesn't implement InitialSetupListener
        // fails here with ClassCastException.
        listener = (InitialSetupListener)context;
    }

    @Override
    public void onStart() {
        super.onStart();

        ServiceManager manager = ServiceManager.getInstance();

        manager.getEventBus().register(this);

        IAccountManager accountManager = (IAccountManager)manager.getManager("account");
        // May be null when nothing is cached. The profile then arrives through onProfileGetEvent
        // after refreshAccountContacts.
        Profile profile = accountManager.getProfile();
        if (profile != null) {
            accountProfile = profile;
            populateFields();
        }

        refreshAccountContacts();
    }

    @Override
    public void onStop() {
        super.onStop();

        ServiceManager.getInstance().getEventBus().unregister(this);
    }

    /**
     * Without a loaded profile this only starts a refresh. Invalid input does nothing beyond the
     * validators' error display. An unchanged form marks the screen shown without saving.
     * Otherwise contacts and the profile are saved, and the profile result arrives as
     * AccountProfileUpdateEvent.
     */
    void submitForm() {
        if (accountProfile == null) {
            refreshAccountContacts();
            return;
        }

        boolean result = isFormValid();

        if (!result) return;
        readFormIntoProfile();

        if (hasProfileChanged()) {
            // The carrier value "none" means no SMS address can be built, so the user confirms
            // first. The early return leaves saveProfile to the OK button, and Cancel saves nothing.
            if ("none".equalsIgnoreCase(carrierValue)) {
                MaterialDialogFragment dialog =
                        MaterialDialogFragment.createDialogWithListener(
                                getString(R.string.account_notif_none_carrier_title),
                                getString(R.string.account_notif_none_carrier_message),
                                getString(R.string.ok),
                                getString(R.string.cancel),
                                new MaterialDialogFragment.OnClickDialogListener() {
                                    @Override
                                    public void onPositiveClick(DialogFragment dialog) {
                                        saveContacts();
                                        saveProfile();
                                    }
                                    @Override
                                    public void onNegativeClick(DialogFragment dialog) {
                                        // nothing.
                                    }
                                }
                        );
                dialog.showDialog(getChildFragmentManager());
                return;
            } else {
                saveContacts();
            }


        } else {
            // mark that the app doesn't need to show this screen again.
            markNotificationScreenShown();
            return;
        }

        saveProfile();
    }

    private void refreshAccountContacts() {
        ServiceManager manager = ServiceManager.getInstance();
        IAccountManager accountManager = (IAccountManager)manager.getManager("account");
        ITeloManager teloManager = (ITeloManager)manager.getManager("telo");

        // This fetches the SMS contacts, the account's address and the profile.
        teloManager.removeContact(ContactType.SMS);
        accountManager.clearAccountCache();
        accountManager.logoutAccount();
    }

    /**
     * The SMS contact is the saved mobile number with the carrier value appended, with no
     * separator. When the value is "none" only the phone contact is updated.
     */
    private void saveContacts() {
        ServiceManager manager = ServiceManager.getInstance();
        ITeloManager teloManager = (ITeloManager)manager.getManager("telo");

        if (!"none".equalsIgnoreCase(carrierValue)) {
            teloManager.updateContact(ContactType.SMS, savedProfile.getMobileNumber() + carrierValue);
        }
        teloManager.updateContact(ContactType.PHONE, savedProfile.getMobileNumber());

    }

    private void saveProfile() {
        ServiceManager manager = ServiceManager.getInstance();
        IAccountManager accountManager = (IAccountManager)manager.getManager("account");

        accountManager.setProfile(savedProfile);
    }

    /**
     * The mobile number is stored as normalized digits, not as the formatted text in the field. If
     * the carrier text matches no name, carrierValue keeps its previous value.
     */
    private void readFormIntoProfile() {
        String mobile = mobileInput.getEditText().getText().toString();
        String normal = PhoneUtils.normalizeDigits(mobile);
        String email = emailInput.getEditText().getText().toString();

        savedProfile.setMobileNumber(normal);
        savedProfile.setEmail(email);

        String carrier = carrierInput.getEditText().getText().toString();
        int pos = carrierNames.indexOf(carrier);
        if (pos != -1) {

            carrierValue = carrierValues.get(pos);
        }
    }

    @Override
    public void handleBackPress() {
        // Back first closes an open carrier list, and only otherwise falls through to the default
        // handling.
        if (carrierPopup != null && carrierPopup.isShowing()) {
            carrierPopup.dismiss();
        } else {
            super.handleBackPress();
        }
    }

    /**
     * A new popup is built on each tap. When the field already shows a known name, that row is
     * preselected.
     */
    private void showCarrierPopup(View v) {

        Context context = v.getContext();
        carrierPopup = new ListPopupWindow(context);
        carrierPopup.setAnchorView(v);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, carrierNames);
        Resources resources = getResources();

        carrierPopup.setAdapter(adapter);
        carrierPopup.setWidth(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_width));
        carrierPopup.setHeight(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_height));
        carrierPopup.setHorizontalOffset(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_hor_offset));
        carrierPopup.setVerticalOffset(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_ver_offset));
        carrierPopup.setOnItemClickListener(this::onCarrierSelected);
        carrierPopup.show();

        String carrietText = carrierInput.getEditText().getText().toString();
        if (!TextUtils.isEmpty(carrietText)) {
            int index = carrierNames.indexOf(carrietText);
            if (index != -1) {
                carrierPopup.setSelection(index);
            }
        }
    }

    private void onCarrierSelected(AdapterView<?> parent, View view, int position, long id) {

        EditText carrierEditText = carrierInput.getEditText();
        // Setting the text fires textWatcher, which re-validates the form and updates the Next
        // button.
        carrierEditText.setText(carrierNames.get(position));
        carrierInput.setError(null);
        carrierInput.setErrorEnabled(false);
        carrierPopup.dismiss();
    }

    private void updateCarrierView() {
        String mobile;
        if (accountProfile != null && TextUtils.isEmpty(selectedCarrier)) {
            mobile = accountProfile.getMobileNumber();
            if (!TextUtils.isEmpty(mobile)) {
                // take the carrier suffix from the SMS contact of this mobile number
                for (String elem : smsContacts) {
                    if (elem.contains(mobile)) {
                        if (elem.contains("@")) {
                            int index = elem.lastIndexOf("@");
                            if (index != -1) {
                                selectedCarrier = elem.substring(index, elem.length());
                                HMLog.debug(TAG, "updateCarrierView fix : " + selectedCarrier);
                                break;
                            }
                        } else {
                            selectedCarrier = elem.substring(mobile.length());
                            HMLog.debug(TAG, "updateCarrierView: " + selectedCarrier);
                            break;
                        }

                    }
                }
            }
        }

        EditText carrierEditText = carrierInput.getEditText();
        if (! TextUtils.isEmpty(selectedCarrier)) {
            // has carrier. update the carrier field
            carrierInput.setError(null);
            carrierInput.setErrorEnabled(false);

            // based on carrier value, look for name
            int pos = carrierValues.indexOf(selectedCarrier);
            if (pos != -1) {
                String name = carrierNames.get(pos);
                carrierEditText.setText(TextUtils.isEmpty(name) ? selectedCarrier : name);
                carrierEditText.setSelection(carrierEditText.getText().length());
            }
        }
    }

    /**
     * savedProfile is rebuilt from accountProfile on every call. An empty mobile or email leaves
     * that field's current text untouched.
     */
    private void populateFields() {
        if (accountProfile == null) {
            return;
        }

        savedProfile = new Profile(accountProfile);

        EditText inputEditText = mobileInput.getEditText();
        String mobile = accountProfile.getMobileNumber();

        if (!TextUtils.isEmpty(mobile)) {
            mobileInput.setError(null);
            mobileInput.setErrorEnabled(false);
            inputEditText.setText(mobile);
            inputEditText.setSelection(inputEditText.getText().length());

            // The carrier is looked up from the SMS contacts only when a mobile number exists and
            // no carrier is known yet.
            if (TextUtils.isEmpty(selectedCarrier)) {
                updateCarrierView();
            }
        }


        inputEditText = emailInput.getEditText();
        String email = accountProfile.getEmail();
        if (!TextUtils.isEmpty(email)) {
            emailInput.setError(null);
            emailInput.setErrorEnabled(false);
            inputEditText.setText(email);
            inputEditText.setSelection(inputEditText.getText().length());
        }
    }
}
