/*
 * Shows one device's details screen: an icon, status, connection, battery and tamper summaries,
 * plus rows for log, notifications, contacts, rename, PIN and unpair. The device comes from the
 * arguments bundle and is kept in the device field. Event-bus handlers patch that field in place,
 * then refreshViews redraws the summaries. Handlers receive events only between onStart, which
 * registers and makes the opening device-manager request, and onStop, which unregisters. Rename,
 * tamper toggling and unpair go to device-manager calls, and their results return as events that
 * re-enable controls or show message dialogs. The host activity must implement
 * DeviceDetailsListener and ToolbarHolder.
 */
package com.dortevik.hm.ui.device;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.DeviceInfoGetEvent;
import com.dortevik.hm.core.events.DeviceRenameEvent;
import com.dortevik.hm.core.events.DeviceTamperNotificationEvent;
import com.dortevik.hm.core.events.DeviceTamperNotificationUpdateEvent;
import com.dortevik.hm.core.events.DeviceUnpairEvent;
import com.dortevik.hm.core.events.TeloStatusGetEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceStatus;
import com.dortevik.hm.core.models.TamperNotifications;
import com.dortevik.hm.core.models.TeloStatus;
import com.dortevik.hm.core.utils.TeloUtils;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.DeviceUtils;
import com.dortevik.hm.utils.SystemUtils;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class DeviceDetailsFragment extends BaseFragment
    implements View.OnClickListener, HomeFragment
{
    private ImageView iconView;
    private PreferenceItem statusItem;
    private PreferenceItem connectionItem;
    private PreferenceItem tamperItem;
    private PreferenceItem batteryItem;
    private PreferenceItem renameItem;
    private PreferenceItem unpairItem;
    private PreferenceSwitchItem tamperSwitch;
    private DeviceDetailsListener listener;
    /**
     * Local copy of the shown device, first read from arguments and then changed in place by the
     * info and rename event handlers.
     */
    private Device device;
    /**
     * Set in onStart before the bus registration, so the event handlers and the rename dialog that
     * use it find it non-null.
     */
    private ActionBar actionBar;
    /**
     * Last tamper settings reported for the device; stays null until a
     * DeviceTamperNotificationEvent carries settings, and the switch handler mutates it before
     * sending it.
     */
    private TamperNotifications tamperNotifications;
    /**
     * Copy of the settings as they were before the latest toggle, used to roll the switch back if
     * the update fails.
     */
    private TamperNotifications pendingTamperNotifications;

    @Override
    public void onStop()
    {
        // Unregisters here, pairing with the register call in onStart, so events stop reaching this
        // fragment while it is not showing.
        ServiceManager.getInstance().getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // onCreateView runs before this and fills device from the arguments, so the saved copy is
        // used only when that left device null.
        if (device == null && savedInstanceState != null)
        {
            device = savedInstanceState.getParcelable("dashboardDevice");
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement DeviceDetailsListener.
        listener = (DeviceDetailsListener) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu, and with it the device_info item handled in onOptionsItemSelected, exists only
        // in debug builds.
        if (SystemUtils.isDebugBuild())
        {
            inflater.inflate(R.menu.device_details_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout =
                inflater.inflate(R.layout.fragment_device_details, container, false);

        Bundle args = getArguments();
        if (args == null)
        {
            // The device must arrive under the "dashboardDevice" key, the same key
            // onSaveInstanceState writes.
            throw new IllegalArgumentException("Device must be passed");
        }

        device = args.getParcelable("dashboardDevice");

        iconView = layout.findViewById(R.id.device_details_icon);
        statusItem = layout.findViewById(R.id.device_details_status);
        tamperItem = layout.findViewById(R.id.device_details_tamper);
        batteryItem = layout.findViewById(R.id.device_details_battery);
        connectionItem = layout.findViewById(R.id.device_details_connection);
        PreferenceItem logItem = layout.findViewById(R.id.device_details_log);
        PreferenceItem notificationItem =
                layout.findViewById(R.id.device_details_notification);
        PreferenceItem contactsItem = layout.findViewById(R.id.device_details_contacts);
        renameItem = layout.findViewById(R.id.device_details_rename);
        final PreferenceItem pinItem = layout.findViewById(R.id.device_details_pin);
        unpairItem = layout.findViewById(R.id.device_details_unpair);
        tamperSwitch = layout.findViewById(R.id.device_details_tamper_notification);

        // Kept disabled until a tamper event brings the current settings, so the user cannot
        // toggle an unknown state.
        tamperSwitch.setEnabled(false);
        // Motion detectors and garage doors hide both tamper rows. Keypads, below, hide those rows
        // plus notification, contacts and connection, and are the only type that shows the PIN
        // row.
        if (device.getType() == Device.Type.MOTION_DETECTOR_SERCOMM) {
            tamperItem.setVisibility(View.GONE);
            tamperSwitch.setVisibility(View.GONE);
        }
        if (device.getType() == Device.Type.GARAGE_DOOR) {
            tamperItem.setVisibility(View.GONE);
            tamperSwitch.setVisibility(View.GONE);
        }

        if (device.getType() == Device.Type.KEYPAD)
        {
            tamperItem.setVisibility(View.GONE);
            tamperSwitch.setVisibility(View.GONE);
            notificationItem.setVisibility(View.GONE);
            contactsItem.setVisibility(View.GONE);
            connectionItem.setVisibility(View.GONE);
            pinItem.setVisibility(View.VISIBLE);
        }
        else
        {
            pinItem.setVisibility(View.GONE);
        }

        updateUnpairTitle();

        // With no status cached yet, the base is treated as online and ready, so the unpair row
        // starts enabled. A later TeloStatusGetEvent corrects it.
        TeloStatus teloStatus =
                ((ITeloManager) ServiceManager.getInstance().getManager("telo")).getTeloStatus();
        boolean isOnline = true;
        boolean isReady = true;
        if (teloStatus != null)
        {
            isOnline = teloStatus.getControllerConnectionStatus() == TeloStatus.ConnectionStatus.ONLINE;
            isReady = TeloUtils.isBaseReadyToWork(teloStatus);
        }
        updateUnpairButton(isOnline, isReady);

        logItem.setOnClickListener(this);
        notificationItem.setOnClickListener(this);
        contactsItem.setOnClickListener(this);
        renameItem.setOnClickListener(this);
        pinItem.setOnClickListener(this);
        unpairItem.setOnClickListener(this);

        refreshViews();

        return layout;
    }

    /**
     * Redraws the icon and every summary from the device field; callers update that field first.
     */
    private void refreshViews()
    {
        updateIcon();
        updateConnectionItem(device);
        updateStatusItem(device);
        updateBatteryItem(device);
        updateTamperItem(device);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.device_details_log)
        {
            listener.openLog(device);
        }
        else if (id == R.id.device_details_notification)
        {
            listener.openNotifications(device);
        }
        else if (id == R.id.device_details_contacts)
        {
            // Contacts reuse the recipients callback inherited from NotificationRecepientsListener
            // rather than a device-specific one.
            listener.onRecipientsUpdated();
        }
        else if (id == R.id.device_details_rename)
        {
            showRenameDialog();
        }
        else if (id == R.id.device_details_pin)
        {
            listener.openPinSettings();
        }
        else if (id == R.id.device_details_unpair)
        {
            // The base readiness is checked again at click time, since it may have changed after
            // the button state was last set.
            if(TeloUtils.isTeloBaseReadyToWork()) {
                showUnpairConfirmDialog();
            } else {
                showActionFailedDialog();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceInfoGetEvent(@NonNull DeviceInfoGetEvent event)
    {
        // This local shadows the field, so the updates below name the field as
        // DeviceDetailsFragment.this.device.
        Device device = event.getDevice();
        if (isCurrentDevice(device))
        {
            String message = event.getMessage();
            if (!TextUtils.isEmpty(message))
            {
                showMessageDialog(message);
            }
            // Only type, status, name and state are copied from the event; other fields of the
            // shown device keep their earlier values.
            DeviceDetailsFragment.this.device.setType(device.getType());
            DeviceDetailsFragment.this.device.setStatus(device.getStatus());
            DeviceDetailsFragment.this.device.setDeviceName(device.getDeviceName());
            DeviceDetailsFragment.this.device.setState(device.getState());

            actionBar.setTitle(device.getDeviceName());
            updateUnpairTitle();

            refreshViews();
        }
        // Re-enables the rename row, which the rename dialog disabled, on every info event,
        // whether or not it matches this device.
        renameItem.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceTamperNotificationEvent(@NonNull DeviceTamperNotificationEvent event)
    {
        // Stored even when null, which makes the switch handler take its no-settings branch on the
        // next toggle.
        tamperNotifications = event.getNotifications();
        String message = event.getMessage();
        if (tamperNotifications != null)
        {
            // The checked state is set before setTamperSwitchListener attaches the handler.
            tamperSwitch.setChecked(tamperNotifications.isTamperNotifications());
            tamperSwitch.setEnabled(true);
            setTamperSwitchListener();
        }
        else if (!TextUtils.isEmpty(message))
        {
            MaterialDialogFragment
                    .createDialogWithListener(getString(R.string.error_dlg_title_error), message, null, getString(R.string.ok), null)
                    .showDialog(getParentFragmentManager());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceTamperNotificationUpdateEvent(@NonNull DeviceTamperNotificationUpdateEvent event)
    {
        String message = event.getMessage();
        TamperNotifications notifications = event.getNotifications();

        // Re-enabled on any update reply, success or failure, because the handler disabled it when
        // sending.
        tamperSwitch.setEnabled(true);
        if (notifications != null)
        {
            // On success the reported settings become current; pendingTamperNotifications is left
            // as it is and is overwritten on the next toggle.
            tamperNotifications = notifications;
        }
        else if (!TextUtils.isEmpty(message))
        {
            // The handler is removed so the rollback below cannot reach it and send another
            // update.
            clearTamperSwitchListener();

            // Example: the user turns tamper alerts off, so the copy holds true and the sent
            // settings hold false. On failure the settings revert to the copy and the switch is
            // checked again.
            if (pendingTamperNotifications != null)
            {
                tamperNotifications = pendingTamperNotifications;
                tamperSwitch.setChecked(pendingTamperNotifications.isTamperNotifications());
            }
            setTamperSwitchListener();
            pendingTamperNotifications = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUnpairEvent(@NonNull DeviceUnpairEvent event)
    {
        // Only a matching device's message is shown. This handler does not leave the screen or
        // change the device.
        if (isCurrentDeviceId(event.getDeviceId()))
        {
            String message = event.getMessage();
            if (!TextUtils.isEmpty(message))
            {
                showMessageDialog(message);
            }
        }
    }

    /**
     * Handles rename replies: updates the stored name and the toolbar title, which the rename
     * dialog had already set optimistically.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdateEvent(@NonNull DeviceRenameEvent event)
    {
        Device item = event.getDevice();
        if (isCurrentDevice(item))
        {
            String message = event.getMessage();
            if (!TextUtils.isEmpty(message))
            {
                showMessageDialog(message);
            }
            DeviceDetailsFragment.this.device.setDeviceName(item.getDeviceName());
            actionBar.setTitle(item.getDeviceName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeloStatusChanged(TeloStatusGetEvent event)
    {
        TeloStatus teloStatus = event.getTeloStatus();
        // A null status is ignored here, unlike onCreateView, where null counts as online and
        // ready.
        if (teloStatus != null)
        {
            refreshViews();
            updateUnpairButton(teloStatus.getControllerConnectionStatus() == TeloStatus.ConnectionStatus.ONLINE, TeloUtils.isBaseReadyToWork(teloStatus));
        }
    }

    private boolean isCurrentDevice(Device device)
    {
        return device != null && isCurrentDeviceId(device.getDeviceId());
    }

    private boolean isCurrentDeviceId(long id)
    {
        // Matches by id alone, so an event's copy of the same device counts as current.
        return id == this.device.getDeviceId();
    }

    @Override
    public boolean isReady()
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.device_info)
        {
            DeviceDebugInfoActivity.start(getActivity(), device);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle()
    {
        return HomeFragmentFactory.deviceDetailsTag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("dashboardDevice", device);
    }

    private void clearTamperSwitchListener()
    {
        tamperSwitch.setOnCheckedChangeListener(null);
    }

    private void renameDevice(long deviceId, String name)
    {
        ((IDeviceManager) ServiceManager.getInstance().getManager("device"))
                .renameDevice(deviceId, name);
    }

    private void updateBatteryItem(Device device)
    {
        setItemSummary(batteryItem, DeviceUtils.getBatteryStatusText(getContext(), device));
    }

    private void updateConnectionItem(Device device)
    {
        setItemSummary(connectionItem, DeviceUtils.getConnectionStatusText(getContext(), device));
    }

    private void updateIcon()
    {
        boolean isAlert = device.getStatus().getSensorStatus() == DeviceStatus.SensorStatus.ALARM;
        int id = device.getType().getIcDetailsIconId(isAlert);
        iconView.setImageResource(id);
    }

    private void setTamperSwitchListener()
    {
        tamperSwitch
                .setOnCheckedChangeListener(new PreferenceSwitchItem.OnCheckedChangeListener()
                {
                    @Override
                    public void onSwitchChecked(PreferenceSwitchItem item, boolean checked)
                    {
                        // With no settings loaded the switch is disabled, and the same
                        // device-manager call made in onStart is issued again. The switch stays
                        // disabled until a tamper update event re-enables it.
                        if (tamperNotifications == null)
                        {
                            tamperSwitch.setEnabled(false);
                            ((IDeviceManager) ServiceManager.getInstance().getManager("device"))
                                    .rebootDevice(device.getDeviceId());
                        }
                        else
                        {
                            // The copy is taken before the mutation below, so it holds the state
                            // to restore if the update reply carries an error.
                            pendingTamperNotifications = new TamperNotifications(tamperNotifications);
                            tamperNotifications.setTamperNotifications(checked);

                            tamperSwitch.setEnabled(false);
                            ((IDeviceManager) ServiceManager.getInstance().getManager("device"))
                                    .setTamperNotifications(device.getDeviceId(), tamperNotifications);
                        }
                    }
                });
    }

    private void updateStatusItem(Device device)
    {
        // Keypads show their connection summary as status
        if (this.device.getType() == Device.Type.KEYPAD)
        {
            setItemSummary(statusItem, DeviceUtils.getConnectionStatusText(getContext(), device));
        }
        else
        {
            setItemSummary(statusItem, DeviceUtils.getSensorStatusText(getContext(), device));
        }
    }

    private void setItemSummary(PreferenceItem item, Spannable summary)
    {
        item.setSummary(summary);
    }

    private void updateTamperItem(Device device)
    {
        setItemSummary(tamperItem, DeviceUtils.getTamperStatusText(getContext(), device));
    }

    private void updateUnpairTitle()
    {
        // Active devices are offered "unpair"; devices in any other state are offered "delete".
        String name = device.getState() == Device.State.ACTIVE ?
                getString(R.string.device_details_unpair) :
                getString(R.string.device_details_delete);
        unpairItem.setTitle(name);
    }

    private void updateUnpairButton(boolean isOnline, boolean isBaseReady)
    {
        Context context = getContext();
        // All three settings need both flags. Example: online but base not ready gives gray text,
        // no click listener and a disabled row.
        int color = ContextCompat.getColor(context,
                isOnline && isBaseReady?
                        R.color.colorTextRed : R.color.colorTextGray);
        unpairItem.setTitleColor(color);
        unpairItem.setOnClickListener(
                isOnline && isBaseReady ? this : null);
        unpairItem.setEnabled(isOnline && isBaseReady);
    }

    private void showMessageDialog(String message)
    {
        MaterialDialogFragment
                .newSimpleDialog(message, getString(R.string.ok), null)
                .showDialog(getParentFragmentManager());
    }

    private void showRenameDialog()
    {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The current name is shown as the hint, not as text, so the field starts empty.
        TextInputLayout v = (TextInputLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_rename_device, null, false);
        final EditText editText = v.getEditText();
        v.setHint(device.getDeviceName());

        final MaterialDialogFragment fragment = MaterialDialogFragment
                .createDialogWithView(
                        getString(R.string.device_details_rename),
                        null,
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        v,
                        new MaterialDialogFragment.OnClickDialogListener()
                        {
                            @Override
                            public void onPositiveClick(DialogFragment dialog)
                            {
                                String newName = editText.getText().toString();
                                // An empty name leaves the dialog open and sends nothing.
                                if (!TextUtils.isEmpty(newName))
                                {
                                    // Disabled until a DeviceInfoGetEvent re-enables it. The title
                                    // changes at once, before the rename reply arrives.
                                    renameItem.setEnabled(false);
                                    actionBar.setTitle(newName);
                                    renameDevice(device.getDeviceId(), newName);
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onNegativeClick(DialogFragment dialog) { }
                        });

        View.OnFocusChangeListener opl = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Asks for the soft keyboard through the dialog's window when the name field
                    // gains focus.
                    SystemUtils.setSoftInputStateVisible(fragment.getDialog().getWindow());
                }
            }
        };

        editText.setOnFocusChangeListener(opl);
        fragment.showDialog(activity.getSupportFragmentManager());
    }

    private void showUnpairConfirmDialog()
    {
        MaterialDialogFragment fragment = MaterialDialogFragment
                .createDialogWithListener(
                        getString(R.string.device_details_confirm_unpairing_title),
                        getString(R.string.device_details_confirm_unpairing_message),
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new MaterialDialogFragment.OnClickDialogListener()
                        {
                            @Override
                            public void onPositiveClick(DialogFragment dialog)
                            {
                                // The confirmed unpair is sent as the device manager's
                                // selectDevice call with this device's id. The reply arrives as a
                                // DeviceUnpairEvent.
                                unpairDevice(device);
                                dialog.dismiss();
                            }

                            @Override public void onNegativeClick(DialogFragment dialog) { }
                        });

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // With no attached activity the dialog is built but not shown.
        if (activity != null)
        {
            fragment.showDialog(activity.getSupportFragmentManager());
        }
    }

    private void unpairDevice(Device device)
    {
        ((IDeviceManager) ServiceManager.getInstance().getManager("device"))
                .selectDevice(device.getDeviceId());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The toolbar title is set and subscriptions are registered each time the fragment becomes
        // visible, then the device's tamper setting is requested. Its response arrives as a
        // DeviceTamperNotificationEvent.
        actionBar = ((ToolbarHolder) getActivity()).getSupportActionBar();
        actionBar.setTitle(device.getDeviceName());
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Registration happens after actionBar is assigned, because every handler that runs after
        // registration may use it.
        ServiceManager.getInstance().getEventBus().register(this);

        ((IDeviceManager) ServiceManager.getInstance().getManager("device"))
                .rebootDevice(device.getDeviceId());
    }
}
