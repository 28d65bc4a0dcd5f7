/*
 * Shows and edits the account's mobile number, SMS carrier and email, with an address link and a
 * sign-out item. On start it fills the fields from the account manager's cached profile and
 * address, then calls refreshAccountData. EventBus handlers running on the main thread store the
 * loaded profile in savedProfile and the SMS contact list in smsContacts, and updateCarrierView
 * derives savedCarrier from those contacts. Saving validates the inputs, copies them into
 * editedProfile, and compares the result with savedProfile and savedCarrier. It then either
 * submits contact and profile updates or goes straight home, and the profile-update event either
 * goes home or refills the fields from savedProfile.
 */
package com.dortevik.hm.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.AccountProfileGetEvent;
import com.dortevik.hm.core.events.AccountProfileUpdateEvent;
import com.dortevik.hm.core.events.AccountUserAddressGetEvent;
import com.dortevik.hm.core.events.LogoutEvent;
import com.dortevik.hm.core.events.TeloNotificationContactAddEvent;
import com.dortevik.hm.core.events.TeloNotificationContactGetEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PhoneNumberFormattingTextWatcher;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.login.LoginActivity;
import com.dortevik.hm.utils.AccountUtils;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.SystemUtils;
import com.dortevik.hm2.core.model.Profile;
import com.dortevik.hm2.core.model.UserAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountNotificationsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "AccountNotificationsActivity";

    private SwipeRefreshLayout refreshLayout;
    private TextView addressView;
    private TextInputLayout mobileInput;
    private TextInputLayout carrierInput;
    private TextInputLayout emailInput;

    private ListPopupWindow carrierPopup;
    /**
     * carrierNames and carrierValues are parallel lists: an index found in one selects the
     * matching entry in the other, so the two string arrays must have the same order and length.
     */
    private List<String> carrierNames;
    private List<String> carrierValues;

    /**
     * savedProfile holds the last profile loaded from the cache or an event. editedProfile is a
     * fresh copy made in populateFields that readInputs overwrites, which is what lets hasChanges
     * compare the two.
     */
    private Profile savedProfile;
    private Profile editedProfile;
    /**
     * savedCarrier is derived from the SMS contacts or confirmed by an add event. selectedCarrier
     * is resolved from the carrier field at save time. Both start null.
     */
    private String savedCarrier;
    private String selectedCarrier;

    /**
     * Null until onCreateOptionsMenu inflates the menu, which is why onProfileUpdateEvent checks
     * it before use.
     */
    private MenuItem saveMenuItem;

    /**
     * Starts empty, so the loop in updateCarrierView runs zero times before any contacts arrive.
     */
    private List<String> smsContacts = new ArrayList<>();
    private MaterialDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_notifications);

        // Set up toolbar.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.account_notif_title);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Set up swipe-to-refresh layout.
        refreshLayout = findViewById(R.id.account_notif_swipe_refresh);
        refreshLayout.setOnRefreshListener(this);

        // Prepare the lists of carrier names and values.
        final Resources resources = getResources();
        carrierNames = Arrays.asList(resources.getStringArray(R.array.carriers_names));
        carrierValues = Arrays.asList(resources.getStringArray(R.array.carriers_values));

        // View address activity handler
        addressView = findViewById(R.id.account_notif_address);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditAddressActivity.start(AccountNotificationsActivity.this, getString(R.string.address_default_title));
            }
        });

        // Phone number formatting.
        mobileInput = findViewById(R.id.account_notif_mobile_input);
        mobileInput.getEditText().addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Carrier edit text.
        carrierInput = findViewById(R.id.account_notif_carrier_input);
        // A null key listener stops typing into the field, so its text changes only through the
        // popup or updateCarrierView.
        final EditText carrierEdit = carrierInput.getEditText();
        // Make the edit un-editable.
        carrierEdit.setKeyListener(null);
        // Set touch listener to show the carrier popup.
        carrierEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up action opens the popup, and returning true consumes it. Every
                // other action returns false and gets the EditText's normal handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    carrierInput.requestFocus();
                    SystemUtils.hideKeyboard(carrierInput.getWindowToken(), AccountNotificationsActivity.this);
                    showCarrierPopup(carrierInput);
                    return true;
                }
                return false;
            }
        });

        // Email input.
        emailInput = findViewById(R.id.account_notif_email_input);

        // Set up the sign out settings item.
        final PreferenceItem logoutItem = findViewById(R.id.more_logout);
        logoutItem.setTitleColor(ContextCompat.getColor(this, R.color.colorTextRed));
        logoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming runs performLogout and dismisses the dialog; cancelling does nothing.
                MaterialDialogFragment dialog = MaterialDialogFragment.createDialogWithListener(
                        getString(R.string.more_logout_dialog_title),
                        getString(R.string.more_logout_dialog_message),
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new MaterialDialogFragment.OnClickDialogListener() {
                    @Override
                    public void onNegativeClick(DialogFragment dialog) {
                    }

                    @Override
                    public void onPositiveClick(DialogFragment dialog) {
                        performLogout();
                        dialog.dismiss();
                    }
                });
                dialog.showDialog(getSupportFragmentManager());
            }
        });

        // A welcome dialog with a single OK button and no listener is shown each time onCreate
        // runs.
        MaterialDialogFragment.createDialogWithListener(getString(R.string.account_notif_welcome_title), getString(R.string.account_notif_welcome_message), getString(R.string.ok), null, null)
                .showDialog(getSupportFragmentManager());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.acc_notif_save_menu, menu);
        // Kept so submitProfile can disable saving while a request is pending.
        saveMenuItem = menu.findItem(R.id.account_notif_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.account_notif_save) {
            validateAndSave();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With the carrier popup open, back only closes it; a second back leaves the screen.
        if (carrierPopup != null && carrierPopup.isShowing()) {
            carrierPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        refreshAccountData();
    }

    //
    // Events handling.
    //

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileGetEvent(AccountProfileGetEvent event) {
        // Any profile reply stops the spinner, even a failed one. An error message or a null
        // profile leaves the fields untouched.
        refreshLayout.setRefreshing(false);

        if (TextUtils.isEmpty(event.getMessage())) {
            final Profile profile = event.getProfile();
            if (profile != null) {
                savedProfile = profile;
                populateFields();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdateEvent(AccountProfileUpdateEvent event) {
        // Re-enables the save item that submitProfile disabled. Success needs an empty message and
        // a non-null profile. Anything else refills the inputs from savedProfile, which discards
        // the user's edits.
        refreshLayout.setRefreshing(false);
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(true);
        }

        if (TextUtils.isEmpty(event.getMessage()) && event.getProfile() != null) {
            goHomeAfterSave();
        } else {
            // Revert the saved fields.
            populateFields();
        }
    }

    /**
     * Writes true under the preference key "is_account_notif_screen_shown", then finishes this
     * activity before starting the home screen.
     */
    public void goHomeAfterSave() {
        ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper()
                .putBoolean("is_account_notif_screen_shown", true);
        finish();
        HomeActivity.start(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationContactGetEvent(TeloNotificationContactGetEvent event) {
        // Only a successful reply for the SMS contact type with a non-null list replaces
        // smsContacts; every other reply is ignored.
        if (TextUtils.isEmpty(event.getMessage())) {
            final ITeloManager.ContactType type = event.getContactType();
            if (ITeloManager.ContactType.SMS == type) {
                List<String> contacts = event.getContacts();
                if (contacts != null) {
                    smsContacts = contacts;
                    updateCarrierView();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationContactAddEvent(TeloNotificationContactAddEvent event) {
        if (TextUtils.isEmpty(event.getMessage())) {
            // savedCarrier moves to selectedCarrier only when the reply reports enabled. The view
            // is redrawn either way, so a failed add shows the last confirmed carrier again.
            boolean isSuccessful = event.getEnabled();
            if (isSuccessful) {
                savedCarrier = selectedCarrier;
            }
        }
        updateCarrierView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressGetEvent(AccountUserAddressGetEvent event) {
        if (TextUtils.isEmpty(event.getMessage())) {
            final UserAddress userAddress = event.getUserAddress();
            // A null address falls back to the default address title text.
            addressView.setText(userAddress != null ? AccountUtils.formatMultilineAddress(userAddress) : getString(R.string.address_default_title));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        // isAdded prevents dismissing a dialog that was never shown or is already gone. Only an OK
        // result opens the login screen; any other result leaves the user here with the dialog
        // closed.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismiss();
        }

        final LogoutEvent.LogoutResult result = event.getResult();
        if (result == LogoutEvent.LogoutResult.OK) {
            LoginActivity.launch(this);
        }
    }

    /**
     * Must run after readInputs. It dereferences editedProfile's mobile number and email and
     * selectedCarrier, so those must be non-null. Example: mobile and email unchanged but the
     * carrier moved from one value to another yields true.
     */
    private boolean hasChanges() {
        return !editedProfile.getMobileNumber().equals(savedProfile.getMobileNumber()) ||
               !editedProfile.getEmail().equals(savedProfile.getEmail()) || !selectedCarrier.equals(savedCarrier);
    }

    //
    // Logout actions.
    //

    private void performLogout() {
        // The progress dialog stays up until onLogoutEvent dismisses it. After showing it, the
        // only other call made here sets remember-me to true on the login manager.
        progressDialog = MaterialDialogFragment.newProgressDialog(this, getString(R.string.more_logout_progress_dialog_title),
                getString(R.string.dlg_msg_please_wait));
        progressDialog.showDialog(getSupportFragmentManager());

        ((ILoginManager) ServiceManager.getInstance().getManager("login")).setRememberMe(true);
    }

    //
    // Saving values to services and user.
    //

    private void validateAndSave() {
        // With no profile loaded yet, a save request starts a reload instead of validating.
        if (savedProfile == null) {
            refreshAccountData();
            return;
        }

        // Validation flags.
        boolean valid = true;

        // Each result is combined with &= rather than &&, so all three validators run even after
        // an earlier one returns false.
        valid &= AccountUtils.validatePhoneNumber(mobileInput);
        valid &= AccountUtils.validateAddressRequiredAlt(carrierInput);
        valid &= AccountUtils.validateEmail(emailInput);

        if (!valid) {
            return;
        }

        // Copies the field values into editedProfile and resolves selectedCarrier before the
        // change check reads them.
        readInputs();

        if (hasChanges()) {
            // A carrier value equal to "none", ignoring case, needs confirmation first. OK
            // submits, and cancel leaves the form as it is.
            if ("none".equalsIgnoreCase(selectedCarrier)) {
                MaterialDialogFragment dialog = MaterialDialogFragment.createDialogWithListener(
                        getString(R.string.account_notif_none_carrier_title),
                        getString(R.string.account_notif_none_carrier_message),
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new MaterialDialogFragment.OnClickDialogListener() {
                    @Override
                    public void onNegativeClick(DialogFragment dialog) {}

                    @Override
                    public void onPositiveClick(DialogFragment dialog) {
                        submitProfile();
                    }
                });
                dialog.showDialog(getSupportFragmentManager());
            } else {
                submitProfile();
            }
        } else {
            // If nothing has changed.
            goHomeAfterSave();
        }
    }

    /**
     * Runs on swipe-to-refresh, on every onStart, and on save when no profile has loaded. It
     * fetches the SMS contacts, the account's address and then the profile, in that order.
     */
    private void refreshAccountData() {
        // The calls made are removeContact for the SMS type on the telo manager, then
        // clearAccountCache and logoutAccount on the account manager, in that sequence.
        ServiceManager serviceManager = ServiceManager.getInstance();
        IAccountManager accountManager = (IAccountManager)serviceManager.getManager("account");
        ITeloManager teloManager = (ITeloManager)serviceManager.getManager("telo");

        teloManager.removeContact(ITeloManager.ContactType.SMS);
        accountManager.clearAccountCache();
        accountManager.logoutAccount();
    }

    private void submitProfile() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        ITeloManager teloManager = (ITeloManager)serviceManager.getManager("telo");
        if (!"none".equalsIgnoreCase(selectedCarrier)) {
            teloManager.updateContact(ITeloManager.ContactType.SMS, editedProfile.getMobileNumber() + selectedCarrier);
        }
        teloManager.updateContact(ITeloManager.ContactType.PHONE, editedProfile.getMobileNumber());
        IAccountManager accountManager = (IAccountManager)serviceManager.getManager("account");
        accountManager.setProfile(editedProfile);

        // The spinner and the disabled save item stay until onProfileUpdateEvent clears them.
        refreshLayout.setRefreshing(true);

        // Reached only from the save menu item, so the menu is already inflated and saveMenuItem
        // is set.
        saveMenuItem.setEnabled(false);
    }

    //
    // Utility methods.
    //

    private void readInputs() {
        // The text is passed through PhoneUtils.normalizeDigits so the formatting added by the
        // text watcher is not stored as typed.
        final String mobileNumber = PhoneUtils.normalizeDigits(mobileInput.getEditText().getText().toString());
        final String email = emailInput.getEditText().getText().toString();

        editedProfile.setMobileNumber(mobileNumber);
        editedProfile.setEmail(email);

        final String carrierName = carrierInput.getEditText().getText().toString();
        // The displayed name maps back to its value by index. If the text matches no name, for
        // example when the field is empty, selectedCarrier keeps its previous value, which may
        // still be null.
        final int i = carrierNames.indexOf(carrierName);
        if(i!=-1) {
            selectedCarrier = carrierValues.get(i);
        }
    }

    private void showCarrierPopup(View anchor) {
        Context context = anchor.getContext();
        // A new popup is built on each tap, and carrierPopup points at the latest one so back and
        // item clicks can dismiss it.
        final ListPopupWindow popupWindow = new ListPopupWindow(context);
        carrierPopup = popupWindow;
        popupWindow.setAnchorView(anchor);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, carrierNames);

        // Set adapter, width/height and offsets.
        Resources resources = getResources();

        popupWindow.setAdapter(adapter);
        popupWindow.setWidth(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_width));
        popupWindow.setHeight(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_height));
        popupWindow.setHorizontalOffset(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_hor_offset));
        popupWindow.setVerticalOffset(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_ver_offset));
        // Setting the item click listener.
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the display name is written here; readInputs maps it back to a carrier
                // value at save time.
                carrierInput.getEditText().setText(carrierNames.get(position));
                carrierInput.setError(null);
                carrierInput.setErrorEnabled(false);
                carrierPopup.dismiss();
            }
        });
        // Preselection comes after show(), because ListPopupWindow applies setSelection to its
        // list only while it is showing.
        popupWindow.show();
        // Preselect the current carrier.
        final String text = carrierInput.getEditText().getText().toString();
        if (!TextUtils.isEmpty(text)) {
            int i = carrierNames.indexOf(text);
            if (i != -1) {
                popupWindow.setSelection(i);
            }
        }
    }

    private void updateCarrierView() {
        // Derive the carrier from the SMS contact that holds the mobile number.
        if (savedProfile != null) {
            // The carrier is derived only while savedCarrier is empty, so later contact lists do
            // not replace one already found or confirmed.
            if(TextUtils.isEmpty(savedCarrier)) {
                String mobileNumber = savedProfile.getMobileNumber();
                if (!TextUtils.isEmpty(mobileNumber)) {
                    for (String contact: smsContacts) {
                        if (contact.contains(mobileNumber) && contact.contains("@")) {
                            savedCarrier = contact.substring(contact.lastIndexOf("@"), contact.length());
                            HMLog.debug(TAG, "updateCarrierView fix : " + savedCarrier);
                            break;
                        } else if (contact.contains(mobileNumber)) {
                            savedCarrier = contact.substring(mobileNumber.length());
                            HMLog.debug(TAG, "updateCarrierView: " + savedCarrier);
                            break;
                        }
                    }
                }
            }
        }

        EditText editText;

        // Carrier code.
        editText = carrierInput.getEditText();
        // A known carrier value shows its name, or the value itself when the name is empty, with
        // the cursor at the end. An unknown or empty value leaves the field unchanged.
        if (!TextUtils.isEmpty(savedCarrier)) {
            carrierInput.setError(null);
            carrierInput.setErrorEnabled(false);
            int i = carrierValues.indexOf(savedCarrier);
            if (i != -1) {
                final String carrierName = carrierNames.get(i);
                editText.setText(TextUtils.isEmpty(carrierName) ? savedCarrier : carrierName);
                final int length = editText.getText().length();
                editText.setSelection(length);
            }
        }
    }

    private void populateFields() {
        if (savedProfile == null) {
            return;
        }

        // The copy is remade on every populate, so any earlier unsaved edits in editedProfile are
        // dropped.
        editedProfile = new Profile(savedProfile);

        EditText editText;

        // Mobile number.
        editText = mobileInput.getEditText();
        final String mobileNumber = savedProfile.getMobileNumber();
        if (!TextUtils.isEmpty(mobileNumber)) {
            mobileInput.setError(null);
            mobileInput.setErrorEnabled(false);
            editText.setText(mobileNumber);
            final int length = editText.getText().length();
            editText.setSelection(length);
            // The carrier can only be derived from the mobile number, so an empty number skips it.
            if (TextUtils.isEmpty(savedCarrier)) {
                updateCarrierView();
            }
        }

        // Email.
        editText = emailInput.getEditText();
        final String email = savedProfile.getEmail();
        // An empty saved email leaves whatever text the field already holds.
        if (!TextUtils.isEmpty(email)) {
            emailInput.setError(null);
            emailInput.setErrorEnabled(false);
            editText.setText(email);
            final int length = editText.getText().length();
            editText.setSelection(length);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The cached address and profile are shown first. With no cached profile the spinner runs
        // until a profile event arrives. refreshAccountData is called in both cases, so it runs
        // every time the screen starts.
        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
        UserAddress address = accountManager.getUserAddress();
        if (address != null) {
            addressView.setText(AccountUtils.formatMultilineAddress(address));
        }
        final Profile profile = accountManager.getProfile();
        final boolean refreshing = profile == null;
        if (!refreshing) {
            savedProfile = profile;
            populateFields();
        } else {
            refreshLayout.setRefreshing(true);
        }
        refreshAccountData();
    }
}
