/*
 * Shows a device's per-mode settings: for a siren, the sensor triggers of each mode; for any other
 * device, the notification settings of each mode plus an all-modes row. onCreateView registers
 * with the event bus and starts a load, and the results come back through the @Subscribe methods
 * on the main thread, which store the modes and settings, rebuild the adapter and switch views on.
 * Tapping a mode opens a settings activity whose result comes back in onActivityResult. There the
 * new settings are applied locally and saved, either through the host listener or directly through
 * the device manager. For notification changes, a snapshot taken before the change backs the undo
 * offered after a successful update.
 */
package com.dortevik.hm.ui.device;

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
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.DeviceNotificationSettingsGetEvent;
import com.dortevik.hm.core.events.DeviceNotificationSettingsUpdateEvent;
import com.dortevik.hm.core.events.ModesListForDeviceGetEvent;
import com.dortevik.hm.core.events.SirenTriggersEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.ISirenManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.CommonArray;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceNotification;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.ModeTriggers;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.core.models.SirenTriggerState;
import com.dortevik.hm.core.models.Trigger;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.ui.settings.NotificationSettingsActivity;
import com.dortevik.hm.ui.triggers.TriggerSettingsActivity;
import com.dortevik.hm.ui.triggers.TriggerVO;
import com.dortevik.hm.ui.triggers.TriggersModesAdapter;
import com.dortevik.hm.utils.HMLog;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnModeClickListener so either adapter calls onModeClick for a tapped row, and
 * HomeFragment so the host can ask for isReady and getTitle.
 */
public class DeviceSettingsFragment extends BaseFragment implements AbsModesAdapter.OnModeClickListener, HomeFragment {

    private static final String TAG = DeviceSettingsFragment.class.getSimpleName();


    /**
     * Set from the "device" argument in onCreateView and dereferenced straight away, so the
     * fragment must be created with that argument.
     */
    protected Device device;
    /**
     * Picks between the siren trigger flow and the notification flow in almost every method below.
     */
    protected boolean isSiren;
    /**
     * Read in onCreateView before inflation; when false, swipeRefreshLayout stays null, which is
     * why every use of it is guarded by this flag.
     */
    protected boolean swipeEnabled = true;

    protected TextView modeDescriptionView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView modesRecycler;
    private OnDeviceChangeListener deviceChangeListener;
    private View dividerStartView;
    private View dividerEndView;
    private TextView allModesView;

    /**
     * Replaced as a whole on each modes event, and changed in place by updateModeSettings and
     * resetModesToOff.
     */
    private List<Mode> modes = new ArrayList<>();
    
    /**
     * Null until the first notification result in onActivityResult, which fills it just before
     * applying a change; undo and the reset check in the update event compare against it.
     */
    private List<NotificationSettings> originalNotificationSettingsList;
    /**
     * Holds the modes' own settings objects, so in-place edits made for the all-modes case also
     * show up here.
     */
    private List<NotificationSettings> currentNotificationSettingsList;
    /**
     * Device-wide settings, replaced by the get event, by the modes event when it carries
     * settings, and by each all-modes update.
     */
    private NotificationSettings currentSettings;
    /**
     * The device-wide settings in force before the last all-modes update, sent back on undo when
     * there is no host listener.
     */
    private NotificationSettings previousSettings;
    /**
     * Trigger lists per mode id for sirens; onModeClick filters them by the tapped mode.
     */
    private List<ModeTriggersVO> modeTriggers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The layout depends on swipeEnabled, so the flag must be set before the view is created.
        if (swipeEnabled) {
            view = inflater.inflate(R.layout.fragment_device_settings_swipe, container, false);
            swipeRefreshLayout = view.findViewById(R.id.new_device_swipe_refresh);
            swipeRefreshLayout.setOnRefreshListener(this::refreshDeviceData);
        } else {
            view = inflater.inflate(R.layout.fragment_device_settings, container, false);
        }

        // The device must be read before isSiren, which every later choice of adapter and
        // visibility depends on.
        device = getDevice();
        isSiren = device.getType() == Device.Type.SIREN;

        modesRecycler = view.findViewById(R.id.new_device_modes_settings);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        modesRecycler.setNestedScrollingEnabled(false);
        modesRecycler.setLayoutManager(linearLayoutManager);

