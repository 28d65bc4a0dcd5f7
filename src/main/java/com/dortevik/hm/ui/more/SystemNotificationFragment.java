/*
 * Shows the account's system-notification settings as a set of switches, lets the user edit them
 * and posts the edited set back through the account manager. onStart registers on the event bus
 * and requests an account refresh. A SystemNotificationsEvent fills the switches and keeps two
 * objects: notifications holds the last state received, and savedNotifications is the copy the
 * switches edit. Save is enabled only while the two differ. Saving disables the switches until a
 * SystemNotificationsUpdateEvent either restores the received state or adopts the edited copy as
 * the new baseline.
 */
package com.dortevik.hm.ui.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.SystemNotificationsEvent;
import com.dortevik.hm.core.events.SystemNotificationsUpdateEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.SystemNotifications;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class SystemNotificationFragment extends BaseFragment implements HomeFragment, PreferenceSwitchItem.OnCheckedChangeListener {

    /**
     * Baseline for the Save button: the last state received, or the edited copy once an update
     * event adopts it.
     */
    private SystemNotifications notifications;
    /**
     * Working copy that onSwitchChecked writes and saveSettings posts; despite its name it holds
     * the edits that have not been saved yet.
     */
    private SystemNotifications savedNotifications;

    private PreferenceSwitchItem scheduledModeSwitch;
    private PreferenceSwitchItem geofencingModeSwitch;
    private PreferenceSwitchItem allModeSwitch;
    private PreferenceSwitchItem userManualSwitches;
    private PreferenceSwitchItem teloLosesPowerSwitch;

    private PreferenceSwitchItem userGeofenceTriggersSwitch;

    private PreferenceSwitchItem remindersAwaySwitch;
    private PreferenceSwitchItem reminderBatteriesSwitch;
    private PreferenceSwitchItem reminderReconnectSensorsSwitch;

    private View systemSettingsLayout;

    /**
     * Null until onCreateOptionsMenu runs, while updateSaveButton and saveSettings dereference it.
     */
    private MenuItem saveMenuItem;

    private MaterialProgressBar progressBar;

    // Stops receiving events while the fragment is not in the foreground.
    @Override
    public void onStop() {
        // Unregistering before super.onStop means no settings event reaches the fragment after it
        // has stopped.
        ServiceManager.getInstance().getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.notification_settings_menu, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        // Sets the initial state of Save from whatever settings are already held; with nothing
        // loaded it starts disabled.
        updateSaveButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_system_notifications, container, false);

        allModeSwitch = content.findViewById(R.id.notif_system_all_mode_switch);
        // Every switch starts disabled, so nothing can be toggled before a
        // SystemNotificationsEvent supplies values and the savedNotifications copy that
        // onSwitchChecked writes into.
        allModeSwitch.getSwitch().setEnabled(false);

        geofencingModeSwitch =  (PreferenceSwitchItem) content.findViewById(R.id.notif_system_geofencing_mode_switch);
        geofencingModeSwitch.getSwitch().setEnabled(false);

        userGeofenceTriggersSwitch =  (PreferenceSwitchItem) content.findViewById(R.id.notif_system_user_geofence_triggers);
        userGeofenceTriggersSwitch.getSwitch().setEnabled(false);

        remindersAwaySwitch = content.findViewById(R.id.notif_system_reminders_switch_away);
        remindersAwaySwitch.getSwitch().setEnabled(false);

        scheduledModeSwitch = content.findViewById(R.id.notif_system_scheduled_mode_switch);
        scheduledModeSwitch.getSwitch().setEnabled(false);

        userManualSwitches = content.findViewById(R.id.notif_system_user_manually_switches);
        userManualSwitches.getSwitch().setEnabled(false);

        teloLosesPowerSwitch =  (PreferenceSwitchItem) content.findViewById(R.id.notif_system_telo_loses_power);
        teloLosesPowerSwitch.getSwitch().setEnabled(false);

        reminderBatteriesSwitch = content.findViewById(R.id.notif_system_reminder_batteries);
        reminderBatteriesSwitch.getSwitch().setEnabled(false);

        reminderReconnectSensorsSwitch =  (PreferenceSwitchItem) content.findViewById(R.id.notif_system_reminder_reconnect_sensors);
        reminderReconnectSensorsSwitch.getSwitch().setEnabled(false);

        // The progress bar is hidden after any settings event, but the settings layout becomes
        // visible only after a successful load.
        progressBar = content.findViewById(R.id.system_settings_progress);

        systemSettingsLayout = content.findViewById(R.id.system_settings_layout);

        return content;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotificationEvent(final SystemNotificationsEvent event) {

        // notifications is replaced even when the event carries an error message, so a failed load
        // can change the baseline used by updateSaveButton.
        notifications = event.getSystemNotifications();
        final String message = event.getMessage();

        // Counts as success only with data and an empty message. With a message, only the dialog
        // is shown and the switches keep their values. With null data and no message, only the
        // progress bar is hidden.
        if (notifications != null && TextUtils.isEmpty(message)) {

            // Listeners are removed first so the setChecked calls below do not come back through
            // onSwitchChecked and edit savedNotifications.
            detachSwitchListeners();

            scheduledModeSwitch.setChecked(notifications.isScheduledModeSwitch());
            scheduledModeSwitch.getSwitch().setEnabled(true);

            // One switch stands for two flags. For example, manual true and canceled false shows
            // the switch off, and turning it on sets both flags to true.
            userManualSwitches.setChecked(notifications.isManualModeSwitch() && notifications.isAlertCanceledByUser());
            userManualSwitches.getSwitch().setEnabled(true);

            teloLosesPowerSwitch.setChecked(notifications.isPowerInternetLost());
            teloLosesPowerSwitch.getSwitch().setEnabled(true);

            geofencingModeSwitch.setChecked(notifications.isGeoModeSwitch());
            geofencingModeSwitch.getSwitch().setEnabled(true);

            userGeofenceTriggersSwitch.setChecked(notifications.isGeoLocationChanged());
            userGeofenceTriggersSwitch.getSwitch().setEnabled(true);

            remindersAwaySwitch.setChecked(notifications.isSwitchToAwayReminder());
            remindersAwaySwitch.getSwitch().setEnabled(true);

            reminderBatteriesSwitch.setChecked(notifications.isBadBatteries());
            reminderBatteriesSwitch.getSwitch().setEnabled(true);

            reminderReconnectSensorsSwitch.setChecked(notifications.isSensorDisconnected());
            reminderReconnectSensorsSwitch.getSwitch().setEnabled(true);

            allModeSwitch.setChecked(notifications.isModeSwitchAnnouncement());
            allModeSwitch.getSwitch().setEnabled(true);

            attachSwitchListeners();

            // The copy is made from the values just shown, so both objects start equal and a later
            // updateSaveButton finds no change.
            savedNotifications = new SystemNotifications(notifications);

            systemSettingsLayout.setVisibility(View.VISIBLE);

        } else if (!TextUtils.isEmpty(message)) {
            MaterialDialogFragment.createDialogWithListener(
                    getString(R.string.error_dlg_title_error),
                    message,
                    null,
                    getString(R.string.ok),
                    null
            ).showDialog(getParentFragmentManager());
        }

        // Runs on every path, including error and empty events.
        progressBar.setVisibility(View.GONE);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotificationUpdateEvent(final SystemNotificationsUpdateEvent event) {

        final String message = event.getMessage();
        // The error dialog is independent of the enabled flag handled below.
        if(!TextUtils.isEmpty(message)) {
            MaterialDialogFragment.createDialogWithListener(
                    getString(R.string.error_dlg_title_error),
                    message,
                    null,
                    getString(R.string.ok),
                    null
            ).showDialog(getParentFragmentManager());
        }

        // When getEnabled is false, the edits are dropped: the switches go back to the last
        // received values and the working copy is reset to match them.
        if(!event.getEnabled()) {

            detachSwitchListeners();

            if (notifications != null) {

                scheduledModeSwitch.setChecked(notifications.isScheduledModeSwitch());

                userManualSwitches.setChecked(notifications.isManualModeSwitch() && notifications.isAlertCanceledByUser());

                teloLosesPowerSwitch.setChecked(notifications.isPowerInternetLost());

                geofencingModeSwitch.setChecked(notifications.isGeoModeSwitch());

                userGeofenceTriggersSwitch.setChecked(notifications.isGeoLocationChanged());

                remindersAwaySwitch.setChecked(notifications.isSwitchToAwayReminder());

                reminderBatteriesSwitch.setChecked(notifications.isBadBatteries());

                reminderReconnectSensorsSwitch.setChecked(notifications.isSensorDisconnected());

                allModeSwitch.setChecked(notifications.isModeSwitchAnnouncement());

                savedNotifications = new SystemNotifications(notifications);
            }

            attachSwitchListeners();
        } else if (savedNotifications != null) {
            // Otherwise the edited copy becomes the new baseline. A fresh copy keeps later edits
            // to savedNotifications from changing notifications as well.
            notifications = new SystemNotifications(savedNotifications);
        }

        // With a baseline present, both branches leave the two objects equal, so Save is disabled.
        // The switches that saveSettings disabled are turned back on.
        updateSaveButton();
        setSwitchesEnabled(true);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    // Handles the save action of the options menu.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_save) {
            saveSettings();
        }
        // The result of super is returned for every item, including save.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSwitchChecked(PreferenceSwitchItem switchItem, boolean isChecked) {
        // Each switch writes only to savedNotifications, so notifications stays the baseline until
        // an update event adopts the edits. savedNotifications must be non-null here.
        int id = switchItem.getId();
        if(id == R.id.notif_system_scheduled_mode_switch) {
            savedNotifications.setScheduledModeSwitch(isChecked);
        }
        else if(id == R.id.notif_system_user_manually_switches) {
            savedNotifications.setManualModeSwitch(isChecked);
            savedNotifications.setAlertCanceledByUser(isChecked);
        }
        else if(id == R.id.notif_system_telo_loses_power) {
            savedNotifications.setPowerInternetLost(isChecked);
        }
        else if(id == R.id.notif_system_geofencing_mode_switch) {
            savedNotifications.setGeoModeSwitch(isChecked);
        }
        else if(id == R.id.notif_system_user_geofence_triggers) {
            savedNotifications.setGeoLocationChanged(isChecked);
        }
        else if(id == R.id.notif_system_reminders_switch_away) {
            savedNotifications.setSwitchToAwayReminder(isChecked);
        }
        else if(id == R.id.notif_system_reminder_batteries) {
            savedNotifications.setBadBatteries(isChecked);
        }
        else if(id == R.id.notif_system_reminder_reconnect_sensors) {
            savedNotifications.setSensorDisconnected(isChecked);
        }
        else if(id == R.id.notif_system_all_mode_switch){
            savedNotifications.setModeSwitchAnnouncement(isChecked);
        }

        // For example, turning the batteries switch off and back on makes the two objects equal
        // again, so Save is disabled again.
        updateSaveButton();
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.systemNotificationTag;
    }

    // Sets up the toolbar, subscribes to events and requests the current settings.
    @Override
    public void onStart() {

        super.onStart();

        // Assumes the host activity implements ToolbarHolder and has a support action bar.
        ActionBar actionBar = ((ToolbarHolder) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.more_notif_system_notifications);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Registration here pairs with unregistration in onStop, so events reach this fragment only
        // while it is in the foreground. The account refresh is requested after registering.
        ServiceManager.getInstance().getEventBus().register(this);
        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
        accountManager.refreshAccount();
    }

    private void updateSaveButton() {
        // Having no data counts as unchanged, so Save stays disabled before the first load.
        boolean isSettingsEquals = notifications == null || notifications.equals(savedNotifications);
        saveMenuItem.setEnabled(!isSettingsEquals);
    }

    /**
     * Called only after the programmatic setChecked calls, so only user changes reach
     * onSwitchChecked.
     */
    private void attachSwitchListeners() {

        scheduledModeSwitch.setOnCheckedChangeListener(this);
        userManualSwitches.setOnCheckedChangeListener(this);
        teloLosesPowerSwitch.setOnCheckedChangeListener(this);
        geofencingModeSwitch.setOnCheckedChangeListener(this);
        userGeofenceTriggersSwitch.setOnCheckedChangeListener(this);
        remindersAwaySwitch.setOnCheckedChangeListener(this);
        reminderBatteriesSwitch.setOnCheckedChangeListener(this);
        reminderReconnectSensorsSwitch.setOnCheckedChangeListener(this);
        allModeSwitch.setOnCheckedChangeListener(this);
    }

    private void detachSwitchListeners() {

        scheduledModeSwitch.setOnCheckedChangeListener(null);
        userManualSwitches.setOnCheckedChangeListener(null);
        teloLosesPowerSwitch.setOnCheckedChangeListener(null);
        geofencingModeSwitch.setOnCheckedChangeListener(null);
        userGeofenceTriggersSwitch.setOnCheckedChangeListener(null);
        remindersAwaySwitch.setOnCheckedChangeListener(null);
        reminderBatteriesSwitch.setOnCheckedChangeListener(null);
        reminderReconnectSensorsSwitch.setOnCheckedChangeListener(null);
        allModeSwitch.setOnCheckedChangeListener(null);
    }

    private void setSwitchesEnabled(boolean isEnabled) {

        scheduledModeSwitch.getSwitch().setEnabled(isEnabled);
        userManualSwitches.getSwitch().setEnabled(isEnabled);
        teloLosesPowerSwitch.getSwitch().setEnabled(isEnabled);
        geofencingModeSwitch.getSwitch().setEnabled(isEnabled);
        userGeofenceTriggersSwitch.getSwitch().setEnabled(isEnabled);
        remindersAwaySwitch.getSwitch().setEnabled(isEnabled);
        reminderBatteriesSwitch.getSwitch().setEnabled(isEnabled);
        reminderReconnectSensorsSwitch.getSwitch().setEnabled(isEnabled);
        allModeSwitch.getSwitch().setEnabled(isEnabled);
    }

    private void saveSettings() {
        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
        // The switches and Save stay disabled until a SystemNotificationsUpdateEvent re-enables
        // them, so no edits are made between posting and that event.
        accountManager.postSystemNotifications(savedNotifications);

        setSwitchesEnabled(false);
        saveMenuItem.setEnabled(false);
    }
}
