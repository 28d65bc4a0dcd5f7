package com.dortevik.hm.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.ActionCenterStatusGetEvent;
import com.dortevik.hm.core.events.DarwinSource;
import com.dortevik.hm.core.events.DeviceUnpairEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IActionCenterManager;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.push.messages.ActionCenterStateMessage;
import com.dortevik.hm.core.models.ActionCenterStatus;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceNotification;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.GraceState;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SirenNotifications;
import com.dortevik.hm.core.service.TimerService;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.dashboard.Container;
import com.dortevik.hm.ui.dashboard.DashboardFragment;
import com.dortevik.hm.ui.device.DeviceDetailsListener;
import com.dortevik.hm.ui.device.OnDeviceChangeListener;
import com.dortevik.hm.ui.factories.AbstractFragmentFactory;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.geofence.GeofenceListener;
import com.dortevik.hm.ui.modes.ModeListener;
import com.dortevik.hm.ui.more.MoreListener;
import com.dortevik.hm.ui.more.NotificationDevicesFragment;
import com.dortevik.hm.ui.overview.OverviewActivity;
import com.dortevik.hm.ui.power.PowerManagerDialog;
import com.dortevik.hm.ui.promonitoring.ProMonitoringActivity;
import com.dortevik.hm.ui.rate.RateDialog;
import com.dortevik.hm.ui.schedule.ScheduleListener;
import com.dortevik.hm.ui.settings.ContactDisclaimerListener;
import com.dortevik.hm.ui.settings.NotificationContactsBackClickListener;
import com.dortevik.hm.ui.settings.PrivacyPolicyClickListener;
import com.dortevik.hm.ui.shop.ShopActivity;
import com.dortevik.hm.ui.siren.ActionCenterController;
import com.dortevik.hm.ui.siren.ActionCenterDelegate;
import com.dortevik.hm.ui.siren.SwitchModeBottomSheetDialog;
import com.dortevik.hm.ui.siren.prefs.SirenModesDelayListener;
import com.dortevik.hm.utils.DeprecateOSDialog;
import com.dortevik.hm.utils.SystemUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The shell after sign-in: a toolbar, one fragment container fed by HomeFragmentFactory and four
 * tabs (Dashboard, Modes, Log, More). Every screen the hosted fragments ask for through their
 * listener interfaces is opened here, on the back stack above the current tab.
 */
