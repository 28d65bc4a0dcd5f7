/*
 * Edits a single geofence address and hands it back to the caller as the activity result. The
 * GeofencingInfo comes from the launch Intent; when it is absent, onStart asks the geofencing
 * manager to reset, and a GeofenceSettingsEvent on the main thread stops the spinner, stores the
 * info or shows an error, and refills the field. Leaving through back or Up validates the field
 * and, when it is non-empty, returns the trimmed text under the "LocationData" extra.
 */
package com.dortevik.hm.ui.geofence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.GeofenceSettingsEvent;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.utils.SystemUtils;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class EditLocationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final String EDIT_LOCATION_SCREEN_NAME = "edit_location_screen_name";
    public static final String EDIT_LOCATION_GEOFENCING_INFO = "edit_location_geofencing_info";

    private SwipeRefreshLayout swipeRefreshLayout;
    private MaterialDialogFragment dialogFragment;

    /**
     * Location last written into the field by updateViews; on an error event it is put back into
     * geofencingInfo.
     */
    private String addressName;
    private GeofencingInfo geofencingInfo;
    private TextInputLayout addressLayout;
    /**
     * Set once the field has been filled, so onStart does not overwrite the user's edits on a
     * later start.
     */
    private boolean viewsFilled;


    /**
     * A null info is allowed, and onStart then fetches it; onCreate reads the info back with
     * getParcelableExtra under the same key.
     */
    public static Intent createIntent(Context context, String screenName, GeofencingInfo geofencingInfo) {
        Intent intent = new Intent(context, EditLocationActivity.class);
        intent.putExtra(EDIT_LOCATION_SCREEN_NAME, screenName);
        intent.putExtra(EDIT_LOCATION_GEOFENCING_INFO, geofencingInfo);
        return intent;
    }

    private void updateViews() {
        if (geofencingInfo == null)
            return;
        viewsFilled = true;
        this.addressName = geofencingInfo.getLocation();
        EditText addressField = addressLayout.getEditText();
        String address = geofencingInfo.getLocation();

        if (!TextUtils.isEmpty(address)) {
            addressField.setText(address);
            addressField.setSelection(addressField.getText().length());
        }
    }

    private boolean validateAddress(TextInputLayout field) {
        boolean isValid = true;
        // Only emptiness is checked: a text of spaces passes here and comes back as an empty
        // string after the trim in onBackPressed.
        if (TextUtils.isEmpty(field.getEditText().getText().toString())) {
            field.setErrorEnabled(true);
            field.setError(getString(R.string.error_address_blank, field.getHint().toString().toLowerCase()));
            isValid = false;
        } else {
            field.setError(null);
            field.setErrorEnabled(false);
        }
        return isValid;
    }

    void showError(String errorMessage) {
        this.dialogFragment = MaterialDialogFragment.createDialogWithListener(getString(R.string.error_dlg_title_error),
                errorMessage, getString(R.string.ok), null, null);

        FragmentManager fragmentManager = getSupportFragmentManager();
        dialogFragment.showDialog(fragmentManager);
        // Runs the show transaction at once, so isAdded is already true when a back press follows
        // right away.
        fragmentManager.executePendingTransactions();
    }

    /**
     * A pull to refresh only asks for a reset; the spinner is stopped only in onGeofenceGetEvent.
     */
    @Override
    public void onRefresh() {
        ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing")).resetGeofencing();
    }

    @Override
    public void onBackPressed() {
        // An open error dialog takes the first back press, which only dismisses it.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        } else {
            // An empty field shows its error but does not stop the activity from closing; only
            // setResult is skipped, so the caller receives any result set earlier, or
            // RESULT_CANCELED.
            if (addressLayout != null && validateAddress(addressLayout)) {
                Bundle bundle = new Bundle();
                bundle.putString("LocationData", addressLayout.getEditText().getText().toString().trim());

                final Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        Intent intent = getIntent();
        String screenName = intent.getStringExtra(EDIT_LOCATION_SCREEN_NAME);
        geofencingInfo = intent.getParcelableExtra(EDIT_LOCATION_GEOFENCING_INFO);

        final Toolbar toolbar = findViewById(R.id.toolbar_layout);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(TextUtils.isEmpty(screenName) ? getString(R.string.edit_address) : screenName);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        swipeRefreshLayout = findViewById(R.id.address_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        addressLayout = findViewById(R.id.location_address);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeofenceGetEvent(GeofenceSettingsEvent event) {
        swipeRefreshLayout.setRefreshing(false);
        // An empty message means success; a success event with a null info keeps the current one.
        if (TextUtils.isEmpty(event.getMessage())) {
            if (event.getGeofencingInfo() != null)
                this.geofencingInfo = event.getGeofencingInfo();
        } else {
            // On error, writes the last shown location back into the info before the dialog
            // appears.
            if (geofencingInfo != null && !TextUtils.isEmpty(addressName))
                geofencingInfo.setLocation(addressName);
            showError(event.getMessage());
        }
        // Runs in both cases, so a non-empty location from the info is written into the field,
        // replacing what the user typed.
        updateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SystemUtils.hideKeyboard(addressLayout.getWindowToken(), this);
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it gets the same dialog handling, validation
                // and result.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With info the view is filled at once, only if it was not filled before. Otherwise it
        // shows the spinner and waits for GeofenceSettingsEvent.
        if (geofencingInfo != null) {
            if (!viewsFilled)
                updateViews();
        } else {
            swipeRefreshLayout.setRefreshing(true);
            ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing")).resetGeofencing();
        }
    }

}
