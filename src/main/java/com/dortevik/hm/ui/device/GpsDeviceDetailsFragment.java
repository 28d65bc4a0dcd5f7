/*
 * Shows one GPS device, taken from the fragment arguments, and lets the user turn its Home/Away
 * geofencing on or off, rename it or remove it. Event-bus subscribers, registered from onStart to
 * onStop, refresh the held device and geofencing info, and updateSummary redraws the icon, status,
 * switch and delete text from them. For this phone's own device the switch goes through
 * updateGeofencingState2, which may ask for permissions or location settings. A failed attempt
 * sets pendingGeofenceUpdate, and onResume retries it once. Removal shows a wait dialog until a
 * remove event arrives, then navigates back.
 */
package com.dortevik.hm.ui.device;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.GeofenceSettingsEvent;
import com.dortevik.hm.core.events.GpsDeviceRemoveEvent;
import com.dortevik.hm.core.events.GpsDeviceUpdateEvent;
import com.dortevik.hm.core.events.GpsDevicesGetEvent;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.GpsDeviceName;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.geofence.GeofenceController;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.PermissionUtils;
import com.dortevik.hm.utils.SystemUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class GpsDeviceDetailsFragment extends BaseFragment implements HomeFragment {
    private static final String TAG = GpsDeviceDetailsFragment.class.getSimpleName();

    /**
     * Looked up by the "geofencing" key when the fragment is constructed; showRemoveConfirmation
     * and renameDevice look the manager up again by the same key.
     */
    private final IGeofencingManager geofencingManager = (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");

    private PreferenceItem statusItem;
    private ImageView iconView;
    private SwitchCompat homeAwaySwitch;
    private TextView deleteDescription;

    private ActionBar actionBar;
    /**
     * Must be non-null after onCreateView. It is replaced by the entry with the same identificator
     * from event lists or from GeofenceController's list, so later edits act on that shared
     * object.
     */
    private GpsDevice device;
    /**
     * Stays null until a GeofenceSettingsEvent arrives. While it is null, enabling geofencing is
     * refused and the status shows the device's last-change text.
     */
    private GeofencingInfo geofencingInfo;

    private MaterialDialogFragment waitDialog;

    /**
     * True when the last update event was not for a registered device. It keeps startGeofencing
     * from being called again on consecutive events of that kind.
     */
    private boolean wasOutside = false;
    /**
     * Set when enabling geofencing for this phone failed, and cleared in onResume after a single
     * retry.
     */
    private boolean pendingGeofenceUpdate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gpsdevice_details, container, false);
        iconView = view.findViewById(R.id.gpsDeviceDetailsIcon);
        statusItem = view.findViewById(R.id.gpDeviceDetailsStatus);
        homeAwaySwitch = view.findViewById(R.id.gpDeviceHomeAwayInfluence);
        deleteDescription = view.findViewById(R.id.gpDeviceDeleteDesc);
        // Created up front so that onGpsDeviceRemoveEvent can test isAdded even if no removal was
        // started.
        waitDialog = MaterialDialogFragment.newProgressDialog(getContext(), null, getString(R.string.dlg_msg_please_wait));
        PreferenceItem renameItem = view.findViewById(R.id.device_details_rename);

        // The arguments must exist and hold "dashboardDevice"; otherwise this line or the next
        // throws.
        device = getArguments().getParcelable("dashboardDevice");

        if (device == null) throw new IllegalArgumentException(TAG + ": GPS device cannot be null!");

        // actionBar is still null here, so the title is skipped; onStart sets it.
        updateSummary(device);

        view.findViewById(R.id.gpDeviceDelete).setOnClickListener(v -> showRemoveConfirmation(v));
        homeAwaySwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onHomeAwayToggled(buttonView, isChecked));
        renameItem.setOnClickListener(v -> onRenameClick(v));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceManager.register(this);
        geofencingManager.resetGeofencing();
        // The hosting activity must implement ToolbarHolder, or this cast throws
        // ClassCastException.
        actionBar = ((ToolbarHolder)getActivity()).getSupportActionBar();
        actionBar.setTitle(device.getName());
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onStop() {
        ServiceManager.unregister(this);
        super.onStop();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.gpsDeviceDetailsTag;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeofenceGetEvent(GeofenceSettingsEvent event) {
        // Events with a non-empty message are ignored, and a null info never replaces the held
        // one.
        if (TextUtils.isEmpty(event.getMessage())) {
            if (event.getGeofencingInfo() != null) {
                geofencingInfo = event.getGeofencingInfo();
                updateSummary(device);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDevicesEvent(GpsDevicesGetEvent event) {
        if (TextUtils.isEmpty(event.getMessage())) {
            List<GpsDevice> infoList = event.getDevices();
            if (infoList != null) {
                geofencingManager.setGpsDevices(infoList);
                // If no entry has the held device's identificator, the device and summary stay
                // unchanged.
                updateDeviceFromList(infoList);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDeviceUpdateEvent(GpsDeviceUpdateEvent event) {
        if (TextUtils.isEmpty(event.getMessage())) {

            // If the controller accepts the event, the device is refreshed from its list.
            // Otherwise geofencing starts only on the first of consecutive unaccepted events:
            // false, false, true, false starts it on the first and fourth.
            boolean isRegisteredDeviceEvent = GeofenceController.updateDeviceFromEvent(event);

            if (isRegisteredDeviceEvent) {
                updateDeviceFromList(GeofenceController.getDevices());
            } else {
                if (!wasOutside) {
                    geofencingManager.startGeofencing();
                }
            }

            wasOutside = isRegisteredDeviceEvent ? false : true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDeviceRemoveEvent(GpsDeviceRemoveEvent event) {
        // The wait dialog closes on every remove event, success or failure, but navigation back
        // happens only when the message is empty.
        if (waitDialog.isAdded()) {
            waitDialog.dismiss();
        }

        if (TextUtils.isEmpty(event.getMessage())) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retry enabling geofencing that was postponed until permissions or location settings were granted
        if (pendingGeofenceUpdate) {
            if (device != null) {
                // ask is false, so no permission or settings prompt appears again. If the checks
                // still fail, the request is dropped because the flag is cleared below.
                boolean needEnable = updateGeofencingState2(true, false);
                if (needEnable) {
                    device.setState(GpsDevice.State.Unknown);
                    device.setGeofencingEnabled(true);
                    geofencingManager.addGpsDevice(device);
                    updateSummary(device);
                }
            }
        }
        pendingGeofenceUpdate = false;
    }

    /**
     * Disabling always removes geofences and returns true. Enabling returns false when permission
     * is missing and ask is true, when geofencingInfo is null, or when GPS, location mode or
     * network location is off. Otherwise it returns the result of addGeofences. With ask false,
     * missing permission is not checked separately and falls through to the other tests.
     */
    private boolean updateGeofencingState2(boolean needEnable, boolean ask) {
        boolean result;
        if (needEnable) {
            if (!PermissionUtils.hasLocationPermissions(getContext()) && ask) {
                HMLog.debug(TAG, "updateGeofencingState(): NO PERMISSION");
                PermissionUtils.requestLocationPermissions(getActivity());
                result = false;
            } else if (geofencingInfo == null) {
                result = false;
            } else if (SystemUtils.isGpsEnabled(getContext()) && SystemUtils.isLocationModeOn(getContext()) && SystemUtils.isNetworkLocationEnabled(getContext())) {
                result = GeofenceController.getInstance().addGeofences(geofencingInfo);
            } else {
                if (ask) GeofenceController.getInstance().checkLocationSettings(getActivity());
                result = false;
            }
        } else {
            GeofenceController.getInstance().removeGeofences(false);
            result = true;
        }
        return result;
    }

    /**
     * Only the first match replaces the field. Identificators must be non-null for equals.
     */
    private void updateDeviceFromList(List<GpsDevice> infoList) {
        for (GpsDevice d : infoList) {
            if (d.getIdentificator().equals(device.getIdentificator())) {
                device = d;
                updateSummary(d);
                break;
            }
        }
    }

    /**
     * The parameter hides the field of the same name. The callers pass either the field itself or
     * the new value just stored in it.
     */
    private void updateSummary(GpsDevice device) {
        if (device == null) {
            HMLog.error(TAG, "GPS device is null");
            return;
        }

        HMLog.debug(TAG, "Set new device summary " + device.toString());

        final Resources resources = getResources();
        final GpsDevice.State state = device.getState();
        if (actionBar != null) actionBar.setTitle(device.getName());
        iconView.setImageResource(state.getDeviceLargeIconId());
        statusItem.setDividersVisibility(false);

        // A null info counts as enabled, so the status shows the last-change text in the colour
        // for the device's state.
        if (geofencingInfo != null && !geofencingInfo.isEnabled()) {
            statusItem.setSummary(getString(R.string.geofencingDisabled));
            statusItem.setSummaryColor(resources.getColor(R.color.colorTextBlue));
        } else {
            statusItem.setSummary(device.getLastChangeText(getContext()));
            statusItem.setSummaryColor(resources.getColor(state.getDeviceStateTextColorId()));
        }

        // The listener is detached while the switch is set here, so onHomeAwayToggled does not
        // run for this programmatic change.
        homeAwaySwitch.setOnCheckedChangeListener(null);
        homeAwaySwitch.setChecked(device.isGeofencingEnabled());
        homeAwaySwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onHomeAwayToggled(buttonView, isChecked));
        // The device name fills both format arguments of the string.
        deleteDescription.setText(getString(R.string.device_details_gps_delete_desc, device.getName(), device.getName()));
    }

    private void showRemoveConfirmation(View v) {
        MaterialDialogFragment dd = MaterialDialogFragment.createDialogWithListener(getString(R.string.device_gps_fully_removing_title), getString(R.string.device_gps_fully_removing_message), getString(R.string.ok), null, new MaterialDialogFragment.OnClickDialogListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                // Shown before the forget request so that the coming GpsDeviceRemoveEvent can
                // dismiss it.
                waitDialog.showDialog(getParentFragmentManager());
                ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing"))
                        .forgetGpsDevice(device);
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogFragment dialog) {
            }
        });
        dd.showDialog(getParentFragmentManager());
    }

    private void onHomeAwayToggled(CompoundButton buttonView, boolean isChecked) {
        // Swaps in the controller's copy so that the changes below reach the object the controller
        // holds.
        List<GpsDevice> devices = GeofenceController.getDevices();
        for (GpsDevice d : devices) {
            if (d.getIdentificator().equals(device.getIdentificator())) {
                device = d;
                break;
            }
        }
        if (device != null) {
            // This phone's own device goes through local permission and location checks. Other
            // devices depend on the geo-permission flag they report.
            if (device.getIdentificator().equals(SystemUtils.getDeviceId(getContext()))) {
                boolean isPermission = updateGeofencingState2(isChecked, true);
                if (!isPermission) {
                    // Remember the request so it can be retried once the user returns
                    pendingGeofenceUpdate = true;
                    // The listener is still attached, so reverting calls this method again with
                    // the opposite value. For example, a failed enable leads to setChecked(false),
                    // which runs the disable path and removes geofences.
                    homeAwaySwitch.setChecked(!isChecked);
                } else {
                    device.setState(GpsDevice.State.Unknown);
                    device.setGeofencingEnabled(isChecked);
                    geofencingManager.addGpsDevice(device);
                    updateSummary(device);
                }
            } else {
                // Disabling is always allowed; enabling needs the device's reported geo
                // permission.
                if (device.isGeoPermissionGranted() || !isChecked) {
                    device.setGeofencingEnabled(isChecked);
                    geofencingManager.addGpsDevice(device);
                    updateSummary(device);
                } else {
                    // This also re-enters this method with false, which takes the disable branch
                    // above before the grant-permission dialog is shown.
                    homeAwaySwitch.setChecked(false);
                    MaterialDialogFragment dd = PermissionUtils.createGrantPermissionDialog(getContext());
                    dd.showDialog(getParentFragmentManager());
                }
            }
        }
    }

    private void onRenameClick(View v) {
        showRenameDialog();
    }

    private void showRenameDialog() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The layout root must be a TextInputLayout. The current name is shown only as a hint, so
        // the field starts empty.
        final TextInputLayout view = (TextInputLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_rename_device, null, false);
        final EditText editText = view.getEditText();
        view.setHint(device.getName());
        MaterialDialogFragment dd = MaterialDialogFragment.createDialogWithView(
                getString(R.string.device_details_rename),
                null, getString(R.string.ok), getString(R.string.cancel),
                view, new MaterialDialogFragment.OnClickDialogListener() {
                    @Override
                    public void onPositiveClick(DialogFragment dialog) {
                        final String name = editText.getText().toString();
                        // An empty name keeps the dialog open and sends nothing. The title changes
                        // locally before the rename request completes, and so do the held device
                        // and the controller's copy that the Home/Away switch sends.
                        if (!TextUtils.isEmpty(name)) {
                            actionBar.setTitle(name);
                            for (GpsDevice d : GeofenceController.getDevices()) {
                                if (d.getIdentificator().equals(device.getIdentificator())) d.setName(name);
                            }
                            device.setName(name);
                            renameDevice(device.getIdentificator(), name);
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogFragment dialog) {
                    }
                });
        // The keyboard is shown each time the field gains focus; getEditText may return null, in
        // which case no listener is set.
        if (editText != null) {
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                onDialogFocusChanged(dd, v, hasFocus);
            });
        }
        // Without an attached activity the dialog is not shown.
        if (activity != null) dd.showDialog(activity.getSupportFragmentManager());
    }

    private static void onDialogFocusChanged(MaterialDialogFragment dd, View v, boolean hasFocus) {
        // getDialog is expected to be non-null here, because focus changes only while the dialog
        // is showing.
        if (hasFocus) SystemUtils.setSoftInputStateVisible(dd.getDialog().getWindow());
    }

    /**
     * Sends the rename request and does not wait for a result; the local name has already been
     * changed by the caller.
     */
    private void renameDevice(String identificator, String name) {
        ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing"))
                .renameGpsDevice(new GpsDeviceName(identificator, name));
    }
}
