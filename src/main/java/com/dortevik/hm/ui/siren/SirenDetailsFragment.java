/*
 * Shows one siren's details: its icon, sensor and connection status, and rows that open its log,
 * triggers and notifications, rename it or unpair it. The device comes from the fragment arguments
 * in onCreateView, which throws when it is missing, and bindDevice fills the rows from it and from
 * the base controller status. Rename and unpair go through dialogs and then ask the device manager
 * to act remotely. Results come back as event-bus events, received only between onStart and
 * onStop, and are copied into the fragment's own device object.
 */
package com.dortevik.hm.ui.siren;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.DeviceInfoGetEvent;
import com.dortevik.hm.core.events.DeviceRenameEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceStatus;
import com.dortevik.hm.core.models.TeloStatus;
import com.dortevik.hm.core.utils.TeloUtils;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.device.DeviceDebugInfoActivity;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.DeviceUtils;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment itself is the click listener for every row, and onClick tells them apart by view
 * id.
 */
public class SirenDetailsFragment extends BaseFragment implements HomeFragment, View.OnClickListener {
    public static final String LOG_TAG = "SirenDetailsFragment";
    /**
     * Assigned in onStart; the rename dialog and the event handlers use it, which works only
     * because they run after onStart.
     */
    private ActionBar actionBar;
    private PreferenceItem connectionItem;
    /**
     * Set in onCreateView and updated in place by the event handlers; the other methods assume it
     * is non-null.
     */
    private Device device;
    private ImageView iconView;
    private PreferenceItem renameItem;
    private PreferenceItem statusItem;
    private PreferenceItem unpairItem;

    private HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    private boolean isCurrentDevice(Device device) {
        return device != null && isCurrentDeviceId(device.getDeviceId());
    }

    /**
     * Compares by id only, so an event carrying a new Device object for the same siren still
     * matches.
     */
    private boolean isCurrentDeviceId(long deviceId) {
        return deviceId == this.device.getDeviceId();
    }

    private void renameDeviceRemote(long deviceId, String name) {
        ((IDeviceManager) ServiceManager.getInstance().getManager("device")).renameDevice(deviceId, name);
    }

    private void bindDevice(Device device) {
        this.statusItem.setDividersVisibility(false);
        this.connectionItem.setDividersVisibility(false);
        // A sensor in ALARM selects the breached variant of the type's details icon.
        boolean isSirenBreached = device.getStatus().getSensorStatus() == DeviceStatus.SensorStatus.ALARM;
        int iconId = device.getType().getIcDetailsIconId(isSirenBreached);
        this.iconView.setImageResource(iconId);
        this.statusItem.setSummary(DeviceUtils.getSensorStatusText(getContext(), device));
        this.connectionItem.setSummary(DeviceUtils.getConnectionStatusText(getContext(), device));
        // These default to true, so if the telo manager has no status yet, the unpair row stays
        // red and enabled.
        boolean isConnectionOnline = true;
        boolean isTeloControllerReadyToWork = true;
        ServiceManager manager = ServiceManager.getInstance();
        ITeloManager teloManager = (ITeloManager) manager.getManager("telo");
        TeloStatus status = teloManager.getTeloStatus();
        if (status != null) {
            isConnectionOnline = status.getControllerConnectionStatus() == TeloStatus.ConnectionStatus.ONLINE;
            isTeloControllerReadyToWork = TeloUtils.isBaseReadyToWork(status);
        }
        updateUnpairButton(isConnectionOnline, isTeloControllerReadyToWork);
    }

    private void updateUnpairTitle() {
        // ACTIVE devices get the unpair wording and any other state gets the delete wording; this
        // runs only from the device-info event handler.
        String unpairTitle = this.device.getState() == Device.State.ACTIVE ? getString(R.string.device_details_unpair) : getString(R.string.device_details_delete);
        this.unpairItem.setTitle(unpairTitle);
    }

