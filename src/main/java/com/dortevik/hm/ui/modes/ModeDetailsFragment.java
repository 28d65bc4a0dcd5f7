/*
 * Shows the devices of one mode, taken from the "mode" argument, and lets the user edit each
 * device's notification settings for that mode. Device lists, mode changes, deletions and settings
 * results all come back as event bus callbacks on the main thread, and they update currentMode,
 * the adapter and the dialogs. An edited device is sent to the device manager and shown in the
 * adapter straight away. A copy of the device taken before the edit allows a revert on failure and
 * an undo from the snackbar. The host activity must implement both ModeListener and ToolbarHolder,
 * because it is cast to each.
 */
package com.dortevik.hm.ui.modes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.DeviceNotificationSettingsUpdateEvent;
import com.dortevik.hm.core.events.DevicesListForModeGetEvent;
import com.dortevik.hm.core.events.ModesAddEvent;
import com.dortevik.hm.core.events.ModesDeleteEvent;
import com.dortevik.hm.core.events.ModesInfoGetEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.ModesUpdateEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.core.models.SirenNotifications;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.ui.settings.NotificationSettingsActivity;
import com.dortevik.hm.utils.HMLog;

import org.greenrobot.eventbus.Subscribe;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen showing one mode's devices and their notification settings. For custom modes it also
 * offers rename and delete. It listens on the shared event bus only between onStart and onStop, so
 * results that arrive while it is paused are not delivered here.
 */
public class ModeDetailsFragment extends BaseFragment implements HomeFragment, DevicesAdapter.DevicesListener {
    private final static String TAG = ModeDetailsFragment.class.getSimpleName();

    /**
     * Starts from the "mode" argument, then is replaced by setMode or by the entry with the same
     * id in a new modes list.
     */
    private Mode currentMode;
    /**
     * Only set for custom modes in onCreateView, or by a successful list event; updateModeName
     * walks it.
     */
    private List<Mode> modes;
    private DevicesAdapter devicesAdapter;
    private RecyclerView devicesList;
    private MaterialProgressBar progressBar;
    private View detailsHolder;
    private TextView deleteView;
    private TextView renameView;
    private View divider;
    private ModeListener listener;
    private ActionMode actionMode;
    /**
     * Siren settings from the latest devices-list event, passed to the adapter and to
     * openSirenSettings; null until that event arrives.
     */
    private SirenNotifications sirenNotifications;

