/*
 * Lets the user view and edit a postal address held by the account manager, and sends changes back
 * to it. The address comes either from the manager's cache in onStart or, after the cache is
 * cleared, through a get event. bindAddress keeps the received object as originalAddress, puts a
 * copy in editedAddress and fills the form. A shared text watcher copies each field edit into
 * editedAddress and enables Save only while the two differ. Saving validates the fields and hands
 * the edited copy to the manager, whose update event rebinds the form and offers a Snackbar action
 * that sends the previous address back.
 */
package com.dortevik.hm.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.AccountUserAddressGetEvent;
import com.dortevik.hm.core.events.AccountUserAddressUpdateEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.BaseTextWatcher;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.utils.AccountUtils;
import com.dortevik.hm.utils.CityInputFilter;
import com.dortevik.hm.utils.SystemUtils;
import com.dortevik.hm2.core.model.UserAddress;

import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * As the refresh listener, a pull-down clears the account cache; onAddressGetEvent later stops the
 * spinner and rebinds the form if an address arrives.
 */
public class EditAddressActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key for the action bar title; onCreate falls back to a default title when the
     * extra is missing or empty.
     */
    private static final String EXTRA_SCREEN_NAME = "edit_address_screen_name";

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextInputLayout line1Layout;
    private TextInputLayout line2Layout;
    private TextInputLayout cityLayout;
    private TextInputLayout zipLayout;
    private TextInputLayout stateLayout;

    private MaterialProgressBar progressBar;

    private EditText line1EditText;
    private EditText line2EditText;

    /**
     * The object last passed to bindAddress, kept by reference rather than copied; editedAddress
     * is compared against it to decide whether there are changes.
     */
    private UserAddress originalAddress;
    /**
     * Working copy made with the copy constructor; every field edit is written here, and this is
     * the object sent on save.
     */
    private UserAddress editedAddress;

    private MaterialDialogFragment errorDialog;

    /**
     * Parallel lists in which index i of the names matches index i of the codes. Both stay null
     * until an address whose country is CA or US is bound, and until then the state popup does not
     * open.
     */
    private List<String> stateNames;
    private List<String> stateCodes;

    /**
     * Rebuilt each time the popup opens; onBackPressed checks it to close an open popup first.
     */
    private ListPopupWindow statePopup;

    /**
     * Null until onCreateOptionsMenu runs, which is why the watcher checks it before use.
     */
    private MenuItem saveMenuItem;

    /**
     * Shared by every field, so any edit after the address is bound refreshes the working copy and
     * the Save state. The null check covers edits made before the options menu is created.
     */
    private final BaseTextWatcher textWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Edits made before the first bind are ignored. bindAddress assigns editedAddress
            // before it fills the fields, so its own setText calls already pass through
            // copyInputsToAddress.
            if (editedAddress == null) {
                return;
            }
            copyInputsToAddress();

            if (saveMenuItem != null) {
                saveMenuItem.setEnabled(hasChanges());
            }
        }
    };

    /**
     * Relies on UserAddress.equals. editedAddress must be non-null, which means an address must
     * already have been bound.
     */
    private boolean hasChanges() {
        return !editedAddress.equals(originalAddress);
    }

    /**
     * Used by the Snackbar undo action. It refills the form with the earlier address and asks the
     * manager to store it again, which leads to another update event.
     */
    private void restoreAddress(UserAddress address, View view) {
        bindAddress(address);

        final IAccountManager accountManager = (IAccountManager)
                ServiceManager.getInstance().getManager("account");
        accountManager.setUserAddress(address);
    }

    /**
     * The hint is the line label while the field is focused or holds text. When the field is empty
     * and unfocused, it shows the street-address prompt instead.
     */
    private void onLine1FocusChanged(View v, boolean hasFocus) {
        final Resources resources = getResources();
        if (hasFocus) {
            line1Layout.setHint(resources.getString(R.string.address_line1));
        } else {
            if (line1EditText.getText().length() > 0) {
                line1Layout.setHint(resources.getString(R.string.address_line1));
            } else {
                line1Layout.setHint(resources.getString(R.string.streetAddress));
            }
        }
    }

    private void onLine2FocusChanged(View v, boolean hasFocus) {
        final Resources resources = getResources();
        if (hasFocus) {
            line2Layout.setHint(resources.getString(R.string.address_line2));
        } else {
            if (line2EditText.getText().length() > 0) {
                line2Layout.setHint(resources.getString(R.string.address_line2));
            } else {
                line2Layout.setHint(resources.getString(R.string.aptSuiteUnit));
            }
        }
    }

    /**
     * The state field takes no typing. On finger lift it takes focus, hides the keyboard and opens
     * the picker, and returning true consumes that event. Other touch actions return false so
     * default handling continues.
     */
    private boolean onStateTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            stateLayout.requestFocus();
            SystemUtils.hideKeyboard(stateLayout.getWindowToken(), this);
            showStatePopup(stateLayout);
            return true;
        }
        return false;
    }

    private void onStateSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped position indexes stateCodes, so the field shows the code rather than the
        // name. The setText call also fires the watcher, which updates editedAddress.
        stateLayout.getEditText().setText(stateCodes.get(i));
        statePopup.dismiss();
    }

    private void saveAddress() {
        boolean isValid = true;
        // Uses &= rather than && so each validator is still called after an earlier one fails.
        isValid &= AccountUtils.validateAddressRequired(line1Layout);
        isValid &= AccountUtils.validateAddressRequired(cityLayout);
        isValid &= AccountUtils.validateAddressRequired(stateLayout);
        isValid &= AccountUtils.validateZipCode(zipLayout);

        if (isValid) {
            copyInputsToAddress();

            // With no changes nothing is sent, and the progress bar is not shown.
            if (hasChanges()) {
                progressBar.setVisibility(View.VISIBLE);
                final IAccountManager accountManager = (IAccountManager)
                        ServiceManager.getInstance().getManager("account");
                accountManager.setUserAddress(editedAddress);
            }
        }
    }

    private void copyInputsToAddress() {
        final EditText editText = line1Layout.getEditText();
        final String sline1 = editText.getText().toString().trim();
        final String sline2 = line2Layout.getEditText().getText().toString().trim();

        editedAddress.setStreetAddress(sline1 + " " + sline2);
        originalAddress.setStreetAddress(sline1 + " " + sline2);
        editedAddress.setAddressLine1(sline1);
        editedAddress.setAddressLine2(sline2);
        editedAddress.setCity(cityLayout.getEditText().getText().toString().trim());
        editedAddress.setState(stateLayout.getEditText().getText().toString());

        final String zipCode = zipLayout.getEditText().getText().toString();
        // The zip field is split at the first hyphen: "12345-6789" gives zip "12345" and zip4
        // "6789", while "12345" gives zip4 "".
        final int hyphenPosition = zipCode.indexOf("-");
        if (hyphenPosition != -1) {
            editedAddress.setZip(zipCode.substring(0, hyphenPosition));
            editedAddress.setZip4(zipCode.substring(hyphenPosition + 1));
        } else {
            editedAddress.setZip(zipCode);
            editedAddress.setZip4("");
        }
    }

    private void showErrorDialog(String errorMessage) {
        errorDialog = MaterialDialogFragment.createDialogWithListener(
                getString(R.string.error_dlg_title_error), errorMessage,
                getString(R.string.ok), null, null);

        FragmentManager manager = getSupportFragmentManager();
        errorDialog.showDialog(manager);
        // Runs pending fragment transactions now, so the dialog is added at once rather than
        // later.
        manager.executePendingTransactions();
    }

    private void showStatePopup(View view) {
        // No state lists exist until an address from CA or US has been bound, so the tap does
        // nothing.
        if (stateNames == null) {
            return;
        }
        final Context context = view.getContext();
        statePopup = new ListPopupWindow(context);
        statePopup.setAnchorView(view);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, stateNames);
        final Resources resources = getResources();
        statePopup.setAdapter(adapter);
        statePopup.setWidth(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_width));
        statePopup.setHeight(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_height));
        statePopup.setHorizontalOffset(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_hor_offset));
        statePopup.setVerticalOffset(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_ver_offset));

        statePopup.setOnItemClickListener((adapterView, v, i, l) -> onStateSelected(adapterView, v, i, l));
        // The preselection comes after show(), which creates the list view that setSelection
        // applies to.
        statePopup.show();

        String selection = stateLayout.getEditText().getText().toString();
        if (!TextUtils.isEmpty(selection)) {
            // The field holds a code, so the lookup is in stateCodes. A code that is not in the
            // list leaves nothing selected.
            int selectedItem = stateCodes.indexOf(selection);
            if (selectedItem != -1) {
                statePopup.setSelection(selectedItem);
            }
        }
    }

    public static void start(Context context, String screenName) {
        final Intent intent = new Intent(context, EditAddressActivity.class);
        intent.putExtra(EXTRA_SCREEN_NAME, screenName);
        context.startActivity(intent);
    }

    /**
     * Each non-empty value overwrites its field, while empty values leave the field's current text
     * in place, so a rebind never clears a field. A country other than CA or US keeps whatever
     * state lists were loaded before.
     */
    private void bindAddress(UserAddress address) {
        if (address == null) return;

        this.originalAddress = address;
        this.editedAddress = new UserAddress(address);

        if (address.getCountry().equalsIgnoreCase("CA")) {
            stateNames = Arrays.asList(getResources().getStringArray(R.array.CA_states_names));
            stateCodes = Arrays.asList(getResources().getStringArray(R.array.CA_states_codes));
        } else if (address.getCountry().equalsIgnoreCase("US")) {
            stateNames = Arrays.asList(getResources().getStringArray(R.array.US_states_names));
            stateCodes = Arrays.asList(getResources().getStringArray(R.array.US_states_codes));
        }

        String line1 = address.getAddressLine1();
        if (!TextUtils.isEmpty(line1)) {
            line1EditText.setText(line1);
            line1Layout.setHint(getResources().getString(R.string.address_line1));
            line1EditText.setSelection(line1EditText.getText().length());
        }

        EditText line2EditText = line2Layout.getEditText();
        String line2 = address.getAddressLine2();
        if (!TextUtils.isEmpty(line2)) {
            line2EditText.setText(line2);
            line2Layout.setHint(getResources().getString(R.string.address_line2));
            line2EditText.setSelection(line2EditText.getText().length());
        }

        if (TextUtils.isEmpty(line1) && TextUtils.isEmpty(line2)) {
            line1EditText.setText(address.getStreetAddress());
            line1Layout.setHint(getResources().getString(R.string.address_line1));
            line1EditText.setSelection(line1EditText.getText().length());
        }

        EditText editText = cityLayout.getEditText();
        String icity = address.getCity();
        if (!TextUtils.isEmpty(icity)) {
            editText.setText(icity);
            editText.setSelection(editText.getText().length());
        }

        EditText stateEditText = stateLayout.getEditText();
        String istate = address.getState();
        if (!TextUtils.isEmpty(istate)) {
            stateEditText.setText(istate);
        }

        EditText zipEditText = zipLayout.getEditText();
        String zip = address.getZip();
        if (!TextUtils.isEmpty(zip)) {
            String zip4 = address.getZip4();
            if (!TextUtils.isEmpty(zip4)) {
                // This is the reverse of the split in copyInputsToAddress: zip "12345" and zip4
                // "6789" show as "12345-6789".
                zip = zip + "-" + zip4;
            }

            zipEditText.setText(zip);
            zipEditText.setSelection(zipEditText.getText().length());
        }
    }

    @Override
    public void onRefresh() {
        final IAccountManager accountManager = (IAccountManager)
                ServiceManager.getInstance().getManager("account");
        accountManager.clearAccountCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressGetEvent(AccountUserAddressGetEvent event) {
        // Stops the refresh spinner for every outcome. An error or a null address leaves the form
        // as it is.
        swipeRefreshLayout.setRefreshing(false);

        String error = event.getMessage();
        if (TextUtils.isEmpty(error)) {
            final UserAddress userAddress = event.getUserAddress();
            if (userAddress != null) {
                bindAddress(userAddress);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressUpdateEvent(AccountUserAddressUpdateEvent event) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        String error = event.getMessage();
        if (TextUtils.isEmpty(error)) {
            final UserAddress newAddress = event.getUserAddress();
            if (newAddress != null) {
                // Captured before bindAddress replaces originalAddress, so the Snackbar can report
                // on and restore the earlier address.
                final UserAddress oldAddress = originalAddress;
                bindAddress(newAddress);

                // When the stored result equals the earlier address, the message says the changes
                // were canceled and no undo action is offered.
                final boolean changesCanceled = newAddress.equals(oldAddress);
                final Snackbar snackbar = Snackbar.make(swipeRefreshLayout,
                        changesCanceled ? R.string.changes_canceled : R.string.changes_applied,
                        Snackbar.LENGTH_SHORT);

                if (!changesCanceled) {
                    snackbar.setAction(R.string.cancel, view -> restoreAddress(oldAddress, view));
                }

                snackbar.show();
                return;
            }
        } else {
            showErrorDialog(error);
        }

        // Reached on error or when no address comes back. It rebinds originalAddress, which
        // replaces editedAddress with a fresh copy and refills the non-empty fields.
        bindAddress(originalAddress);
    }

    @Override
    public void onBackPressed() {
        // An open popup is dismissed, and that press goes no further.
        if (statePopup != null && statePopup.isShowing()) {
            statePopup.dismiss();
            return;
        }

        // An open error dialog is closed instead of leaving the screen.
        if (errorDialog != null && errorDialog.isAdded()) {
            errorDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        final String screenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);
        final Toolbar toolbar = findViewById(R.id.toolbar_layout);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(TextUtils.isEmpty(screenName) ? getString(R.string.address_default_title) : screenName);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        swipeRefreshLayout = findViewById(R.id.address_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        line1Layout = findViewById(R.id.address_line1);
        line2Layout = findViewById(R.id.address_line2);
        cityLayout = findViewById(R.id.address_city);
        zipLayout = findViewById(R.id.address_zip);

        stateLayout = findViewById(R.id.address_state);

        progressBar = findViewById(R.id.address_progress_bar);

        line1EditText = findViewById(R.id.address_line_1_edit_text);
        // All five fields share one watcher, so any change refreshes editedAddress and the Save
        // state.
        line1EditText.addTextChangedListener(textWatcher);
        line1EditText.setOnFocusChangeListener((view, b) -> onLine1FocusChanged(view, b));
        line2EditText = findViewById(R.id.address_line_2_edit_text);
        line2EditText.addTextChangedListener(textWatcher);
        line2EditText.setOnFocusChangeListener((view, b) -> onLine2FocusChanged(view, b));

        EditText editText = cityLayout.getEditText();
        editText.addTextChangedListener(textWatcher);
        editText.setFilters(new InputFilter[] { new CityInputFilter() });

        editText = zipLayout.getEditText();
        editText.addTextChangedListener(textWatcher);

        editText = stateLayout.getEditText();
        editText.addTextChangedListener(textWatcher);
        // With no key listener the state field cannot be typed into, so only a pick from the popup
        // changes it.
        editText.setKeyListener(null);
        editText.setOnTouchListener((v, event) -> onStateTouch(v, event));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.address_save_menu, menu);
        // The item's enabled state is not set here; it changes on the next field edit.
        saveMenuItem = menu.findItem(R.id.address_save);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the keyboard for both line fields before acting on the tapped item.
        SystemUtils.hideKeyboard(line1Layout.getWindowToken(), this);
        SystemUtils.hideKeyboard(line2Layout.getWindowToken(), this);

        final int actionId = item.getItemId();
        if (actionId == R.id.address_save) {
            saveAddress();
            return true;
        }
        if (actionId == android.R.id.home) {
            // Up navigation goes through onBackPressed, so an open popup or dialog is closed
            // first.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        final IAccountManager accountManager = (IAccountManager)
                ServiceManager.getInstance().getManager("account");
        final UserAddress userAddress = accountManager.getUserAddress();

        // A cached address binds right away unless the form is already bound, which keeps unsaved
        // edits. Otherwise the spinner is shown and the cache is cleared, and the form fills in
        // when the get event arrives.
        if (userAddress != null) {
            if (originalAddress == null) {
                bindAddress(userAddress);
            }
        } else {
            swipeRefreshLayout.setRefreshing(true);
            accountManager.clearAccountCache();
        }
    }
}