    private void updateUnpairButton(boolean isOnline, boolean isTeloControllerOnline) {
        // Example: controller online but base not ready gives gray text, no click listener and a
        // disabled row; only when both flags are true is the row red, enabled and wired to this
        // fragment.
        int resId = !isOnline || !isTeloControllerOnline ? R.color.colorTextGray : R.color.colorTextRed;
        int textColor = ContextCompat.getColor(getContext(), resId);
        this.unpairItem.setTitleColor(textColor);
        this.unpairItem.setOnClickListener(isOnline && isTeloControllerOnline ? this : null);
        this.unpairItem.setEnabled(isOnline && isTeloControllerOnline);
    }

    private void showMessage(String message) {
        MaterialDialogFragment.newSimpleDialog(message, getString(R.string.ok), null).showDialog(getParentFragmentManager());
    }

    private void showRenameDialog() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated without a parent because the dialog attaches the view when it is shown.
        TextInputLayout layout = (TextInputLayout) layoutInflater.inflate(R.layout.dialog_rename_device, null, false);
        EditText editText = layout.getEditText();
        // The current name is shown as a hint, not as text, so the field starts empty.
        layout.setHint(this.device.getDeviceName());
        final MaterialDialogFragment fragment = MaterialDialogFragment.createDialogWithView(getString(R.string.device_details_rename), null, getString(R.string.ok), getString(R.string.cancel), layout, new MaterialDialogFragment.OnClickDialogListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                String name = editText.getText().toString();
                // Empty input does nothing and, because dismiss is reached only on the non-empty
                // path, the dialog stays open.
                if (!TextUtils.isEmpty(name)) {
                    // The rename row stays disabled until a device-info or rename event re-enables
                    // it, so a second rename can't start while one is pending; the toolbar title
                    // is changed before the server confirms.
                    SirenDetailsFragment.this.renameItem.setEnabled(false);
                    SirenDetailsFragment.this.actionBar.setTitle(name);
                    SirenDetailsFragment sirenDetailsFragment = SirenDetailsFragment.this;
                    sirenDetailsFragment.renameDeviceRemote(sirenDetailsFragment.device.getDeviceId(), name);
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegativeClick(DialogFragment dialog) {
            }
        });
        // The dialog's window is looked up when focus arrives rather than now, since the dialog is
        // only shown further below.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SystemUtils.setSoftInputStateVisible(fragment.getDialog().getWindow());
                }
            }
        });
        fragment.showDialog(activity.getSupportFragmentManager());
    }

    private void showUnpairDialog() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        MaterialDialogFragment fragment = MaterialDialogFragment.createDialogWithListener(getString(R.string.device_details_confirm_unpairing_title), getString(R.string.device_details_confirm_unpairing_message), getString(R.string.ok), getString(R.string.cancel), new MaterialDialogFragment.OnClickDialogListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                SirenDetailsFragment sirenDetailsFragment = SirenDetailsFragment.this;
                sirenDetailsFragment.unpairRemote(sirenDetailsFragment.device);
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogFragment dialog) {
            }
        });
        fragment.showDialog(activity.getSupportFragmentManager());
    }

    private void unpairRemote(Device device) {
        ((IDeviceManager) ServiceManager.getInstance().getManager("device")).selectDevice(device.getDeviceId());
    }

    /**
     * Unregisters from the event bus before the superclass call. This pairs with the registration
     * in onStart.
     */
    @Override
    public void onStop() {
        ServiceManager.getInstance().getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only debug builds get this menu, whose device_info item onOptionsItemSelected handles.
        if (SystemUtils.isDebugBuild()) {
            inflater.inflate(R.menu.device_details_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_siren_details, container, false);
        this.iconView = view.findViewById(R.id.deviceDetailsIcon);
        this.statusItem = view.findViewById(R.id.deviceDetailsStatus);
        this.connectionItem = view.findViewById(R.id.deviceDetailsConnection);
        PreferenceItem logItem = view.findViewById(R.id.deviceDetailsLog);
        PreferenceItem triggersItem = view.findViewById(R.id.deviceDetailsTriggers);
        PreferenceItem notificationsItem = view.findViewById(R.id.deviceDetailsNotifications);
        this.renameItem = view.findViewById(R.id.deviceDetailsRename);
        this.unpairItem = view.findViewById(R.id.deviceDetailsUnpair);
        logItem.setOnClickListener(this);
        triggersItem.setOnClickListener(this);
        notificationsItem.setOnClickListener(this);
        this.renameItem.setOnClickListener(this);
        // This listener is set again or cleared by updateUnpairButton when bindDevice runs below.
        this.unpairItem.setOnClickListener(this);
        // Without arguments the field keeps whatever value it already had, so the null check below
        // decides whether the screen can be shown.
        if (getArguments() != null) {
            this.device = (Device) getArguments().getParcelable("dashboardDevice");
        }
        Device device = this.device;
        if (device == null) {
            throw new IllegalArgumentException(LOG_TAG + ": Siren device cannot be null!");
        }
        bindDevice(device);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.deviceDetailsLog) {
            getHomeActivity().openLog(this.device);
        } else if (id == R.id.deviceDetailsTriggers) {
            getHomeActivity().openTriggers(this.device);
        } else if (id == R.id.deviceDetailsNotifications) {
            getHomeActivity().openNotifications(this.device);
        } else if (id == R.id.deviceDetailsRename) {
            showRenameDialog();
        } else if (id == R.id.deviceDetailsUnpair) {
            // Base readiness is checked again at click time because the row state set by
            // bindDevice can be out of date; if the base isn't ready, the action-failed dialog is
            // shown instead.
            if (TeloUtils.isTeloBaseReadyToWork()) {
                showUnpairDialog();
            } else {
                showActionFailedDialog();
            }
        } else {
            HMLog.debug(LOG_TAG, "Unknown view id!");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceInfoGetEvent(DeviceInfoGetEvent event) {
        Device eventDevice = event.getDevice();
        // Events for other devices change nothing here except re-enabling the rename row.
        if (isCurrentDevice(eventDevice)) {
            String message = event.getMessage();
            // A non-empty message is shown in a dialog, and the device fields are still copied
            // afterwards.
            if (!TextUtils.isEmpty(message)) {
                showMessage(message);
            }
            // The fields are copied into the existing object rather than replacing it, so the
            // reference held since onCreateView stays current for the other methods.
            this.device.setType(eventDevice.getType());
            this.device.setStatus(eventDevice.getStatus());
            this.device.setDeviceName(eventDevice.getDeviceName());
            this.device.setState(eventDevice.getState());
            this.actionBar.setTitle(eventDevice.getDeviceName());
            updateUnpairTitle();
        }
        // Re-enabled for every event, matching or not, so a pending rename can't leave the row
        // disabled for good.
        this.renameItem.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdateEvent(DeviceRenameEvent event) {
        Device renamedDevice = event.getDevice();
        if (isCurrentDevice(renamedDevice)) {
            String message = event.getMessage();
            if (!TextUtils.isEmpty(message)) {
                showMessage(message);
            }
            this.device.setDeviceName(renamedDevice.getDeviceName());
            this.actionBar.setTitle(renamedDevice.getDeviceName());
        }
        this.renameItem.setEnabled(true);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.device_info) {
            return super.onOptionsItemSelected(item);
        }
        // Only reachable in debug builds, where the menu holding device_info is inflated.
        DeviceDebugInfoActivity.start(getActivity(), this.device);
        return true;
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.sirenDetailsTag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must implement ToolbarHolder, or this cast throws.
        this.actionBar = ((ToolbarHolder) getActivity()).getSupportActionBar();
        this.actionBar.setTitle(this.device.getDeviceName());
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        // Registration comes last, after actionBar is set, because the event handlers write to it.
        ServiceManager.getInstance().getEventBus().register(this);
    }
}