public class HomeActivity extends BaseActivity implements ToolbarHolder,
        DashboardFragment.DashboardListener, MoreListener, ModeListener, ScheduleListener,
        GeofenceListener, DeviceDetailsListener, DarwinUpgradeListener, ContactDisclaimerListener,
        PrivacyPolicyClickListener, NotificationContactsBackClickListener, SirenModesDelayListener,
        OnDeviceChangeListener, SwitchModeBottomSheetDialog.SwitchModeDialogListener,
        NotificationDevicesFragment.OnDeviceClickListener, EmergencyAdapter.OnEmergencyListener,
        ActionCenterDelegate {

    private BottomNavigationView bottomNavigation;
    private ActionCenterButton actionCenterButton;
    private MaterialDialogFragment progressDialog;
    private EmergencyBottomSheetDialog emergencyDialog;
    /** End of the arming countdown the TimerService was last started for. */
    private long armingEndTime;

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    @Override
    protected AbstractFragmentFactory createFragmentFactory() {
        return new HomeFragmentFactory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_layout));

        progressDialog = MaterialDialogFragment.newProgressDialog(this, null,
                getString(R.string.dlg_msg_please_wait));

        actionCenterButton = findViewById(R.id.home_action_center_button);
        actionCenterButton.findViewById(R.id.bgr_btn).setOnClickListener(this::onActionCenterButtonClicked);

        bottomNavigation = findViewById(R.id.home_bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            showTab(tabTag(item.getItemId()));
            return true;
        });
        // Tapping the current tab again returns to its first screen.
        bottomNavigation.setOnItemReselectedListener(item -> showTab(tabTag(item.getItemId())));

        // A recreated activity keeps the fragments the manager restored, and the prompts below
        // belong to the first showing only.
        if (savedInstanceState == null) {
            // Loads the account's info and applies its time zone, which schedules and logs are shown in,
            // then the profile (its email is the upgrade page's) and the call forwarding list.
            IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
            accountManager.stopAccountSync();
            accountManager.logoutAccount();
            // The dashboard gets the starting intent's extras, such as "extra_check_paging".
            showFragment(HomeFragmentFactory.dashboardTag, getIntent().getExtras(), R.id.container, false);
            showPrompts();
        }
    }

    private void showPrompts() {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        if (!storageManager.getPreferenceHelper().getBoolean("is_overview_screen_shown", false)) {
            OverviewActivity.start(this);
        }
        new RateDialog(this).setTitle(getString(R.string.rate_dialog_title))
                .setMessage(getString(R.string.rate_dialog_message))
                .setNegativeReviewListener(rating -> showHelp()).showIfDue();
        if (DeprecateOSDialog.isOsDeprecated()) {
            new DeprecateOSDialog(this).showIfNeeded(getSupportFragmentManager());
        }
        PowerManagerDialog powerManagerDialog = new PowerManagerDialog(this);
        if (powerManagerDialog.shouldShow()) {
            powerManagerDialog.show(getSupportFragmentManager());
        }
    }

    private static String tabTag(int itemId) {
        if (itemId == R.id.home_tab_modes) {
            return HomeFragmentFactory.modesTag;
        } else if (itemId == R.id.home_tab_log) {
            return HomeFragmentFactory.logTag;
        } else if (itemId == R.id.home_tab_more) {
            return HomeFragmentFactory.moreTag;
        }
        return HomeFragmentFactory.dashboardTag;
    }

    /**
     * A tab is the root of the container: whatever was opened above the previous tab is dropped.
     */
    private void showTab(String tag) {
        clearBackStack();
        showFragment(tag, null, R.id.container, false);
    }

    /**
     * Opens a screen above the current one; back returns to it.
     */
    private void open(String tag, Bundle args) {
        showFragment(tag, args, R.id.container, true);
    }

    private static Bundle deviceArgs(String key, Device device) {
        Bundle args = new Bundle();
        args.putParcelable(key, device);
        return args;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SystemUtils.hideKeyboard(getWindow().getDecorView().getWindowToken(), this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onActionCenterButtonClicked(View view) {
        if (actionCenterButton.getType() == ActionCenterButton.Type.EMERGENCY) {
            showEmergencyDialog();
        } else {
            open(HomeFragmentFactory.actionCenterLogTag, null);
        }
    }

    private void showEmergencyDialog() {
        if (emergencyDialog == null || !emergencyDialog.isAdded()) {
            emergencyDialog = new EmergencyBottomSheetDialog();
            emergencyDialog.show(getSupportFragmentManager(), EmergencyBottomSheetDialog.class.getSimpleName());
        }
    }

    /**
     * The arming countdown runs in TimerService, so it keeps counting in the notification while
     * the app is in the background; the button and the dashboard show it while the app is open.
     * A status with no arming ends the countdown that was started for one, whether or not it has run out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionCenterStatusEvent(ActionCenterStatusGetEvent event) {
        ActionCenterStatus status = event.getStatus();
        long now = System.currentTimeMillis();
        boolean arming = status != null && status.getState() == ActionCenterStatus.SirenState.ARMING
                && status.getGraceState() != null;
        if (status != null && !arming && armingEndTime != 0) {
            endCountDown();
        }
        // A running alarm shows the action center's button, blinking, over every screen; a status
        // with neither an alarm nor an arming hides it. While an action center is bound, its controller keeps it.
        boolean alarm = status != null && status.isActive() && (status.getState() == ActionCenterStatus.SirenState.ALERT
                || status.getState() == ActionCenterStatus.SirenState.GRACE);
        if ((alarm || (status != null && !arming)) && ActionCenterController.getInstance().getHolder() == null) {
            ActionCenterController.getInstance().setDelegateState(this, alarm);
        }
        if (!arming) {
            return;
        }
        GraceState graceState = status.getGraceState();
        // The dashboard asks again as it comes back from another tab: a running countdown shows its ring.
        if (now < armingEndTime) {
            showDashboardCountDown(graceState);
            return;
        }
        long remaining = graceState.getRemainingMillis();
        armingEndTime = now + remaining;

        Intent intent = new Intent(this, TimerService.class);
        intent.putExtra("startTime", now);
        intent.putExtra("duration", remaining);
        startService(intent);

        actionCenterButton.setType(ActionCenterButton.Type.TIMER);
        actionCenterButton.setTime(remaining);
        actionCenterButton.setVisibility(View.VISIBLE);
        actionCenterButton.playAnimationForType(ActionCenterButton.Type.TIMER);

        showDashboardCountDown(graceState);
    }

    private void showDashboardCountDown(GraceState graceState) {
        Fragment dashboard = getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.dashboardTag);
        if (dashboard instanceof DashboardFragment && dashboard.isVisible()) {
            ((DashboardFragment) dashboard).showCountDown(graceState);
        }
    }

    private void endCountDown() {
        armingEndTime = 0;
        stopService(new Intent(this, TimerService.class));
        actionCenterButton.setType(ActionCenterButton.Type.ACTION_CENTER);
        actionCenterButton.stopAnimations();
        Fragment dashboard = getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.dashboardTag);
        if (dashboard instanceof DashboardFragment) {
            ((DashboardFragment) dashboard).stopCountDown();
        }
    }

    /**
     * The action center's pushes (arming, grace, alert...) ask for its status, which the handler
     * above follows on every screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionCenterStateMessage(ActionCenterStateMessage message) {
        ((IActionCenterManager) ServiceManager.getInstance().getManager("action_center")).refreshActionCenter();
    }

    /**
     * A sensor unpaired from its details screen is gone, so the details close; a failed unpair
     * carries the id -1 and leaves them open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUnpairEvent(DeviceUnpairEvent event) {
        if (event.getDeviceId() != -1 && HomeFragmentFactory.deviceDetailsTag.equals(currentFragmentTag)) {
            getSupportFragmentManager().popBackStack();
        }
    }

    // DashboardFragment.DashboardListener

    @Override
    public void onDeviceSelected(Container container) {
        Object value = container.getValue();
        if (value instanceof GpsDevice) {
            Bundle args = new Bundle();
            args.putParcelable("dashboardDevice", (GpsDevice) value);
            open(HomeFragmentFactory.gpsDeviceDetailsTag, args);
        } else if (value instanceof Device) {
            Device device = (Device) value;
            String tag;
            if (device.getType() == Device.Type.SIREN) {
                tag = HomeFragmentFactory.sirenDetailsTag;
            } else if (device.getType() == Device.Type.NEST_SMOKE) {
                tag = HomeFragmentFactory.nestDetailsTag;
            } else {
                tag = HomeFragmentFactory.deviceDetailsTag;
            }
            open(tag, deviceArgs("dashboardDevice", device));
        }
    }

    /**
     * Same route as the dashboard's "+" tile: the base station check answers with
     * DarwinBaseStationAddSensorEvent, which opens AddDeviceActivity or the upgrade prompt.
     */
    @Override
    public void onAddDeviceRequested() {
        ((IDeviceManager) ServiceManager.getInstance().getManager("device")).setDarwinSource(DarwinSource.AddSensor);
    }

    // DarwinUpgradeListener

    @Override
    public void onUpgradeRequired() {
        DarwinUpgradeRequiredDialog.createInstance().show(getSupportFragmentManager(),
                DarwinUpgradeRequiredDialog.class.getSimpleName());
    }

    // MoreListener

    @Override
    public void showAccount() {
        open(HomeFragmentFactory.moreAccountTag, null);
    }

    @Override
    public void showShop() {
        ShopActivity.Companion.startShop(this, ShopActivity.SHOP_TYPE.MORE_TAB.name());
    }

    @Override
    public void showHelp() {
        open(HomeFragmentFactory.moreHelpTag, null);
    }

    /**
     * The disclaimer comes first; accepting it leads to the recipients list.
     */
    @Override
    public void showNotificationRecipients() {
        open(HomeFragmentFactory.contactsDisclaimerTag, null);
    }

    @Override
    public void showSensorNotifications() {
        open(HomeFragmentFactory.notificationDevicesTag, null);
    }

    @Override
    public void showSystemNotifications() {
        open(HomeFragmentFactory.systemNotificationTag, null);
    }

    @Override
    public void showSystemPreferences() {
        open(HomeFragmentFactory.sirenPrefsTag, null);
    }

    @Override
    public void showNestPreferences() {
        open(HomeFragmentFactory.nestPrefsTag, null);
    }

    @Override
    public void showPinCodes() {
        open(HomeFragmentFactory.pinCodesTag, null);
    }

    @Override
    public void showProMonitoring() {
        ProMonitoringActivity.Companion.start(this);
    }

    // ModeListener

    /**
     * Called from the modes screen's geofencing row.
     */
    @Override
    public void openModesList() {
        open(HomeFragmentFactory.geofenceTag, null);
    }

    /**
     * Called from the modes screen's schedule row.
     */
    @Override
    public void openModeEditor() {
        open(HomeFragmentFactory.scheduleTag, null);
    }

    /**
     * Called from the modes screen's "add custom mode" row: the editor with no mode.
     */
    @Override
    public void navigateBack() {
        renameMode(new Mode(0), true);
    }

    /**
     * true opens the editor for the mode, false its details.
     */
    @Override
    public void renameMode(Mode mode, boolean newMode) {
        Bundle args = new Bundle();
        args.putParcelable("mode", mode);
        open(newMode ? HomeFragmentFactory.editModeTag : HomeFragmentFactory.modeDetailsTag, args);
    }

    @Override
    public void openSirenSettings(Device device, SirenNotifications notifications) {
        Bundle args = new Bundle();
        args.putParcelable("siren_notifications", notifications);
        open(HomeFragmentFactory.sirenNotificationsTag, args);
    }

    // ScheduleListener

    @Override
    public void openSchedule(Mode.ModeSchedule schedule) {
        Bundle args = new Bundle();
        args.putParcelable("scheduleItem", schedule);
        open(HomeFragmentFactory.scheduleDetailsTag, args);
    }

    @Override
    public void createSchedule(Mode.ModeSchedule schedule) {
        openSchedule(schedule);
    }

    // GeofenceListener

    @Override
    public void onEditGeofence(GeofencingInfo geofencingInfo) {
        Bundle args = new Bundle();
        args.putParcelable("GeoLocationPick", geofencingInfo);
        open(HomeFragmentFactory.geofencePickLocationTag, args);
    }

    @Override
    public void onDevicesRequested() {
        open(HomeFragmentFactory.geofenceDevicesTag, null);
    }

    // DeviceDetailsListener (also called by SirenDetailsFragment and NestDetailsFragment)

    /**
     * A siren's notifications are the siren notification switches; any other device gets its
     * per-mode notification settings.
     */
    @Override
    public void openNotifications(Device device) {
        if (device.getType() == Device.Type.SIREN) {
            // Without an arguments bundle the fragment would not fetch the settings.
            open(HomeFragmentFactory.sirenNotificationsTag, new Bundle());
        } else {
            openDeviceSettings(device);
        }
    }

    /**
     * For a siren the device settings screen lists its per-mode triggers.
     */
    public void openTriggers(Device device) {
        openDeviceSettings(device);
    }

    private void openDeviceSettings(Device device) {
        Bundle args = deviceArgs("device", device);
        args.putString("category", HomeFragmentFactory.deviceSettingsTag);
        open(HomeFragmentFactory.deviceSettingsTag, args);
    }

    @Override
    public void openLog(Device device) {
        open(HomeFragmentFactory.deviceLogTag, deviceArgs("extra_device", device));
    }

    @Override
    public void openPinSettings() {
        open(HomeFragmentFactory.pinCodesEditTag, null);
    }

    @Override
    public void onRecipientsUpdated() {
        showNotificationRecipients();
    }

    public void openContacts() {
        showNotificationRecipients();
    }

    // NotificationDevicesFragment.OnDeviceClickListener

    @Override
    public void onDeviceClick(Device device) {
        openNotifications(device);
    }

    // ContactDisclaimerListener, PrivacyPolicyClickListener, NotificationContactsBackClickListener

    /**
     * The disclaimer leaves the back stack, so back from the list returns to where it was opened.
     */
    @Override
    public void onDisclaimerAccepted() {
        getSupportFragmentManager().popBackStackImmediate();
        open(HomeFragmentFactory.notificationContactsSettingsTag, null);
    }

    @Override
    public void onPrivacyPolicyClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_help_privacy_terms_url)));
        if (!SystemUtils.startActivitySafely(this, intent)) {
            Toast.makeText(this, R.string.error_no_apps_to_view_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackClick() {
        SystemUtils.hideKeyboard(getWindow().getDecorView().getWindowToken(), this);
    }

    // SirenModesDelayListener

    @Override
    public void onDelayElapsed() {
        open(HomeFragmentFactory.sirenModesDelayTag, null);
    }

    // OnDeviceChangeListener (DeviceSettingsFragment, SirenNotificationsFragment)

    @Override
    public void onModesLoaded(List<Mode> modes) {
        dismissProgress();
    }

    @Override
    public void setSirenNotifications(SirenNotifications settings) {
        dismissProgress();
    }

    @Override
    public void setDeviceNotification(DeviceNotification notification) {
        dismissProgress();
    }

    @Override
    public void onDeviceChanged(Device device) {
        dismissProgress();
    }

    @Override
    public void showProgress() {
        if (!progressDialog.isAdded()) {
            progressDialog.showDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void onError(String error) {
        dismissProgress();
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    private void dismissProgress() {
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    // SwitchModeBottomSheetDialog.SwitchModeDialogListener

    @Override
    public void onModeSelected(Mode mode) {
        ((IModesManager) ServiceManager.getInstance().getManager("modes")).addMode(mode);
    }

    // EmergencyAdapter.OnEmergencyListener

    @Override
    public void onNumberSelected(String number) {
        dismissEmergencyDialog();
        SystemUtils.startActivitySafely(this, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    @Override
    public void onAnotherNumber() {
        dismissEmergencyDialog();
        SystemUtils.startActivitySafely(this, new Intent(Intent.ACTION_DIAL));
    }

    @Override
    public void onCancel() {
        dismissEmergencyDialog();
    }

    private void dismissEmergencyDialog() {
        if (emergencyDialog != null && emergencyDialog.isAdded()) {
            emergencyDialog.dismiss();
        }
    }

    // ActionCenterDelegate (ActionCenterController; setBlinking also from ContactsDisclaimerFragment)

    /**
     * Replaces Activity.setVisible on purpose: the delegate's visibility is the button's, and the
     * window itself must never be hidden from here.
     */
    @Override
    public void setVisible(boolean visible) {
        actionCenterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBlinking(boolean blinking) {
        if (blinking) {
            actionCenterButton.playAnimationForType(actionCenterButton.getType());
        } else {
            actionCenterButton.stopAnimations();
        }
    }

    /**
     * The action center's dialog is the emergency sheet; a highlighted button reopens it.
     */
    @Override
    public void setHighlighted(boolean highlighted) {
        actionCenterButton.setType(highlighted ? ActionCenterButton.Type.EMERGENCY : ActionCenterButton.Type.ACTION_CENTER);
        actionCenterButton.refreshState();
        showEmergencyDialog();
    }

    @Override
    public void onFinished() {
        bottomNavigation.setSelectedItemId(R.id.home_tab_dashboard);
        showTab(HomeFragmentFactory.dashboardTag);
    }
}