    /**
     * Set only by restoreDevice, so a non-null value marks the settings request in flight as an
     * undo.
     */
    private Device pendingDevice;
    /**
     * Copy of the device from onActivityResult, holding the settings it carried before the edit;
     * used for revert and undo.
     */
    private Device originalDevice;
    private MaterialDialogFragment waitDialog;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement ModeListener.
        listener = (ModeListener) context;
    }

    @Override
    public void onDeviceSelected(final Device device) {
        // Sirens go to the host together with the cached siren settings; other devices open the
        // notification settings screen with this mode and the device's current settings.
        if (device.getType() == Device.Type.SIREN) {
            listener.openSirenSettings(device, sirenNotifications);
        } else {
            NotificationSettingsActivity.startFromFragment(this, currentMode, device.getNotificationSettings(), device);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_mode_details, container, false);

        // A missing bundle or "mode" argument leads to a NullPointerException in the type check
        // below.
        currentMode = getArguments().getParcelable("mode");

        progressBar = root.findViewById(R.id.mode_detail_devices_progress);
        detailsHolder = root.findViewById(R.id.mode_details_holder);
        renameView = root.findViewById(R.id.mode_details_rename);
        divider = root.findViewById(R.id.mode_details_divider);
        deleteView = root.findViewById(R.id.mode_details_delete);

        // Rename and delete handlers are attached only for custom modes; showCustomModeControls
        // makes the views visible after the devices load.
        if (currentMode.getType() == Mode.Type.CUSTOM) {
            deleteView.setOnClickListener(this::onDeleteClick);
            renameView.setOnClickListener(this::onRenameClick);
            IModesManager modesManager = (IModesManager) ServiceManager.getInstance().getManager("modes");
            // The list is read before clearModes is called, so this fragment keeps its own
            // reference for updateModeName.
            modes = modesManager.getModes();
            modesManager.clearModes();
        }

        devicesList = root.findViewById(R.id.mode_devices_list);
        devicesList.setNestedScrollingEnabled(false);
        devicesList.setLayoutManager(new LinearLayoutManager(getContext()));

        devicesAdapter = new DevicesAdapter(this);
        devicesList.setAdapter(devicesAdapter);

        // Built once per view and reused by showWaitDialog and dismissWaitDialog.
        waitDialog = MaterialDialogFragment.newProgressDialog(getContext(), null, getString(R.string.dlg_msg_please_wait));
        return root;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public String getTitle() {
        // The factory tag is returned rather than the mode name; the toolbar title is set in
        // onStart.
        return HomeFragmentFactory.modeDetailsTag;
    }

    @Override
    public void onDestroyView() {
        finishActionMode();
        super.onDestroyView();
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The host must also implement ToolbarHolder. An empty name shows the new-mode placeholder
        // text.
        ActionBar bar = ((ToolbarHolder) getActivity()).getSupportActionBar();
        String name = currentMode.getName();
        bar.setTitle(TextUtils.isEmpty(name) ? getString(R.string.mode_details_name_new_mode) : name);
        bar.setDisplayHomeAsUpEnabled(true);

        // Registered before loadModeDevices, so a devices-list reply posted after the request is
        // delivered here.
        ServiceManager.getInstance().getEventBus().register(this);

        long id = currentMode.getId();
        // An id of 0 skips activation and loading; loadModeDevices checks the same value.
        if (id != 0L) {
            IModesManager modesManager = (IModesManager) ServiceManager.getInstance().getManager("modes");
            // Runs on every start, including the return from the settings screen; loadModeDevices
            // then sends no request if the adapter already has rows.
            modesManager.activateMode(id);
            loadModeDevices();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceManager.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK is handled, and the data must carry
        // "notification_settings" and "device".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            NotificationSettings notificationSettings = data.getParcelableExtra("notification_settings");
            Device device = data.getParcelableExtra("device");
            // Copied before setNotificationSettings runs, so originalDevice keeps the settings the
            // returned device came back with.
            originalDevice = new Device(device);
            device.setNotificationSettings(notificationSettings);
            // The request is sent and the row updated at once;
            // DeviceNotificationSettingsUpdateEvent later confirms the change or reverts it.
            updateDeviceNotifications(device);
            devicesAdapter.updateDevice(device);
        }
    }

    private void onDeleteClick(final View view) {
        confirmDeleteMode();
    }

    private void onRenameClick(final View view) {
        listener.renameMode(currentMode, true);
    }

    private void loadModeDevices() {
        long modeId = currentMode.getId();

        // No request goes out when the id is 0 or rows are already shown, so repeated starts and
        // update events don't reload. The reply arrives as DevicesListForModeGetEvent.
        if (modeId != 0L && devicesAdapter.getItemCount() == 0) {
            IModesManager modesManager = (IModesManager) ServiceManager.getInstance().getManager("modes");
            detailsHolder.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            modesManager.getDevicesForMode(modeId);
        }
    }

    private void confirmDeleteMode() {
        // The mode that is currently running can't be deleted; the user only sees an explanation.
        if (currentMode.isRunCurrent()) {
            MaterialDialogFragment.newSimpleDialog(getString(R.string.mode_details_deletion_error_current), getString(R.string.ok), null).showDialog(getParentFragmentManager());
        } else {
            MaterialDialogFragment.createDialogWithListener(getString(R.string.mode_details_confirm_deletion_title), getString(R.string.mode_details_confirm_deletion_message), getString(R.string.confirm), getString(R.string.cancel), new MaterialDialogFragment.OnClickDialogListener() {
                @Override
                public void onPositiveClick(final DialogFragment dialog) {
                    // The result arrives as ModesDeleteEvent, which dismisses the wait dialog
                    // shown below.
                    IModesManager devicesManager = (IModesManager) ServiceManager.getInstance().getManager("modes");
                    devicesManager.removeMode(currentMode);
                    dialog.dismiss();
                    showWaitDialog();
                }

                @Override
                public void onNegativeClick(final DialogFragment dialog) {

                }
            }).showDialog(getParentFragmentManager());
        }
    }

    /**
     * Info, add and update events all go to updateMode, which ignores a null mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeInfoEvent(ModesInfoGetEvent event) {
        updateMode(event.getMode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicesListEvent(final DevicesListForModeGetEvent event) {
        // Progress is hidden and the custom controls are shown even when the event carries an
        // error, so rename and delete stay reachable.
        progressBar.setVisibility(View.GONE);
        sirenNotifications = event.getSirenNotifications();

        String error = event.getMessage();
        final List<Device> devices = event.getDevices();
        // An error message or a null list leaves the adapter as it was.
        if (TextUtils.isEmpty(error) && devices != null) {
            // For the OFF mode, sirens are removed from the received list in place before display.
            // For example, three devices with one siren show two rows.
            if (currentMode.getType() == Mode.Type.OFF) {
                for (final Iterator<Device> it = devices.iterator(); it.hasNext(); ) {
                    final Device d = it.next();
                    if (d.getType() == Device.Type.SIREN) {
                        it.remove();
                    }
                }
            }
            devicesAdapter.setData(devices, sirenNotifications);
        }

        showCustomModeControls();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModesListEvent(ModesListGetEvent event) {
        // On success the list is replaced and currentMode is swapped for the entry with the same
        // id; if no entry matches, currentMode stays.
        if (TextUtils.isEmpty(event.getMessage())) {
            modes = event.getModes();
            long modeId = currentMode.getId();
            for (Mode mode : modes) {
                if (modeId == mode.getId()) {
                    currentMode = mode;
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeAddEvent(ModesAddEvent event) {
        updateMode(event.getMode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeDeleteEvent(ModesDeleteEvent event) {
        // The wait dialog is dismissed for every result. With no message and isDeleted false, the
        // screen simply stays open.
        dismissWaitDialog();

        if (!TextUtils.isEmpty(event.getMessage())) {
            showErrorDialog(event.getMessage());
        } else if (event.isDeleted()) {
            getActivity().onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotificationSettingsUpdateEvent(final DeviceNotificationSettingsUpdateEvent event) {
        // On failure the adapter goes back to originalDevice, the copy saved before the edit.
        if (!event.isSuccess()) {
            HMLog.debug(TAG, "Can't update device notifications settings: " + event.getMessage());
            if (originalDevice != null) {
                devicesAdapter.updateDevice(originalDevice);
            }
            // Cleared so that the next success is not taken for an undo.
            pendingDevice = null;
        } else {
            // A success counts as canceled when it answers an undo: restoreDevice sets
            // pendingDevice to originalDevice, so the settings are equal. After a new edit
            // pendingDevice is null, which gives the applied message with an undo action.
            boolean isCanceled = pendingDevice != null && pendingDevice.getNotificationSettings().equals(originalDevice.getNotificationSettings());
            pendingDevice = null;

            Snackbar snackbar = Snackbar.make(devicesList, isCanceled ? R.string.changes_canceled : R.string.changes_applied, Snackbar.LENGTH_LONG);

            if (!isCanceled) {
                snackbar.setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restoreDevice();
                    }
                });
            }
            snackbar.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeUpdatedEvent(ModesUpdateEvent event) {
        updateMode(event.getMode());
    }

    private void updateMode(final Mode mode) {
        if (mode != null) {
            // For custom modes, the cached list entry and the toolbar also take the new name.
            setMode(mode);
            if (mode.getType() == Mode.Type.CUSTOM) {
                updateModeName();
                updateToolbarTitle();
            }
            // Loads only while the adapter is empty, for example after an add event gives a new
            // mode its first non-zero id.
            loadModeDevices();
        }
    }

    private void restoreDevice() {
        // Marking the restore as pending makes its success event show the canceled message with no
        // further undo.
        pendingDevice = originalDevice;
        updateDeviceNotifications(pendingDevice);
        devicesAdapter.updateDevice(pendingDevice);
    }

    private void updateDeviceNotifications(final Device device) {
        Mode mode = currentMode;
        // Falls back to the argument when currentMode is null.
        if (mode == null) {
            mode = getArguments().getParcelable("mode");
        }
        IDeviceManager deviceManager = (IDeviceManager) ServiceManager.getInstance().getManager("device");
        // The outcome comes back as DeviceNotificationSettingsUpdateEvent.
        deviceManager.updateDeviceNotificationSettings(device.getDeviceId(), mode.getId(), device.getNotificationSettings());
    }

    private void showCustomModeControls() {
        if (currentMode.getType() == Mode.Type.CUSTOM) {
            renameView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorDialog(final String error) {
        MaterialDialogFragment.createDialogWithListener(getString(R.string.error_dlg_title_error), error, null, getString(R.string.ok), null).showDialog(getParentFragmentManager());
    }

    private void showWaitDialog() {
        if (waitDialog != null) {
            waitDialog.showDialog(getParentFragmentManager());
        }
    }

    private void dismissWaitDialog() {
        // Dismissed only while the dialog is attached to a fragment manager.
        if (waitDialog != null && waitDialog.isAdded()) {
            waitDialog.dismiss();
        }
    }

    /**
     * The arguments are rewritten so the newest mode survives the view being recreated, since
     * onCreateView reads "mode" from them.
     */
    private void setMode(final Mode mode) {
        currentMode = mode;

        Bundle arguments = getArguments();
        // Clearing removes every other argument key, leaving only "mode".
        arguments.clear();
        arguments.putParcelable("mode", currentMode);

    }

    private void updateModeName() {
        long id = currentMode.getId();
        // Renames the cached entry with the same id; modes must be non-null here.
        for (Mode mode : modes) {
            if (id == mode.getId()) {
                mode.setName(currentMode.getName());
                break;
            }
        }
    }

    private void updateToolbarTitle() {
        ToolbarHolder toolbarHolder = (ToolbarHolder) getActivity();
        toolbarHolder.getSupportActionBar().setTitle(currentMode.getName());
    }
}
