/*
 * Builds a modes screen with a current-mode picker, one row per mode, and on/off toggles for
 * location-based and scheduled mode switching. In onStart it registers on the shared event bus and
 * sends requests through managers from ServiceManager, and in onStop it unregisters. The mode
 * list, current mode and geofence settings it shows are set only by the @Subscribe handlers, which
 * EventBus runs on the main thread. Toggling flips the switch and row at once and saves through
 * the geofencing manager, and a geofence error event flips the switch back. Paid features are
 * checked with Feature.isAvailable, and SubscriptionDialog is shown when they are unavailable.
 * Geofencing with no saved location sends the user to InitialSetupActivity, and the result is
 * handled in onActivityResult.
 */
package com.dortevik.hm.ui.modes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.hm.R;
import com.dortevik.hm.core.enforcement.models.Feature;
import com.dortevik.hm.core.events.GeofenceSettingsEvent;
import com.dortevik.hm.core.events.ModesCurrentUpdateEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.SchedulingEnabledEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IActionCenterManager;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.misc.ArmingGracePeriodListener;
import com.dortevik.hm.core.misc.ArmingGracePeriodListenerImpl;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SchedulingEnabled;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.enforcement.SubscriptionDialog;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.ui.setup.InitialSetupActivity;
import com.dortevik.hm.utils.HMLog;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class ModesFragment extends BaseFragment implements HomeFragment, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = ModesFragment.class.getSimpleName();

    /**
     * Mode list from the last successful list event. It is null until then, which makes the picker
     * a no-op and makes indexOfMode return -1.
     */
    private List<Mode> modes;
    /**
     * Set either from the mode a list event flags as running or from a current-mode update. It
     * drives the picker summary and the vacation lock on scheduling.
     */
    private Mode currentMode;
    /**
     * Latest settings from a geofence event. Toggles edit this object in place and send it back
     * whole, so enabling cannot send anything until one has arrived.
     */
    private GeofencingInfo geofencingInfo;
    private PreferenceItem currentModePicker;

    private FrameLayout loadingCover;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout modesContainer;
    private TextView geofencingDetails, scheduleDetails;
    private ArmingGracePeriodListener armingGracePeriodListener;
    private ImageView geofencingImage, scheduleImage;
    private SwitchCompat scheduleSwitch, geofencingSwitch;
    private ModeListener listener;

    /**
     * Never reset, so the vacation dialog appears at most once per fragment instance, while the
     * schedule lock is still reapplied on every redraw.
     */
    private boolean vacationDialogShown = false;
    /**
     * True while the latest geofence settings carry no location, so toggling on routes to setup.
     */
    private boolean geofencingUnavailable = false;
    /**
     * Hands the chosen mode to the modes manager's disableMode, then passes the grace period the
     * listener reports for that mode to showModeToast. The picker summary is not changed here.
     */
    private void selectMode(@NonNull Mode mode) {
        ((IModesManager)ServiceManager.getInstance().getManager("modes")).disableMode(mode);
        showModeToast(mode, armingGracePeriodListener.getGracePeriod(mode));
    }

    /**
     * Only issues the call. Geofence settings reach this fragment solely through
     * onGeofenceGetEvent.
     */
    private void fetchGeofenceSettings() {
        ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing")).resetGeofencing();
    }

    private  void fetchGeofenceState() {
        ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing")).stopGeofencing();
    }

    /**
     * Case-insensitive, first match wins. For modes [Home, Away], the title "away" gives 1 and
     * "Night" gives -1. If two modes share a name, the earlier index is always returned.
     */
    private int indexOfMode(String title) {
        if (this.modes != null && this.modes.size() > 0) {
            for (int i=0; i < this.modes.size(); i++) {
                if (title.equalsIgnoreCase(this.modes.get(i).getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Maps the five named types to their drawables. Any other type gets custom_mode.
     */
    private int iconForMode(@NonNull Mode mode) {
        final Mode.Type modeType = mode.getType();
        int icon;
        switch(modeType) {
            case HOME:
                icon = R.drawable.home_mode;
                break;
            case AWAY:
                icon = R.drawable.away_mode;
                break;
            case NIGHT:
                icon = R.drawable.n_ight_mode;
                break;
            case VACATION:
                icon = R.drawable.vacation_mode_img;
                break;
            case OFF:
                icon = R.drawable.off_mode_img;
                break;
            default:
                icon = R.drawable.custom_mode;
        }
        return icon;
    }

    private boolean isVacationMode(){
        return currentMode != null && currentMode.getType().equals(Mode.Type.VACATION);
    }

    /**
     * A tap on a row asks the host to rename that row's mode, passing false as the flag.
     */
    private void onModeItemClicked(Mode mode, View view) {
        listener.renameMode(mode, false);
    }

    /**
     * Every picker item shares id 1, so the chosen mode is found by its title rather than
     * by id. The summary shows the loading text before the lookup, and stays that way if no name
     * matches. Returning false lets the menu handle the click as well.
     */
    private boolean onModeMenuItemSelected(@NonNull MenuItem item) {
        int index;
        currentModePicker.setSummary(getString(R.string.mode_loading));
        index = indexOfMode(item.getTitle().toString());
        if (index >= 0 && (this.modes != null && this.modes.get(index) != null)) {
            selectMode(this.modes.get(index));
        }
        return false;
    }

    /**
     * The menu is rebuilt from the current list on every tap, so a refreshed list shows up the
     * next time it opens. With no list yet, the tap does nothing.
     */
    private void showModePicker(View modePicker) {
        if (this.modes == null || this.modes.size() < 1) {
            return;
        }
        PopupMenu popup = new PopupMenu(getContext(), modePicker);
        Menu menu = popup.getMenu();
        for (int i=0; i < this.modes.size(); i++) {
            menu.add(Menu.NONE, 1, Menu.NONE, this.modes.get(i).getName());
        }
        popup.setOnMenuItemClickListener(item -> onModeMenuItemSelected(item));
        popup.show();
    }

    /**
     * Used both for the first load and for pull-to-refresh. The list is only applied when
     * onModesListEvent arrives, which is also where the refresh spinner stops.
     */
    private void requestModes() {
        ((IModesManager)ServiceManager.getInstance().getManager("modes")).clearModes();
    }

    /**
     * Needs both the picker view and a current mode. Outside vacation the schedule switch is
     * re-enabled and the row is redrawn from the switch's own checked state, which undoes an
     * earlier vacation lock.
     */
    private void updateCurrentModeUi() {
        if (currentModePicker != null && currentMode != null) {
            currentModePicker.setSummary(currentMode.getName());
            if (isVacationMode()) {
                showVacationDialog();
            } else {
                scheduleSwitch.setEnabled(true);
                updateScheduleUi(scheduleSwitch.isChecked());
            }
        }
    }

    /**
     * Icon, text colour, clickability and enabled state change together, so the details text of
     * switched-off geofencing cannot be tapped.
     */
    private void updateGeofencingUi(boolean isEnabled) {
        if (isEnabled) {
            geofencingImage.setImageResource(R.drawable.geofencing);
            geofencingDetails.setTextColor(ContextCompat.getColor(getContext(),R.color.colorTextBlack));
            geofencingDetails.setClickable(true);
            geofencingDetails.setEnabled(true);
        } else {
            geofencingImage.setImageResource(R.drawable.geofencing_copy);
            geofencingDetails.setTextColor(ContextCompat.getColor(getContext(),R.color.colorTextGray));
            geofencingDetails.setClickable(false);
            geofencingDetails.setEnabled(false);
        }
    }

    /**
     * Vacation greys the row even when isEnabled is true. For example, isEnabled true with current
     * mode VACATION takes the else branch.
     */
    private void updateScheduleUi(boolean isEnabled) {
        if (isEnabled && !isVacationMode()) {
            scheduleImage.setImageResource(R.drawable.schedule);
            scheduleDetails.setTextColor(ContextCompat.getColor(getContext(),R.color.colorTextBlack));
            scheduleDetails.setClickable(true);
            scheduleDetails.setEnabled(true);
        } else {
            scheduleImage.setImageResource(R.drawable.schedule_copy);
            scheduleDetails.setTextColor(ContextCompat.getColor(getContext(),R.color.colorTextGray));
            scheduleDetails.setClickable(false);
            scheduleDetails.setEnabled(false);
        }
    }

    /**
     * Only sends the new flag. onClick has already updated the switch and the row.
     */
    private void saveScheduling(SchedulingEnabled schedulingEnabled) {
        ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing")).setSchedulingEnabled(schedulingEnabled);
    }

    /**
     * The schedule lock applies on every call, and only the dialog is gated by
     * vacationDialogShown, which is set once the dialog has been shown.
     */
    private void showVacationDialog(){
        scheduleSwitch.setEnabled(false);
        updateScheduleUi(false);

        if (!vacationDialogShown){
            MaterialDialogFragment messageDialog = MaterialDialogFragment.createDialogWithListener(
                    this.getString(R.string.dlg_title_vacation),
                    this.getString(R.string.dlg_msg_vacation),
                    this.getString(R.string.ok), null,
                    new MaterialDialogFragment.OnClickDialogListener() {
                        @Override
                        public void onPositiveClick(DialogFragment dialog) {
                            dialog.dismiss();

                        }

                        @Override
                        public void onNegativeClick(DialogFragment dialog) {

                        }
                    });
            messageDialog.showDialog(getFragmentManager());
            vacationDialogShown = true;
        }
    }

    /**
     * With no settings loaded there is nothing to send, so the switch is unchecked again.
     * Otherwise the stored info is flagged as enabled and passed to the manager whole.
     */
    private void enableGeofencing() {
        if (geofencingInfo == null) {
            geofencingSwitch.setChecked(false);
        } else {
            geofencingInfo.setEnabled(true);
            ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing")).setGeofencingInfo(geofencingInfo);
        }
    }

    /**
     * Code 101 comes from turning geofencing on, after onClick has already checked the switch, so
     * the switch is unchecked and the row greyed before setup starts. Code 102 leaves the switch
     * alone. Both codes return through onActivityResult.
     */
    private void startSetupForResult(int requestCode) {
        if (requestCode == 101) {
            geofencingSwitch.setChecked(false);
            updateGeofencingUi(false);
        }
        InitialSetupActivity.startInitialSetupForResult(this, requestCode);
    }

    /**
     * With no settings loaded, nothing is sent and the switch keeps the state onClick gave it.
     */
    private void disableGeofencing() {
        if (geofencingInfo != null) {
            geofencingInfo.setEnabled(false);
            ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing")).setGeofencingInfo(geofencingInfo);
        }
    }

    /**
     * Paired with register in onStart, so events are handled only while the fragment is started.
     */
    @Override
    public void onStop() {
        ServiceManager.getInstance().getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onRefresh() {
        requestModes();
    }

    /**
     * Acts only on RESULT_OK. Code 102, started from the geofencing details, goes on to the host's
     * modes list. Code 101 needs nothing more here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    break;
                case 102:
                    listener.openModesList();
                    break;
                default:
                    HMLog.debug(TAG, "Back button pressed");
                    break;
            }
        }
    }

    /**
     * The host context must implement ModeListener, otherwise this cast throws ClassCastException.
     * Renaming, the modes list, the editor and navigateBack all go through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ModeListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
        IActionCenterManager acManager = (IActionCenterManager) ServiceManager.getInstance().getManager("action_center");
        // The grace-period helper is tied to this fragment's lifecycle and built from the account
        // and action-center managers. selectMode reads its value for the toast.
        this.armingGracePeriodListener = new ArmingGracePeriodListenerImpl(
                accountManager, acManager, getLifecycle()
        );
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_modes, container, false);
        loadingCover = view.findViewById(R.id.mode_loading_cover);
        swipeRefresh = view.findViewById(R.id.modes_swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        // The spinner starts at creation and is stopped only by a successful onModesListEvent.
        swipeRefresh.setRefreshing(true);

        // The picker shows the loading summary until updateCurrentModeUi sets the current mode's
        // name.
        currentModePicker = view.findViewById(R.id.modes_pick_current);
        currentModePicker.setTitle(getString(R.string.dashboard_header_current_mode));
        currentModePicker.setSummary(getString(R.string.mode_loading));
        currentModePicker.setOnClickListener(this);

        geofencingDetails = view.findViewById(R.id.geofencing_settings_details);
        geofencingDetails.setOnClickListener(this);

        scheduleDetails = view.findViewById(R.id.schedule_settings_details);
        scheduleDetails.setOnClickListener(this);

        view.findViewById(R.id.add_custom_mode).setOnClickListener(this);
        view.findViewById(R.id.geo_settings).setOnClickListener(this);
        view.findViewById(R.id.schedule_settings).setOnClickListener(this);

        geofencingImage = view.findViewById(R.id.geofence_settings_image);
        scheduleImage = view.findViewById(R.id.schedule_settings_image);
        scheduleSwitch = view.findViewById(R.id.schedule_switch);
        geofencingSwitch = view.findViewById(R.id.geo_switch);
        modesContainer = view.findViewById(R.id.modes_container);
        return view;
    }

    @Override
    public void onClick(View view) {
        Feature feature;
        // One listener serves the picker, add button, both toggle rows and both details texts,
        // switching on the clicked view's id.
        switch (view.getId()) {
            case R.id.modes_pick_current:
                showModePicker(view);
                break;
            case R.id.add_custom_mode:
                // The add button hands control back to the host through navigateBack.
                listener.navigateBack();
                break;
            case R.id.geo_settings:
                // The target state is the opposite of the switch's state, read before the switch
                // is flipped.
                boolean newState = !geofencingSwitch.isChecked();
                feature = Feature.LOCATION_BASED_MODE_SWITCH;
                if (feature.isAvailable()) {
                    geofencingSwitch.setChecked(newState);
                    if (newState) {
                        // With no saved location, turning on goes to setup instead. The return
                        // skips updateGeofencingUi(newState), because startSetupForResult has
                        // already greyed the row.
                        if (geofencingUnavailable) {
                            startSetupForResult(101);
                            return;
                        } else {
                            enableGeofencing();
                        }
                    } else {
                        disableGeofencing();
                    }
                    updateGeofencingUi(newState);
                } else {
                    // When the feature is unavailable, the switch is left untouched and the
                    // subscription dialog is shown instead.
                    SubscriptionDialog.show(getActivity(), feature);
                }
                break;
            case R.id.schedule_settings:
                boolean newStatus = !scheduleSwitch.isChecked();
                feature = Feature.SCHEDULED_MODE_SWITCH;
                if (feature.isAvailable()) {
                    scheduleSwitch.setChecked(newStatus);
                    // The switch and row change at once without waiting for a reply. If a
                    // SchedulingEnabledEvent later arrives, it sets both from its own value.
                    saveScheduling(new SchedulingEnabled(newStatus));
                    updateScheduleUi(newStatus);
                } else {
                    SubscriptionDialog.show(getActivity(), feature);
                }
                break;
            case R.id.geofencing_settings_details:
                feature = Feature.LOCATION_BASED_MODE_SWITCH;
                if (feature.isAvailable()) {
                    // Without a location, the details lead to setup with code 102, and an OK
                    // result there then opens the modes list in onActivityResult.
                    if (geofencingUnavailable) {
                        startSetupForResult(102);
                        return;
                    }
                    listener.openModesList();
                } else {
                    SubscriptionDialog.show(getActivity(), feature);
                }
                break;
            case R.id.schedule_settings_details:
                feature = Feature.SCHEDULED_MODE_SWITCH;
                if (!feature.isAvailable()) {
                    SubscriptionDialog.show(getActivity(), feature);
                } else {
                    // Schedule details open the host's mode editor once the feature check passes.
                    listener.openModeEditor();
                }
                break;
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onCurrentModeEvent(ModesCurrentUpdateEvent evt) {
        // An error message takes precedence over any mode in the event. After the dialog, the last
        // known mode is redrawn, which replaces the loading summary set by the picker.
        if (!TextUtils.isEmpty(evt.getMessage())) {
            MaterialDialogFragment messageDialog = MaterialDialogFragment.createDialogWithListener(
                    this.getString(R.string.mode_change_error_dialog_title),
                    this.getString(R.string.mode_change_error_dialog_message),
                    this.getString(R.string.ok), null, null);
            messageDialog.showDialog(getFragmentManager());
            updateCurrentModeUi();
            return;
        }
        final Mode mode = evt.getMode();
        // A null mode without a message leaves the state as it was.
        if (mode != null) {
            currentMode = mode;
            updateCurrentModeUi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeofenceGetEvent(GeofenceSettingsEvent evt) {
        String msg = evt.getMessage();
        // Any message is treated as a failed save, and the switch is flipped back to undo the
        // toggle onClick made. For example, a switch just turned on becomes unchecked again.
        if (!TextUtils.isEmpty(msg)) {
            if (geofencingSwitch != null) {
                geofencingSwitch.setChecked(!geofencingSwitch.isChecked());
            }
            MaterialDialogFragment messageDialog = MaterialDialogFragment.createDialogWithListener(
                    getString(R.string.error_dlg_title_error), msg,
                    null,
                    getString(R.string.ok), null);
            messageDialog.showDialog(getFragmentManager());
            return;
        }
        if (evt.getGeofencingInfo() != null) {
            // The settings are stored even when no location exists, so a later enable or disable
            // still has an object to send.
            geofencingInfo = evt.getGeofencingInfo();

            // No geofence location has been set up yet
            geofencingUnavailable = "null".equalsIgnoreCase(geofencingInfo.getLocation()) &&
                geofencingInfo.getLongitude() == 0.0 && geofencingInfo.getLatitude() == 0.0;

            // The switch and row follow the saved enabled flag only when a location exists.
            // Without one, they keep whatever state they already have.
            if (geofencingSwitch != null && geofencingInfo != null &&
                !geofencingUnavailable) {
                geofencingSwitch.setChecked(geofencingInfo.isEnabled());
                updateGeofencingUi(geofencingInfo.isEnabled());
            }
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onModesListEvent(ModesListGetEvent evt) {
        // Events with a message are ignored, so after a failed load the spinner keeps running
        // until a later success.
        if (TextUtils.isEmpty(evt.getMessage())) {
            // A null context means the fragment is detached, and the views and resources below
            // need it.
            if (getContext() != null) {
                loadingCover.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                modes = evt.getModes();

                // Clearing first stops a refresh from stacking a second set of rows under the
                // first.
                modesContainer.removeAllViews();
                // 56dp rows and 16dp icon padding are converted by screen density and truncated to
                // int. At density 2.75 that gives 154 px and 44 px.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                // Rows are built after ModeUtils.moveModeToFront runs on the stored list, so they
                // follow whatever order that call leaves.
                ModeUtils.moveModeToFront(this.modes, Mode.Type.OFF);

                for (Mode mode : this.modes) {
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    layout.setLayoutParams(params);
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(iconForMode(mode));
                    icon.setPadding(padding, 0, padding, 0);
                    TextView modeName = new TextView(getContext());
                    modeName.setText(mode.getName());
                    modeName.setTextColor(Color.BLACK);
                    layout.setGravity(Gravity.CENTER_VERTICAL);

                    layout.addView(icon);
                    layout.addView(modeName);
                    // The lambda captures this iteration's mode, so each row acts on its own mode.
                    layout.setOnClickListener(v -> onModeItemClicked(mode, v));
                    modesContainer.addView(layout);

                    // Every mode flagged as running becomes current in turn. If several are
                    // flagged, the last one in list order wins.
                    if (mode.isRunCurrent()) {
                        currentMode = mode;
                        updateCurrentModeUi();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onScheduleGetEvent(SchedulingEnabledEvent evt) {
        // Events carrying a message, or carrying no settings, leave the switch and row unchanged.
        if (TextUtils.isEmpty(evt.getMessage())) {
            final SchedulingEnabled schedulingEnabled = evt.getSchedulingEnabled();
            if (schedulingEnabled == null) {
                return;
            }
            // NOTE listener is not triggered on programmatically setting the SwitchCompat.
            scheduleSwitch.setChecked(schedulingEnabled.getEnabled());
            // Redraws the row, which stays grey while the current mode is vacation even if
            // scheduling is enabled.
            updateScheduleUi(schedulingEnabled.getEnabled());
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.modesTag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must implement ToolbarHolder and have a support action bar set, or
        // this cast or the setTitle call fails.
        ActionBar actionBar = ((ToolbarHolder) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.modes);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // Registering before the three requests means the handlers are subscribed before any reply
        // can be posted. Every onStart repeats these loads, so coming back to the screen refreshes
        // it.
        ServiceManager.getInstance().getEventBus().register(this);
        requestModes();
        fetchGeofenceState();
        fetchGeofenceSettings();
    }
}
