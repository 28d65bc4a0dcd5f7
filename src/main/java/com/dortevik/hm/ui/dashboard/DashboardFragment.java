/*
 * Shows the home dashboard: a header with modes and base-station status above a grid of device
 * containers. It reacts to events on the shared event bus, which handle results from the device,
 * modes, geofencing and base-station managers. onCreateView fills the header and grid from what
 * those managers hold at that moment. onStart registers on the bus, clears devices and modes,
 * resets geofencing and starts pairing; onStop unregisters. Many handlers end by calling
 * clearDevices on the device manager. The host activity must implement DashboardListener and
 * ToolbarHolder.
 */
package com.dortevik.hm.ui.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dortevik.hm.HMApplication;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.DarwinBaseStationAddSensorEvent;
import com.dortevik.hm.core.events.DarwinSource;
import com.dortevik.hm.core.events.DeviceInfoGetEvent;
import com.dortevik.hm.core.events.DeviceListGetEvent;
import com.dortevik.hm.core.events.GpsDeviceUpdateEvent;
import com.dortevik.hm.core.events.GpsDevicesGetEvent;
import com.dortevik.hm.core.events.ModesCurrentUpdateEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.NetworkConnectEvent;
import com.dortevik.hm.core.events.SwitchBackModeEvent;
import com.dortevik.hm.core.events.TeloPairingModeChangedEvent;
import com.dortevik.hm.core.events.TeloStatusGetEvent;
import com.dortevik.hm.core.geofencing.worker.GeofencingInteractor;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IActionCenterManager;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.push.messages.GPSDeviceArrivedHomeMessage;
import com.dortevik.hm.core.managers.push.messages.GPSDeviceLeftHomeMessage;
import com.dortevik.hm.core.managers.push.messages.PagingMessage;
import com.dortevik.hm.core.managers.push.messages.TeloStatusStartUpdateMessage;
import com.dortevik.hm.core.misc.ArmingGracePeriodListener;
import com.dortevik.hm.core.misc.ArmingGracePeriodListenerImpl;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.GraceState;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SwitchBackStatus;
import com.dortevik.hm.core.models.TeloStatus;
import com.dortevik.hm.core.utils.TeloUtils;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.device.AddDeviceActivity;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.geofence.GeofenceController;
import com.dortevik.hm.ui.home.DarwinUpgradeListener;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.ui.shop.ShopActivity;
import com.dortevik.hm.ui.siren.CountDownView;
import com.dortevik.hm.utils.ConnectivityChangeReceiver;
import com.dortevik.hm.utils.HMLog;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dashboard view
 */