        dividerStartView = view.findViewById(R.id.new_device_divider_all_modes_start);
        dividerEndView = view.findViewById(R.id.new_device_divider_all_modes_end);
        allModesView = view.findViewById(R.id.new_device_all_modes);
        allModesView.setOnClickListener(this::onAllModesClick);
        // Both adapters start empty; refreshModesAdapter fills them once the modes arrive.
        AbsModesAdapter modesAdapter = isSiren ? new TriggersModesAdapter(getContext(), new ArrayList<>(), this)
                : new NotificationsModesAdapter(getContext(), new ArrayList<>(), this);
        modesRecycler.setAdapter(modesAdapter);
        modeDescriptionView = view.findViewById(R.id.new_device_mode_description);
        if (isSiren) modeDescriptionView.setVisibility(View.VISIBLE);
        // Registering before refreshDeviceData lets the load results reach the subscriber methods.
        // The matching unregister is in onDestroyView.
        ServiceManager.getInstance().getEventBus().register(this);
        refreshDeviceData();

        // Keeps the list hidden until a load result has been processed and carries data.
        updateViewVisibility(false, false);
        // Casts the host activity to ToolbarHolder, so this fragment only works inside an activity
        // of that type.
        setupActionBar();
        return view;
    }

    /**
     * The list shows only when both flags are true: for example, (true, false) stops the spinner
     * but keeps the list hidden. For sirens, the all-modes row and its dividers stay hidden
     * whatever the flags are.
     */
    private void updateViewVisibility(boolean isProcessed, boolean isDataLoaded) {
        final boolean shouldShow = isProcessed && isDataLoaded;

        if (isProcessed && swipeEnabled)
            swipeRefreshLayout.setRefreshing(false);
        modesRecycler.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        if (isSiren) {
            dividerStartView.setVisibility(View.GONE);
            dividerEndView.setVisibility(View.GONE);
            allModesView.setVisibility(View.GONE);
        } else {
            dividerStartView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            dividerEndView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            allModesView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns each ModeTriggers into a ModeTriggersVO with the same mode id. Each trigger's state is
     * carried across through its string value, so both state types must share the same string set.
     */
    private List<ModeTriggersVO> toModeTriggersVOs(List<ModeTriggers> modeTriggers) {
        final List<ModeTriggersVO> triggersVOS = new ArrayList<>();
        for (ModeTriggers modeTrigger : modeTriggers) {
            final List<Trigger> modeTriggerTriggers = modeTrigger.getTriggers();
            final List<TriggerVO> triggerVOS = new ArrayList<>();
            for (Trigger modeTriggerTrigger : modeTriggerTriggers) {
                triggerVOS.add(new TriggerVO(modeTriggerTrigger.getSensorId(),
                        modeTriggerTrigger.getDeviceType(),
                        modeTriggerTrigger.getSensorName(),
                        TriggerVO.State.Companion.fromStringValue(modeTriggerTrigger.getState().getStringValue())));
            }
            triggersVOS.add(new ModeTriggersVO(modeTrigger.getModeId(), triggerVOS));
        }
        return triggersVOS;
    }

    private void onAllModesClick(View v) {
        confirmAllModesChange();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView, so each new view registers once and a
        // destroyed view gets no more events.
        ServiceManager.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional; when it is absent, saves and undos go straight to the device
        // manager.
        if (context instanceof OnDeviceChangeListener)
            deviceChangeListener = (OnDeviceChangeListener) context;
        else
            HMLog.warn(TAG, "Host activity doesn't implement OnDeviceChangeListener...");
    }

    protected Device getDevice() {
        return getArguments().getParcelable("device");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotificationSettingsGetEvent(DeviceNotificationSettingsGetEvent e) {
        // An event without settings is ignored, so the views keep their current visibility.
        if (e.getSettings() != null)
            onNotificationSettingsLoaded(e.getSettings());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotificationSettingsUpdateEvent(final DeviceNotificationSettingsUpdateEvent n) {
        // On failure, the current settings list is re-applied one entry at a time, so the rows
        // show the model again.
        if (!n.isSuccess()) {
            HMLog.error(TAG, "Can't update device notifications settings: " + n.getMessage());
            if (currentNotificationSettingsList != null) {
                for (NotificationSettings currentNotificationSettings : currentNotificationSettingsList) {
                    applyNotificationSettings(currentNotificationSettings);
                }
            }
        } else {
            // True when the current list equals the original snapshot element by element, as after
            // an undo. Then the snackbar reads "changes canceled" and offers no undo action, which
            // stops undo from chaining.
            final boolean areSettingsReset = currentNotificationSettingsList != null && currentNotificationSettingsList.equals(originalNotificationSettingsList);
            final Snackbar snackbar = Snackbar.make(modesRecycler, areSettingsReset ? R.string.changes_canceled : R.string.changes_applied, Snackbar.LENGTH_LONG);
            if (!areSettingsReset)
                snackbar.setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo hands back the settings carried by this event, whose mode id picks
                        // the snapshot entry to send back.
                        revertNotificationSettings(n.getSettings());
                    }
                });
            snackbar.show();
            // Fetches the device settings again; the result arrives in
            // onDeviceNotificationSettingsGetEvent.
            reloadDevice();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModesListForDeviceGetEvent(ModesListForDeviceGetEvent e) {
        // This local shadows the field, and the visibility check at the end uses the event's list,
        // not the stored one.
        final List<Mode> modes = e.getModes();
        String error = e.getMessage();
        // An error message takes precedence over any modes in the same event.
        if (!TextUtils.isEmpty(error)) {
            if (deviceChangeListener != null)
                deviceChangeListener.onError(error);
        } else {
            if (modes != null) {
                this.modes = modes;
                this.modeTriggers = toModeTriggersVOs(e.getTriggers());

                NotificationSettings deviceNotificationSettings = e.getNotificationSettings();
                if (deviceNotificationSettings != null)
                    currentSettings = deviceNotificationSettings;
                // Read after currentSettings may have changed, so the list and device settings are
                // pushed to the host together.
                currentNotificationSettingsList = getModesNotificationSettings(this.modes);

                if (deviceChangeListener != null) {
                    deviceChangeListener.onModesLoaded(modes);
                    DeviceNotification deviceNotification = new DeviceNotification(currentNotificationSettingsList);
                    deviceChangeListener.setDeviceNotification(deviceNotification);
                }
                refreshModesAdapter();
            }
        }
        // Shows the list only with modes present and, for non-sirens, device settings known. For
        // example, a non-siren result with modes but no settings yet keeps the list hidden until
        // onNotificationSettingsLoaded.
        updateViewVisibility(true, modes != null && (isSiren || currentSettings != null));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSirenTriggersSave(SirenTriggersEvent e) {
        // The error dialog does not stop the reload that follows, so the list still refreshes
        // after a failed save.
        if (!TextUtils.isEmpty(e.getMessage()))
            showErrorDialog(e.getMessage());
        // Modes are reloaded once the save has finished, so the list shows the saved trigger states.
        refreshDeviceData();
    }

    /**
     * Builds new NotificationSettings objects, so the snapshot keeps its values when the modes'
     * settings are later edited in place.
     */
    protected ArrayList<NotificationSettings> toNotificationSettingsList(List<Mode> modes) {
        final ArrayList<NotificationSettings> settingsList = new ArrayList<>();
        for (Mode mode : modes) {
            settingsList.add(new NotificationSettings(mode.getNotificationSettings()));
        }
        return settingsList;
    }

    /**
     * Returns the modes' own settings objects rather than new ones, unlike
     * toNotificationSettingsList.
     */
    protected ArrayList<NotificationSettings> getModesNotificationSettings(List<Mode> modes) {
        final ArrayList<NotificationSettings> settingsList = new ArrayList<>();
        for (Mode mode : modes) {
            settingsList.add(mode.getNotificationSettings());
        }
        return settingsList;
    }

    protected void reloadDevice() {
        final IDeviceManager deviceManager = (IDeviceManager) ServiceManager.getInstance().getManager("device");
        deviceManager.loadNotificationSettings(device.getDeviceId());

        // The spinner stays on until updateViewVisibility is called with isProcessed true.
        if (swipeEnabled)
            swipeRefreshLayout.setRefreshing(true);
    }

    protected void refreshDeviceData() {
        final ServiceManager serviceManager = ServiceManager.getInstance();
        if (isSiren) {
            // Only the siren branch asks the host to show progress.
            if (deviceChangeListener != null)
                deviceChangeListener.showProgress();
            final ISirenManager sirenManager = (ISirenManager) serviceManager.getManager("siren");
            sirenManager.loadSirenModes(device.getDeviceId());
        } else {
            final IModesManager modesManager = (IModesManager) serviceManager.getManager("modes");
            modesManager.deleteMode(device.getDeviceId());
        }

        if (swipeEnabled)
            swipeRefreshLayout.setRefreshing(true);
    }

    protected void setupActionBar() {
        // The title is the device name for sirens and a fixed notifications label otherwise.
        final ActionBar actionBar = ((ToolbarHolder) getActivity()).getSupportActionBar();
        actionBar.setTitle(isSiren ? device.getDeviceName() : getString(R.string.device_details_notification));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Updates the model first and then rebuilds the adapter, so the rows show the new values.
     */
    protected void applyNotificationSettings(NotificationSettings settings) {
        updateModeSettings(settings);
        refreshModesAdapter();
    }

    /**
     * Mode id 0 means all modes: five fields are copied into every mode's existing settings
     * object. Any other id replaces the settings of the first mode with that id and stops; an id
     * matching no mode changes nothing. For example, id 0 with three modes updates all three
     * objects and then shifts currentSettings into previousSettings.
     */
    protected void updateModeSettings(NotificationSettings settings) {
        final long settingsModeId = settings.getModeId();
        for (Mode mode : modes) {
            if (settingsModeId == 0) {
                // All modes
                NotificationSettings modeSettings = mode.getNotificationSettings();
                modeSettings.setTelo(settings.getTelo());
                modeSettings.setSmsStatus(settings.getSms());
                modeSettings.setPushStatus(settings.getPush());
                modeSettings.setEmail(settings.getEmail());
                modeSettings.setPhone(settings.getPhone());
            } else if (settingsModeId == mode.getId()) {
                // Specific mode
                mode.setNotificationSettings(settings);
                break;
            }
        }
        if (settingsModeId == 0) {
            previousSettings = currentSettings;
            currentSettings = settings;
        }
    }

    /**
     * Needs originalNotificationSettingsList to be set, which holds because undo is offered only
     * after a change made in onActivityResult. revertedSettings stays null if no snapshot entry
     * has the changed mode id.
     */
    protected void revertNotificationSettings(NotificationSettings settings) {
        final long settingsModeId = settings.getModeId();
        // The current list is pointed at the snapshot itself, which is what makes the next success
        // event count as a reset.
        currentNotificationSettingsList = originalNotificationSettingsList;
        // Every original setting is re-applied; the one for the changed mode is sent back
        NotificationSettings revertedSettings = null;
        for (NotificationSettings notificationSettings : originalNotificationSettingsList) {
            applyNotificationSettings(notificationSettings);
            if (settingsModeId == notificationSettings.getModeId())
                revertedSettings = notificationSettings;
        }
        final DeviceNotification deviceNotification = new DeviceNotification(currentNotificationSettingsList);
        // With a host listener, only the listener gets the reverted list and no update is sent
        // from here.
        if (deviceChangeListener != null)
            deviceChangeListener.setDeviceNotification(deviceNotification);
        else if (settingsModeId == 0) {
            ((IDeviceManager) ServiceManager.getInstance().getManager("device"))
                    .updateNotificationSettings(device.getDeviceId(), previousSettings);
        } else {
            ((IDeviceManager) ServiceManager.getInstance().getManager("device"))
                    .updateDeviceNotificationSettings(device.getDeviceId(), settingsModeId, revertedSettings);
        }
    }

    /**
     * Reads the settings back from modes, so it must run after applyNotificationSettings, as
     * onActivityResult does, or it would send the old values.
     */
    protected void saveNotificationSettings(final NotificationSettings settings) {
        final ArrayList<NotificationSettings> settingsList = getModesNotificationSettings(modes);
        final DeviceNotification deviceNotification = new DeviceNotification(settingsList);
        if (deviceChangeListener != null)
            deviceChangeListener.setDeviceNotification(deviceNotification);
        else if (settings.getModeId() == 0) {
            ((IDeviceManager) ServiceManager.getInstance().getManager("device"))
                    .updateNotificationSettings(device.getDeviceId(), settings);
        } else {
            ((IDeviceManager) ServiceManager.getInstance().getManager("device"))
                    .updateDeviceNotificationSettings(device.getDeviceId(), settings.getModeId(), settings);
        }
    }

    protected void onNotificationSettingsLoaded(NotificationSettings settings) {
        currentSettings = settings;
        // Also needs the modes' settings list, so the list stays hidden until the modes event has
        // arrived as well.
        updateViewVisibility(true, currentNotificationSettingsList != null && currentSettings != null);
    }

    private void showErrorDialog(String error) {
        MaterialDialogFragment.newSimpleDialog(error, getString(R.string.ok), null).showDialog(getParentFragmentManager());
    }

    private void confirmAllModesChange() {
        final IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        final IPreferenceHelper preferenceHelper = storageManager.getPreferenceHelper();

        // The preference defaults to true, so the warning shows until the user picks "don't show
        // again".
        if (!preferenceHelper.getBoolean("all_modes_warning", true)) {
            openNewModeSettings();
            return;
        }

        final String title = getString(R.string.dlg_title_changes_to_all_modes);
        final String message = getString(R.string.dlg_msg_changes_to_all_modes);
        final String positive = getString(R.string.ok);
        final String negative = getString(R.string.cancel);
        final String neutral = getString(R.string.dont_show_again);
        MaterialDialogFragment.newThreeActionsDialog(getContext(), title, message, null, positive, negative, neutral,
                new MaterialDialogFragment.ThreeActionsDialogListener() {
                    @Override
                    public void onNeutralClick(DialogFragment dlg) {
                        // "Don't show again" stores false and only dismisses, so the settings
                        // screen opens on the next tap of the all-modes row.
                        preferenceHelper.putBoolean("all_modes_warning", false);
                        dlg.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogFragment dlg) {
                        dlg.dismiss();
                    }

                    @Override
                    public void onPositiveClick(DialogFragment dlg) {
                        dlg.dismiss();
                        openNewModeSettings();
                    }
                }).showDialog(getChildFragmentManager());
    }

    private void openNewModeSettings() {
        // Passes a Mode built with 0L, the same value updateModeSettings treats as all modes,
        // together with the device-wide settings.
        NotificationSettingsActivity.startFromFragment(this, new Mode(0L), currentSettings, device);
    }

    private void refreshModesAdapter() {
        // Changes the stored list in place before the adapter sees it: sirens lose their OFF
        // modes, and other devices get OFF moved to the front.
        resetModesToOff(modes);
        final AbsModesAdapter adapter = (AbsModesAdapter) modesRecycler.getAdapter();
        if (adapter instanceof TriggersModesAdapter) {
            ((TriggersModesAdapter) adapter).setModesAndTriggers(modes, modeTriggers);
        } else {
            adapter.setModes(modes);
        }
    }

    private void resetModesToOff(List<Mode> modes) {
        if (isSiren)
            ModeUtils.removeModesOfType(modes, Mode.Type.OFF);
        else
            ModeUtils.moveModeToFront(modes, Mode.Type.OFF);
    }

    @Override
    public void onModeClick(Mode mode) {
        // Gathers the triggers of every stored entry with the tapped mode's id, so duplicate
        // entries are joined into one list.
        if (isSiren) {
            final ArrayList<TriggerVO> modeTriggers = new ArrayList<>();
            for (ModeTriggersVO trigger : this.modeTriggers) {
                if (trigger.getModeId() == mode.getId()) {
                    modeTriggers.addAll(trigger.getTriggers());
                }
            }
            TriggerSettingsActivity.Companion companion = TriggerSettingsActivity.Companion;
            startActivityForResult(companion.createIntent(getContext(), mode, TriggerSettingsActivity.TriggersType.SIREN, modeTriggers), companion.getRequestCode());
        } else {
            NotificationSettingsActivity.startFromFragment(this, mode, mode.getNotificationSettings(), device);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The snapshot is taken before the new settings are applied, so undo can bring back
            // the values from before this change.
            originalNotificationSettingsList = toNotificationSettingsList(modes);
            final NotificationSettings newNotificationSettings = data.getParcelableExtra("notification_settings");
            applyNotificationSettings(newNotificationSettings);
            saveNotificationSettings(newNotificationSettings);
        }
        // The trigger branch is a separate check, not an else, so the request code alone decides
        // which branch handles the result.
        final TriggerSettingsActivity.Companion companion = TriggerSettingsActivity.Companion;
        if (requestCode == companion.getRequestCode() && resultCode == Activity.RESULT_OK) {
            final List<TriggerVO> triggerVOS = data.getParcelableArrayListExtra(companion.getTriggersKey());
            final Mode mode = data.getParcelableExtra(companion.getModeKey());
            final ArrayList<SirenTriggerState> triggerStates = new ArrayList<>();
            // Each returned trigger becomes a state with the returned mode's id and the trigger's
            // state string; the outcome of the save arrives as a SirenTriggersEvent.
            for (TriggerVO triggerVO : triggerVOS) {
                final SirenTriggerState triggerState = new SirenTriggerState();
                triggerState.setSensorId(triggerVO.getDeviceId());
                triggerState.setModeId(mode.getId());
                triggerState.setStatus(triggerVO.getState().getStringValue());
                triggerStates.add(triggerState);
            }
            saveSirenTriggers(triggerStates);
        }
    }

    private void saveSirenTriggers(List<SirenTriggerState> triggerStates) {
        final ISirenManager sirenManager = (ISirenManager) ServiceManager.getInstance().getManager("siren");
        // The states are sent together in one CommonArray, in one call to the siren manager.
        final CommonArray<SirenTriggerState> commonArray = new CommonArray<>();
        commonArray.setArray(triggerStates);
        sirenManager.updateSirenStates(commonArray);
    }

    @Override
    public boolean isReady() {
        // Always ready, since the view loads its own data.
        return true;
    }

    @Override
    public String getTitle() {
        // The title comes from the "category" argument and is null if that argument was not set.
        return getArguments().getString("category");
    }
}