public class DashboardFragment extends BaseFragment implements DevicesGrid.DeviceGridListener,
        HeaderView.OnHeaderListener, HomeFragment {
    /**
     * Log tag passed to HMLog in this class.
     */
    private static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * DashboardListener fails with ClassCastException when the fragment attaches.
     */
    private DashboardListener dashboardListener;

    /**
     * Assigned in onCreateView together with headerView; the event handlers and helpers below read
     * both views.
     */
    private DevicesGrid devicesGrid;
    private HeaderView headerView;
    /**
     * Non-null only after showTutorialDialog has built a dialog once; showUpgradeDialog checks it
     * so the two never run over each other.
     */
    private AlertDialog tutorialDialog;

    /**
     * Null until onCreateView runs, which is why showCountDown and stopCountDown return early on
     * null.
     */
    private CountDownView countDownView;

    /**
     * Created in onCreate, registered in onStart and unregistered in onStop.
     */
    private ConnectivityChangeReceiver connectivityReceiver;

    /**
     * Read from the fragment arguments in onCreateView and checked in onViewStateRestored to pick
     * up a pending paging message.
     */
    private boolean checkPagingExtra;

    /**
     * Set to true only by showUpgradeDialog, and nothing here sets it back; once true,
     * showTutorialDialog never shows the tutorial.
     */
    private boolean upgradeDialogShown;

    /**
     * Built in onCreate; onModeSelected asks it for the grace period of the chosen mode.
     */
    private ArmingGracePeriodListener armingGracePeriodListener;

    /**
     * Result of the previous geofence update, so clearDevices runs only on the first outside
     * report after an inside one. For example, the sequence inside, outside, outside clears once,
     * on the second event.
     */
    private boolean wasOutsideGeofence = false;

    /**
     * Container click callback
     */
    @Override
    public void onItemSelected(Container container) {
        // The plus and shop tiles are matched by identity against the adapter's shared containers,
        // not by type. The plus tile only sets the Darwin source to AddSensor on the device
        // manager.
        if (container == DevicesAdapter.plusContainer) {
            getDeviceManager().setDarwinSource(DarwinSource.AddSensor);
        } else if (container == DevicesAdapter.shopContainer) {
            ShopActivity.Companion.startShop(getActivity(), ShopActivity.SHOP_TYPE.DASHBOARD.name());
        } else {
            // The container's class is mapped through DashboardType; sensors and GPS devices are
            // both passed to the host listener.
            DashboardType type = DashboardType.from(container.getType());

            switch (type) {
                case SENSOR:
                case GPS_DEVICE:
                    dashboardListener.onDeviceSelected(container);
                    break;

                default:
                    HMLog.error(TAG, "Unsupported DashboardType!");
            }
        }
    }

    /**
     * Container items reordered callback
     */
    @Override
    public void onItemsReordered(List<Container> items) {
        // Saves the new tile order in the device manager, so the next getContainers call returns
        // the reordered list.
        IDeviceManager deviceManager = (IDeviceManager)ServiceManager.getInstance().getManager("device");
        deviceManager.setContainers(items);
    }

    /**
     * Change mode click callback
     */
    @Override
    public void onModeSelected(Mode mode) {
        IModesManager modesManager = (IModesManager)ServiceManager.getInstance().getManager("modes");
        long modeId = mode.getId();
        // Ids 1, 2 and 3 count as already applied and are skipped. Any other id, for example 4, is
        // added to the modes manager, the header shows its progress indicator, and a toast is
        // shown with the mode's grace period.
        boolean isChangeApplied = modeId == 1L ||
                modeId == 2L ||
                modeId == 3L;

        if (!isChangeApplied) {
            modesManager.addMode(mode);
            headerView.setModeSwitchProgressVisibility(View.VISIBLE);

            // The grace period comes from the listener built in onCreate and is passed on to
            // showModeToast.
            int delay = armingGracePeriodListener.getGracePeriod(mode);
            showModeToast(mode, delay);
        }
    }

    @Override
    public void onHeaderClicked() {
        // A header click is forwarded to the host as a request to add a device.
        dashboardListener.onAddDeviceRequested();
    }

    /**
     * Current mode change callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentModeEvent(ModesCurrentUpdateEvent event) {
        // Hides the progress indicator shown by onModeSelected, whether or not the change
        // succeeded.
        headerView.setModeSwitchProgressVisibility(View.GONE);

        IModesManager modesManager = (IModesManager)ServiceManager.getInstance().getManager("modes");

        // A non-empty message means the mode change failed, so the failure dialog is shown. The
        // header modes are still refreshed from the manager afterwards.
        if (!TextUtils.isEmpty(event.getMessage())) {
            showActionFailedDialog();
        }
        updateModes(modesManager.getModes());

        getDeviceManager().clearDevices();
    }

    /**
     * Darwin callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDarwinBaseStationAddSensorEvent(DarwinBaseStationAddSensorEvent event) {
        // If the event requires an upgrade, the host activity is cast to DarwinUpgradeListener.
        // The null check skips this when the fragment is no longer attached.
        if(event.isAddSensor()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((DarwinUpgradeListener)activity).onUpgradeRequired();
            }
        } else {
            // Without an upgrade, the add-device screen opens only when the base station is ready;
            // otherwise the failure dialog is shown.
            if (TeloUtils.isTeloBaseReadyToWork()){
                AddDeviceActivity.start(getActivity());
            } else {
                showActionFailedDialog();
            }
        }
    }

    /**
     * Device info callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceInfoGetEvent(DeviceInfoGetEvent event) {
        // A device is added to the grid; a null device makes the handler call clearDevices on the
        // device manager.
        Device device = event.getDevice();
        if (device != null) {
            devicesGrid.addDevice(device);
        } else {
            getDeviceManager().clearDevices();
        }
    }

    /**
     * Devices list callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListGetEvent(DeviceListGetEvent event) {
        // A null list is ignored. The grid is rebuilt from the manager's containers, and the
        // event's list is used only for the logged count.
        List<Device> devices = event.getDevices();

        if (devices != null) {
            HMLog.debug(TAG, "devices: " + devices.size());
            List<Container> items = getDeviceManager().getContainers();
            devicesGrid.setItems(items);

            // Tried after each successful list so the tutorial can anchor to the first tile once
            // one exists.
            showTutorialDialog();

            // This step only runs when this phone is not registered for geofencing. Geofencing is
            // enabled only if the active GPS device has a non-empty identifier and has geofencing
            // enabled; otherwise it is disabled.
            if (!GeofenceController.hasCurrentDevice(getContext())) {
                IGeofencingManager geofencingManager = (IGeofencingManager)ServiceManager.getInstance().getManager("geofencing");
                GpsDevice gpsDevice = geofencingManager.getActiveGpsDevice();
                geofencingManager.setCurrentDeviceGeofencingEnabled(!TextUtils.isEmpty(gpsDevice.getIdentificator()) && gpsDevice.isGeofencingEnabled());
            }
        }
    }

    /**
     * GPS update callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDeviceUpdateEvent(GpsDeviceUpdateEvent event) {
        // An empty message means the update succeeded; the grid check skips events that arrive
        // before onCreateView.
        if (TextUtils.isEmpty(event.getMessage()) && devicesGrid != null) {
            // Adds the device to the grid when it is inside the geofence. When it is outside,
            // clearDevices runs only if the previous update was inside.
            boolean inside = GeofenceController.updateDeviceFromEvent(event);
            if (inside) {
                devicesGrid.addGpsDevice(event.getDevice());
            } else if (!wasOutsideGeofence) {
                getDeviceManager().clearDevices();
            }
            wasOutsideGeofence = !inside;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDevicesEvent(GpsDevicesGetEvent event) {
        // Only a successful, non-null result rebuilds the grid, again from the manager's
        // containers.
        if (TextUtils.isEmpty(event.getMessage()) && devicesGrid != null && event.getDevices() != null) {
            List<Container> items = getDeviceManager().getContainers();
            devicesGrid.setItems(items);
        }
    }

    /**
     * Modes callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModesListGetEvent(ModesListGetEvent event) {
        // Refreshes the header modes, then tries the upgrade prompt, which reads the first of the
        // manager's modes.
        updateModes(event.getModes());

        showUpgradeDialog();

        getDeviceManager().clearDevices();
    }

    /**
     * Network callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectEvent(NetworkConnectEvent event) {
        // Any network connect event makes the handler call clearDevices on the device manager.
        getDeviceManager().clearDevices();
    }

    /**
     * Paging callback
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPagingMessage(PagingMessage message) {
        // Subscribed as sticky, so a paging message posted before this fragment registered on the
        // bus is delivered on registration. handlePagingMessage removes it so it is handled once.
        handlePagingMessage(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDeviceArrivedHomeUpdateEvent(GPSDeviceArrivedHomeMessage gpsDeviceArrivedHomeMessage) {
        // Arrival and departure pushes both make their handlers call clearDevices on the device
        // manager.
        getDeviceManager().clearDevices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDeviceLeftHomeUpdateEvent(GPSDeviceLeftHomeMessage gpsDeviceLeftHomeMessage) {
        getDeviceManager().clearDevices();
    }

    /**
     * Switch back callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchBackGetEvent(SwitchBackModeEvent event) {
        // Updates the header only for a successful event that carries a status.
        if (TextUtils.isEmpty(event.getMessage())) {
            SwitchBackStatus status = event.getSwitchBackStatus();
            if (status != null) {
                updateSwitchBack(status);
            }
        }
    }

    /**
     * Telo start callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeloStartUpdateChange(TeloStatusStartUpdateMessage message) {
        // Each upgrade-start category shows its own offline text. UpgradeFinished and any unknown
        // category hide the message with empty text.
        switch (message.getCategory()) {
            case "TeloUpgradeStart":
                headerView.setOfflineMessage(View.VISIBLE, getString(R.string.dashboard_telo_is_start_upgrade));
                break;

            case "UpgradeFinished":
                headerView.setOfflineMessage(View.INVISIBLE, "");
                break;

            case "TeloAndOrUpgradeStep1Start":
                headerView.setOfflineMessage(View.VISIBLE, getString(R.string.dashboard_telo_is_start_upgrade_step_1));
                break;

            case "TeloAndOrUpgradeStep2Start":
                headerView.setOfflineMessage(View.VISIBLE, getString(R.string.dashboard_telo_is_start_upgrade_step_2));
                break;

            case "OrUpgradeStart":
                headerView.setOfflineMessage(View.VISIBLE, getString(R.string.dashboard_telo_is_start_or_upgrade));
                break;

            default:
                headerView.setOfflineMessage(View.INVISIBLE, "");

        }
    }

    /**
     * Telo pairing mode callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeloStopPairingModeEvent(TeloPairingModeChangedEvent event) {
        // Shows a dialog only when the pairing change carries an error message, with a single OK
        // button and no further action.
        String errorMessage = event.getMessage();
        if (!TextUtils.isEmpty(errorMessage)) {
            MaterialDialogFragment.newSimpleDialog(
                    errorMessage,
                    getString(R.string.ok),
                    null
            ).showDialog(getParentFragmentManager());
        }
    }

    /**
     * Telo status callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeloStatusChanged(TeloStatusGetEvent event) {
        TeloStatus teloStatus;
        // A null status leaves the header and grid as they are.
        if ((teloStatus = event.getTeloStatus()) != null) {
            updateTeloStatus(teloStatus);
        }
    }

    @Override
    public boolean isReady() {
        // Always reports not ready.
        return false;
    }

    @Override
    public String getTitle() {
        // The title is the tag this screen is registered under in HomeFragmentFactory.
        return HomeFragmentFactory.dashboardTag;
    }

    /**
     * Implemented by the host activity; device taps and header clicks are forwarded through it.
     */
    public interface DashboardListener {
        void onDeviceSelected(Container container);

        void onAddDeviceRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dashboardListener = (DashboardListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The grace-period listener is given the account and action-center managers and this
        // fragment's lifecycle.
        IAccountManager accounManager = (IAccountManager)ServiceManager.getInstance().getManager("account");;
        IActionCenterManager actionCenterManager = (IActionCenterManager)ServiceManager.getInstance().getManager("action_center");
        armingGracePeriodListener = new ArmingGracePeriodListenerImpl(accounManager, actionCenterManager, getLifecycle());

        connectivityReceiver = new ConnectivityChangeReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The grid is filled from the manager's current containers so it shows content before any
        // list event arrives.
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        headerView = root.findViewById(R.id.header);
        headerView.setHeaderListener(this);

        devicesGrid = root.findViewById(R.id.grid);
        devicesGrid.setDeviceGridListener(this);

        countDownView = root.findViewById(R.id.headerTimer);

        List<Container> items = getDeviceManager().getContainers();
        devicesGrid.setItems(items);

        ServiceManager manager = ServiceManager.getInstance();
        updateModes(((IModesManager)manager.getManager("modes")).getModes());

        ITeloManager teloManager = (ITeloManager)manager.getManager("telo");
        TeloStatus teloStatus = teloManager.getTeloStatus();
        // A null base-station status leaves the header in its default state until
        // onTeloStatusChanged delivers one.
        if (teloStatus != null) {
            updateTeloStatus(teloStatus);
        }
        // Pairing is stopped when the view is built and started again in onStart.
        teloManager.stopPairing();

        Bundle extra = getArguments();
        if (extra != null) {
            // Defaults to false when the argument is absent, and stays false when there are no
            // arguments.
            checkPagingExtra = extra.getBoolean("extra_check_paging", false);
        }
        return root;
    }

    /**
     * The view is reset before the range and timer are set, and both get the same total and
     * remaining milliseconds from the grace state. When the timer finishes, it hides the view.
     */
    public void showCountDown(GraceState gracePeriod) {
        if(countDownView == null) {
            return;
        }
        countDownView.setVisibility(View.VISIBLE);
        countDownView.reset();
        countDownView.setTimeRange(gracePeriod.getDurationMillis(), gracePeriod.getRemainingMillis());
        countDownView.startTimer(gracePeriod.getDurationMillis(), gracePeriod.getRemainingMillis());
        countDownView.setOnFinish(this::hideCountDown);
    }

    /**
     * Called when the timer finishes; it only hides the view, while stopCountDown also resets it.
     */
    private void hideCountDown() {
        countDownView.setVisibility(View.GONE);
    }

    public void stopCountDown() {
        if(countDownView == null) {
            return;
        }
        countDownView.setVisibility(View.GONE);
        countDownView.reset();
    }

    @Override
    public void onStop() {
        super.onStop();

        // After this, no bus events reach the handlers until onStart registers again.
        ServiceManager.unregister(this);

        unregisterConnectivityReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tried on every resume; the checks inside limit the prompt to one per application flag.
        showUpgradeDialog();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The sticky message is read from the bus directly. This runs after onCreateView, so
        // devicesGrid exists when handlePagingMessage highlights the device.
        if (checkPagingExtra) {
            PagingMessage pagingMessage = ServiceManager.getInstance().getEventBus().getStickyEvent(PagingMessage.class);

            if (pagingMessage != null) {
                handlePagingMessage(pagingMessage);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // As each tab does, the dashboard sets its own title over the one of the screen shown before.
        ActionBar actionBar = ((ToolbarHolder) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.home_tab_dashboard);
        actionBar.setDisplayHomeAsUpEnabled(false);

        ServiceManager manager = ServiceManager.getInstance();
        // Bus registration here pairs with ServiceManager.unregister in onStop. The connectivity
        // receiver is registered and unregistered in the same two places.
        ServiceManager.register(this);

        IGeofencingManager geofencingManager = (IGeofencingManager)manager.getManager("geofencing");
        IModesManager modesManager = (IModesManager)manager.getManager("modes");
        ITeloManager teloManager = (ITeloManager)manager.getManager("telo");
        // Devices, geofencing and modes are cleared before pairing starts and a geofencing update
        // is requested, tagged with the reason text.
        getDeviceManager().clearDevices();
        geofencingManager.resetGeofencing();
        modesManager.clearModes();

        teloManager.startPairing();
        new GeofencingInteractor().requestUpdate("Dashboard shown");

        registerConnectivityReceiver();
    }

    private void updateModes(List<Mode> modes) {
        headerView.setModes(modes);
    }

    private void updateSwitchBack(SwitchBackStatus status) {
        headerView.setSwitchBackActive(status);
    }

    private void updateTeloStatus(TeloStatus teloStatus) {
        TeloStatus.ConnectionStatus connectionStatus = teloStatus.getControllerConnectionStatus();
        TeloStatus.ControllerConfigureStatus configureStatus = teloStatus.getControllerConfigureStatus();
        boolean status = TeloUtils.isBaseReadyToWork(teloStatus);
        // Holds true when the configure status is anything other than BASE_BOOTING.
        boolean baseBooting = teloStatus.getControllerConfigureStatus() != TeloStatus.ControllerConfigureStatus.BASE_BOOTING;
        HMLog.debug(TAG, "online: " + connectionStatus + " ready: " + status);
        headerView.updateTeloStatus(connectionStatus, configureStatus, teloStatus.getMaintenanceMode());
        // The grid is enabled only when the controller is online and not booting. For example,
        // ONLINE with BASE_BOOTING leaves it disabled.
        devicesGrid.setEnabled(connectionStatus == TeloStatus.ConnectionStatus.ONLINE && baseBooting);
        // Readiness, computed separately by TeloUtils, is passed to the grid alongside the enabled
        // state.
        devicesGrid.setTeloReadyToWork(status);
    }

    private void handlePagingMessage(PagingMessage pagingMessage) {
        Device device = pagingMessage.getDevice();
        devicesGrid.highlightDevice(device);
        // Removing the sticky event stops a later registration or onViewStateRestored from
        // highlighting the same device again.
        ServiceManager.getInstance().getEventBus().removeStickyEvent(pagingMessage);
    }

    private void registerConnectivityReceiver() {
        // The isRegistered check keeps repeated onStart calls from registering the receiver twice.
        if (connectivityReceiver != null && !connectivityReceiver.isRegistered()) {
            connectivityReceiver.register(getContext());
        }
    }


    private void showTutorialDialog() {
        // The tutorial needs no dialog already showing, no upgrade prompt shown yet, and more than
        // one grid item.
        if ((tutorialDialog == null || !tutorialDialog.isShowing()) && !upgradeDialogShown && devicesGrid.getItemCount() > 1) {
            IPreferenceHelper preferenceHelper = ((IStorageManager)ServiceManager.getInstance().getManager("storage")).getPreferenceHelper();

            // The preference makes the tutorial appear at most once; it is written only when the
            // dialog is dismissed.
            if (preferenceHelper.getBoolean("is_tutorial_dialog_shown", false)) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View dialogView = inflater.inflate(R.layout.dialog_tutorial, devicesGrid, false);
            Button gotItBtn = dialogView.findViewById(R.id.tutorial_got_it_btn);

            gotItBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing triggers the dismiss listener below, which saves the preference
                    // and tries the upgrade prompt.
                    tutorialDialog.dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(dialogView);

            tutorialDialog = builder.create();
            tutorialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The upgrade prompt waits while the tutorial is showing, so it is retried
                    // here once the tutorial closes.
                    preferenceHelper.putBoolean("is_tutorial_dialog_shown", true);
                    showUpgradeDialog();
                }
            });

            Window dialogWindow = tutorialDialog.getWindow();
            if (dialogWindow != null) {
                // Colour value 0 makes the window background transparent, so only the inflated
                // layout is visible.
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
                int offset = getResources().getDimensionPixelSize(R.dimen.dashboard_tutorial_dialog_offset);

                windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                // Place the dialog just below the first grid item
                View firstView = devicesGrid.getViewAtPosition(0);
                if (firstView != null) {
                    // y is measured from the top because of the TOP gravity. For example, grid y
                    // 200, first item height 300 and offset 40 give y = 460.
                    windowParams.y = (int)devicesGrid.getY() + firstView.getHeight() - offset;
                    // If the first item has no view yet, the dialog is not shown and the
                    // preference stays unset, so a later device list tries again.
                    tutorialDialog.show();
                }
            }
        }
    }

    private void showUpgradeDialog() {
        // Skipped while the tutorial is on screen; the tutorial's dismiss listener calls this
        // method again.
        if (tutorialDialog != null && tutorialDialog.isShowing()) {
            return;
        }

        IModesManager modesManager = (IModesManager)ServiceManager.getInstance().getManager("modes");
        List<Mode> modes = modesManager.getModes();

        // Returns when the first mode from the manager has id 1.
        if(modes.get(0).getId() == 1L) {
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            HMApplication application = (HMApplication) activity.getApplication();
            // The application flag is set before the tutorial plays, so the prompt runs once until
            // something clears the flag.
            if (!application.isLoggedOut()) {
                application.setLoggedOut(true);
                upgradeDialogShown = true;
                headerView.playTutorialDelayed();
            }
        }
    }

    private void unregisterConnectivityReceiver() {
        // Unregisters only a registered receiver, so calling onStop without a matching onStart
        // does nothing.
        if (connectivityReceiver != null && connectivityReceiver.isRegistered()) {
            connectivityReceiver.unregister(getContext());
        }
    }

    private IDeviceManager getDeviceManager() {
        // The manager is looked up on every call rather than stored in a field.
        return (IDeviceManager)ServiceManager.getInstance().getManager("device");
    }

    /**
     * Maps model classes to the dashboard tile kinds that onItemSelected handles.
     */
    public enum DashboardType {
        SENSOR(Device.class), GPS_DEVICE(GpsDevice.class);

        private final Class<?> type;

        /**
         * Filled once from values() in the static block. The lookup uses the exact class as key,
         * so a subclass of Device is not found and from returns null.
         */
        private static HashMap<Class<?>, DashboardType> typeMap = new HashMap<>();

        static {
            for (DashboardType dashboardType : values()) {
                typeMap.put(dashboardType.type, dashboardType);
            }
        }

        DashboardType(Class<?> clazz) {
            type = clazz;
        }

        public boolean isType(Object object) {
            // Compares the stored Class by reference, so isType(Device.class) is true for SENSOR,
            // while a Device instance gives false.
            return type == object;
        }

        public static DashboardType from(Class<?> clazz) {
            return typeMap.get(clazz);
        }
    }
}
