/*
 * Shows a paged, searchable list of logs next to an action center panel whose display combines a
 * siren status with a professional monitoring status. With no "extra_device" argument it loads
 * telo logs and offers search; with a device it loads that device's logs. requestLogs sends a
 * request to a manager, and the reply comes back as a DeviceLogsGetEvent on the main thread, where
 * onLogsGetEvent prepends, appends or replaces rows depending on the request's start and end
 * times. Siren and pro status arrive by event bus, push messages and view-model LiveData, and they
 * update the shared fields sirenState, proState, active and graceState. The apply and update
 * methods then choose one ActionCenterController.ActionState from those fields. Button clicks send
 * updates and open a progress dialog that closes itself after 15 seconds and asks for the status
 * again.
 */
package com.dortevik.hm.ui.siren;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.ActionCenterStatusGetEvent;
import com.dortevik.hm.core.events.ActionCenterUpdatePutEvent;
import com.dortevik.hm.core.events.DeviceInfoGetEvent;
import com.dortevik.hm.core.events.DeviceListGetEvent;
import com.dortevik.hm.core.events.DeviceLogsGetEvent;
import com.dortevik.hm.core.events.DeviceRenameEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.NetworkConnectEvent;
import com.dortevik.hm.core.events.TeloPairingModeChangedEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IActionCenterManager;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.push.messages.ActionCenterStateMessage;
import com.dortevik.hm.core.managers.push.messages.DeviceSuccessfullyPairedMessage;
import com.dortevik.hm.core.managers.push.messages.ProMonitoringAlertStateMessage;
import com.dortevik.hm.core.models.ActionCenterStatus;
import com.dortevik.hm.core.models.ActionCenterUpdate;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.core.models.GraceState;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.ui.log.EndlessScrollListener;
import com.dortevik.hm.ui.log.LogFragment;
import com.dortevik.hm.ui.log.LogItemListener;
import com.dortevik.hm.ui.log.expand.ExpandedLogAdapter;
import com.dortevik.hm.ui.log.expand.ExpandedLogHelper;
import com.dortevik.hm.utils.AccountUtils;
import com.dortevik.hm.utils.ConnectivityChangeReceiver;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.Resource;
import com.dortevik.hm2.core.model.UserAddress;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Displays detailed device log. If no device is specified, fetches main telo logs.
 */
public class ActionCenterLogFragment extends BaseFragment implements HomeFragment, SwipeRefreshLayout.OnRefreshListener, LogItemListener, ActionCenterHolder.ActionHolderDelegate {
    /**
     * Tag used by the HMLog debug lines in onLogsGetEvent and onNetworkConnectEvent.
     */
    private static final String TAG = LogFragment.class.getSimpleName();

    /**
     * Time limit for the progress dialog: if no push, error or cancel arrives within these 15
     * seconds, loadingRunnable fires refreshStatus, which closes the dialog and asks for both
     * statuses again.
     */
    private static final long LOADING_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(15);

    private SwitchModeBottomSheetDialog switchModeDialog;
    private SwitchModeBottomSheetDialog.SwitchModeDialogListener switchModeListener;

    private SwipeRefreshLayout refreshLayout;

    private ExpandedLogAdapter logAdapter;

    private RecyclerView logList;
    private TextView emptyLabel;
    /**
     * True when the latest log reply carried an error message but still held logs, which were
     * shown from cache; onNetworkConnectEvent only reloads while this is set.
     */
    private boolean showingCache;
    private MaterialDialogFragment progressDialog;

    private ActionCenterController actionCenterController;
    /**
     * Copied from ActionCenterStatus.isActive(); when false, the siren side is left out of the
     * panel and the pro-only states (STAND_BY_PRO, ALERT_PRO, GRACE_PRO, ARMING_PRO) are chosen
     * instead.
     */
    private boolean active;
    private ActionCenterStatus.SirenState sirenState = ActionCenterStatus.SirenState.UNKNOWN;
    private ProMonitoringAlertStatus.ProState proState = ProMonitoringAlertStatus.ProState.NONE;
    /**
     * Countdown data from the latest status whose siren or pro state was arming or grace; it is
     * never set back to null, so applyActionState may reuse an earlier value.
     */
    private GraceState graceState;
    private ProMonitoringActionCenterViewModel proMonitoringViewModel;

    private SearchView searchView;
    private Handler handler;
    private String query;
    private ConnectivityChangeReceiver connectivityReceiver;
    private Device device;
    /**
     * Posted by showLoadingDialog and removed by cancelLoadingDialog; runs only if the dialog's
     * time limit runs out.
     */
    private Runnable loadingRunnable = this::refreshStatus;
    /**
     * One observer shared by the trigger and silence LiveData, so both actions drive the same
     * progress and error dialogs.
     */
    private Observer<Resource> resourceObserver = this::handleActionResource;

    /**
     * Clears the search field's focus once the list scrolls, which hides the keyboard, and fetches
     * the next older page when the end of the list is reached.
     */
    private final EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
        @Override
        protected void onScrollUpdate() {
            if (searchView != null && searchView.hasFocus()) {
                searchView.clearFocus();
            }
        }

        @Override
        protected void onLoadMore() {
            loadOlderLogs();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SwitchModeDialogListener, otherwise this cast throws
        // ClassCastException; showSwitchModeDialog uses it to report the OFF mode.
        switchModeListener = (SwitchModeBottomSheetDialog.SwitchModeDialogListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityReceiver = new ConnectivityChangeReceiver();
        actionCenterController = ActionCenterController.getInstance();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Search is offered only in telo mode, because only getTeloLogs receives the query.
        if (device == null) {
            inflater.inflate(R.menu.logs_menu, menu);

            MenuItem searchItem = menu.findItem(R.id.menu_logs_search);
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // refresh is taken from the previous query before it is replaced, so typing
                    // the first characters into an empty field starts no search. Example: with
                    // query null, typing "a" gives refresh false and no request; then "ab" gives
                    // refresh true and a search 700 ms later; clearing the field also gives
                    // refresh true, with query null, which reloads the unfiltered list.
                    boolean refresh = !TextUtils.isEmpty(query);
                    query = TextUtils.isEmpty(newText) ? null : newText;
                    // Drops any search still pending from earlier keystrokes; since the handler is
                    // shared, this also removes a pending loadingRunnable.
                    handler.removeCallbacksAndMessages(null);
                    // Debounce the search while the user is still typing
                    if (refresh) {
                        handler.postDelayed(this::runSearch, 700);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    ActionCenterLogFragment.this.query = TextUtils.isEmpty(query) ? null : query;
                    handler.removeCallbacksAndMessages(null);
                    // Resets paging so the filtered list starts again from its newest page.
                    endlessScrollListener.reset();
                    requestLogs(device, 0L, 0L, 20, true);
                    return false;
                }

                // Debounced search: hides the empty label while waiting and shows the swipe
                // spinner, because silent is false.
                private void runSearch() {
                    emptyLabel.setVisibility(View.GONE);
                    endlessScrollListener.reset();
                    requestLogs(device, 0L, 0L, 20, false);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_action_center_log, container, false);

        // Built once here; showLoadingDialog and cancelLoadingDialog only show and dismiss this
        // instance.
        progressDialog = MaterialDialogFragment.newProgressDialog(requireContext(), null, getString(R.string.dlg_msg_please_wait));

        refreshLayout = v.findViewById(R.id.log_swipe_refresh);
        int offsetInPx = getResources().getDimensionPixelSize(R.dimen.actionCenterProgressOffset);
        // Moves the refresh spinner's start and end positions by the same dimension, so it starts
        // above the top edge and settles below it.
        refreshLayout.setProgressViewOffset(false, -offsetInPx, offsetInPx);
        refreshLayout.setOnRefreshListener(this);

        // Created on the main thread, so the debounced searches and loadingRunnable all run on the
        // UI thread.
        handler = new Handler();
        emptyLabel = v.findViewById(R.id.log_list_empty_label);

        // Set up RecyclerViews with adapters and listeners.
        logList = v.findViewById(R.id.log_list);
        logList.setLayoutManager(new LinearLayoutManager(getContext()));
        logAdapter = new ExpandedLogAdapter();
        logList.setAdapter(logAdapter);
        // The scroll listener handles both paging and keyboard dismissal, as described at its
        // field.
        logList.addOnScrollListener(endlessScrollListener);
        logAdapter.setListener(this);

        switchModeDialog = new SwitchModeBottomSheetDialog();

        // A Device under "extra_device" switches the fragment to device logs; without arguments
        // device stays null and telo logs are loaded.
        Bundle args = getArguments();
        if (args != null) {
            device = args.getParcelable("extra_device");
        }

        // Fetch logs and populate list, listening first so that the answer can't come first.
        ServiceManager.register(this);
        // First page: zero start and end times ask for the 20 newest logs, and onLogsGetEvent
        // replaces the adapter contents with the result.
        requestLogs(device, 0L, 0L, 20, false);

        // Scoped to the activity, so the pro monitoring state is shared with other fragments of
        // the same activity.
        proMonitoringViewModel = ViewModelProviders.of(requireActivity())
                .get(ProMonitoringActionCenterViewModel.class);
        // These observers are tied to the view's lifecycle, so they stop when the view is
        // destroyed even though the view model lives on.
        proMonitoringViewModel.getAlertStatusLiveData()
                .observe(getViewLifecycleOwner(), resource -> handleAlertStatus(resource));
        proMonitoringViewModel.getTriggerLiveData()
                .observe(getViewLifecycleOwner(), resourceObserver);
        proMonitoringViewModel.getSilenceLiveData()
                .observe(getViewLifecycleOwner(), resourceObserver);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the query listener so a search view that outlives this fragment stops calling
        // back into it.
        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModesListGetEvent(ModesListGetEvent getEvent) {
        if (device == null) {
            loadNewerLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeloStopPairingModeEvent(TeloPairingModeChangedEvent teloPairingModeChangedEvent) {
        if (device == null) {
            loadNewerLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeloStatusChangedMessage(DeviceSuccessfullyPairedMessage message) {
        if (device == null) {
            loadNewerLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceInfoGetEvent(DeviceInfoGetEvent getEvent) {
        // && binds tighter than ||, so this reloads in telo mode, or when the event's device has
        // the same id as the shown device.
        if (device == null || getEvent.getDevice() != null && device.getDeviceId() == getEvent.getDevice().getDeviceId()) {
            loadNewerLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdateEvent(DeviceRenameEvent deviceRenameEvent) {
        // Same test as in onDeviceInfoGetEvent: reload in telo mode, or when the renamed device is
        // the one shown.
        if (device == null || deviceRenameEvent.getDevice() != null && device.getDeviceId() == deviceRenameEvent.getDevice().getDeviceId()) {
            loadNewerLogs();
        }
    }

    private void loadNewerLogs() {
        // Starts one past the adapter's first timestamp so that row is not fetched again, e.g.
        // first timestamp 1000 gives start 1001. Up to 100 rows are asked for silently, and the
        // non-zero start makes onLogsGetEvent prepend them.
        requestLogs(device, logAdapter.getFirstTimestamp() + 1, 0, 100, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListGetEvent(DeviceListGetEvent getEvent) {
        if (device == null) {
            loadNewerLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionCenterStatusEvent(ActionCenterStatusGetEvent getEvent) {
        ActionCenterStatus status = getEvent.getStatus();
        // A reply without a status changes nothing, and the panel keeps its current state.
        if (status == null) {
            return;
        }
        active = status.isActive();
        sirenState = status.getState();
        GraceState state = status.getGraceState();
        // Countdown data is kept only while the siren is arming or in grace, which are the only
        // siren states whose panel shows a countdown.
        if (state != null && (sirenState == ActionCenterStatus.SirenState.ARMING || sirenState == ActionCenterStatus.SirenState.GRACE)) {
            graceState = state;
        }
        applySirenState();
    }

    /**
     * Routes the siren state to one of the update methods. While inactive, only siren ARMING or
     * pro STANDBY change the panel, and other combinations leave it as it was.
     */
    private void applySirenState() {
        if (!active) {
            if (sirenState == ActionCenterStatus.SirenState.ARMING) {
                updateArmingState();
            } else if (proState == ProMonitoringAlertStatus.ProState.STANDBY) {
                applyStandbyState();
            }
            return;
        }
        switch (sirenState) {
            case ARMING:
                updateArmingState();
                break;
            // STANDBY and DISARMED share the standby panel; UNKNOWN and any other state fall to
            // default and change nothing.
            case STANDBY:
            case DISARMED:
                applyStandbyState();
                break;
            case ALERT:
                updateAlertState();
                break;
            case GRACE:
                updateGraceState();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionCenterStatusPushEvent(ActionCenterStateMessage getEvent) {
        // Pushes without a category are ignored; any other push counts as the answer to a pending
        // action, so the progress dialog is closed first.
        if (getEvent == null || getEvent.getCategory() == null) {
            return;
        }
        cancelLoadingDialog();
        // Unlike onActionCenterStatusEvent, a push sets only the siren state and leaves active as
        // it was.
        sirenState = ActionCenterStatus.SirenState.fromPushState(getEvent.getCategory());
        ActionCenterStatus status = getEvent.getStatus();
        if (status != null) {
            GraceState state = status.getGraceState();
            if (state != null && (sirenState == ActionCenterStatus.SirenState.ARMING || sirenState == ActionCenterStatus.SirenState.GRACE)) {
                graceState = state;
            }
        }
        applySirenState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionCenterUpdateStatusEvent(ActionCenterUpdatePutEvent putEvent) {
        String message = putEvent.getMessage();
        // Only a non-empty message is handled, as an error; on success the dialog stays open until
        // a push arrives or the time limit runs out.
        if (!TextUtils.isEmpty(message)) {
            cancelLoadingDialog();
            showErrorDialog(message);
        }
    }

    @Override
    public void onStop() {
        // Undoes what onStart set up: the connectivity receiver, the bus registration and the
        // controller attachment, and it closes any open progress dialog.
        unregisterConnectivityReceiver();
        ServiceManager.getInstance().getEventBus().unregister(this);
        actionCenterController.detach(this);
        cancelLoadingDialog();
        super.onStop();
    }

    private void cancelLoadingDialog() {
        // Removes the timer first so refreshStatus cannot fire after the dialog has been closed
        // here.
        handler.removeCallbacks(loadingRunnable);
        // isAdded keeps dismiss from being called on a dialog that was never shown.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must implement ToolbarHolder and provide a non-null support action
        // bar.
        ActionBar actionBar = ((ToolbarHolder) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.action_center_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionCenterController.attach(this);
        registerConnectivityReceiver();
        // Registered after the controller is attached, and the status asked for once registered, so
        // its answer finds both a listener and a controller to update.
        ServiceManager.register(this);
        ((IActionCenterManager) ServiceManager.getInstance().getManager("action_center")).refreshActionCenter();
        // When the account has an address, the controller shows it formatted on several lines;
        // without one the controller's address is left as it was.
        UserAddress userAddress =
                ((IAccountManager) ServiceManager.getInstance().getManager("account")).getUserAddress();
        if (userAddress != null) {
            actionCenterController.setAddress(AccountUtils.formatMultilineAddress(userAddress));
        }
        // Starts a pro status fetch whose result arrives through the alert status LiveData in
        // handleAlertStatus.
        proMonitoringViewModel.observeStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogsGetEvent(DeviceLogsGetEvent getEvent) {
        // Every reply ends the swipe spinner, whether it succeeded or not.
        refreshLayout.setRefreshing(false);
        showingCache = false;
        if (TextUtils.isEmpty(getEvent.getMessage()) && getEvent.getLogs() != null) {
            List<DeviceLog> logs = getEvent.getLogs();

            // A page with fewer than 20 rows is taken as the last one, so the adapter's loading
            // row is hidden and paging stops showing progress.
            if (logs.isEmpty() || logs.size() < 20) {
                // Signal adapter to not show loading.
                logAdapter.setShowLoading(false);
            }

            HMLog.debug(TAG, "SINCE " + getEvent.getStartTime() + " AFTER " + getEvent.getEndTime());
            // The request type is read back from the echoed times: a non-zero start came from
            // loadNewerLogs and is prepended, a non-zero end came from loadOlderLogs and is
            // appended, and both zero means a fresh first page that replaces the list. Example:
            // loadOlderLogs with last timestamp 5000 sends end 5000, so the rows are appended.
            if (getEvent.getStartTime() != 0L) {
                HMLog.debug(TAG, "prepend");
                logAdapter.prependLogs(logs);
            } else if (getEvent.getEndTime() != 0L) {
                HMLog.debug(TAG, "append");
                logAdapter.addLogs(logs, false);
                // When the helper reports that the appended rows need collapsing, the next older
                // page is requested straight away.
                if (ExpandedLogHelper.instance.needsCollapse(logs)) {
                    loadOlderLogs();
                }
            } else {
                HMLog.debug(TAG, "update");
                logAdapter.setLogs(logs);
            }
        } else if (getEvent.getLogs() != null) {
            HMLog.debug(TAG, "append from cache");
            List<DeviceLog> logs = getEvent.getLogs();
            logAdapter.addLogs(logs, true);
            logAdapter.setShowLoading(false);
            showingCache = true;
        } else {
            // Neither logs nor a usable reply, so only the loading row is hidden.
            logAdapter.setShowLoading(false);
        }

        // The empty label and the list swap visibility according to how many rows the adapter
        // holds after this reply.
        updateEmptyState(logAdapter.getItemCount() != 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectEvent(NetworkConnectEvent event) {
        // Reacts only while cached rows are shown. With an empty adapter it shows the spinner,
        // otherwise it fetches newer logs. In both cases it then clears the scroll listener's
        // loading flag and fetches an older page.
        if (showingCache) {
            HMLog.debug(TAG, "On Network Connect");
            if (logAdapter.getItemCount() == 0) {
                refreshLayout.setRefreshing(true);
            } else {
                loadNewerLogs();
            }
            endlessScrollListener.resetLoading();
            loadOlderLogs();
        }
    }

    @Override
    public void onRefresh() {
        // Reload newest logs.
        endlessScrollListener.reset();
        requestLogs(device, 0L, 0L, 20, false);
    }

    private void loadOlderLogs() {
        // Older page: the end time is the adapter's last timestamp with a zero start, which makes
        // onLogsGetEvent append the result; silent so the swipe spinner stays hidden.
        requestLogs(device, 0L, logAdapter.getLastTimestamp(), 20, true);
    }

    /**
     * Shared by every load. Silent requests show only the adapter's loading row, others also show
     * the swipe spinner. The reply comes back as a DeviceLogsGetEvent, so the fragment must be
     * registered on the bus before calling this.
     */
    private void requestLogs(Device device, long startTime, long endTime, int pageSize, boolean silent) {
        if (!silent) {
            refreshLayout.setRefreshing(true);
        }
        logAdapter.setShowLoading(true);
        if (device == null) {
            ((ITeloManager) ServiceManager.getInstance().getManager("telo")).getTeloLogs(startTime, endTime, pageSize, query);
        } else {
            ((IDeviceManager) ServiceManager.getInstance().getManager("device")).getDeviceLogs(device.getDeviceId(), startTime, endTime, pageSize);
        }
    }

    /**
     * Update emptyLabel and list visibility.
     */
    private void updateEmptyState(boolean hasAnyLogs) {
        // Exactly one of the label and the list is visible at a time.
        emptyLabel.setVisibility(hasAnyLogs ? View.GONE : View.VISIBLE);
        logList.setVisibility(hasAnyLogs ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLogClicked(DeviceLog log) {
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.actionCenterLogTag;
    }

    @Override
    public boolean isReady() {
        // Always reports not ready.
        return false;
    }

    @Override
    public ActionCenterHolder.ActionCenterClickListener getClickListener() {
        // Handed to the action center holder, which forwards its button presses to the listener
        // below.
        return actionClickListener;
    }

    private void updateProState(ProMonitoringAlertStatus.ProState state) {
        // With the "isProMonitoringEnabled" preference off (the default is on), any incoming state
        // becomes NONE, so pro monitoring never affects the panel.
        if (!((IStorageManager) ServiceManager.getInstance().getManager("storage"))
                .getPreferenceHelper().getBoolean("isProMonitoringEnabled", true)) {
            proState = ProMonitoringAlertStatus.ProState.NONE;
        } else {
            proState = state;
        }
    }

    private void showErrorDialog(String message) {
        MaterialDialogFragment.createDialogWithListener(getString(R.string.error_dlg_title_error), message, getString(R.string.ok), null, null)
                .showDialog(getParentFragmentManager());
    }

    private void showLoadingDialog() {
        // Restarts the 15-second limit on every call, so a second action gets its own full period.
        handler.removeCallbacks(loadingRunnable);
        handler.postDelayed(loadingRunnable, LOADING_DELAY_MILLIS);
        // isAdded stops the same dialog from being shown twice while it is already on screen.
        if (progressDialog != null && !progressDialog.isAdded()) {
            progressDialog.showDialog(getParentFragmentManager());
        }
    }

    /**
     * Runs when the dialog's time limit expires: it closes the dialog and asks for both siren and
     * pro status, whose answers then redraw the panel.
     */
    private void refreshStatus() {
        cancelLoadingDialog();
        ((IActionCenterManager) ServiceManager.getInstance().getManager("action_center"))
                .refreshActionCenter();
        proMonitoringViewModel.observeStatus();
    }

    private void showSwitchModeDialog() {
        // The "switch_mode_dialog" preference (on by default) decides whether the user picks a
        // mode in the bottom sheet or the first mode of type OFF is chosen directly; if no OFF
        // mode exists, nothing happens.
        boolean enabled = ((IStorageManager) ServiceManager.getInstance().getManager("storage"))
                .getPreferenceHelper()
                .getBoolean("switch_mode_dialog", true);
        FragmentManager fm = getParentFragmentManager();
        if (enabled && fm != null) {
            switchModeDialog.show(fm, switchModeDialog.getTag());
        } else {
            List<Mode> modes = ((IModesManager) ServiceManager.getInstance().getManager("modes")).getModes();
            for (Mode mode : modes) {
                if (mode.getType() == Mode.Type.OFF) {
                    switchModeListener.onModeSelected(mode);
                    return;
                }
            }
        }
    }

    /**
     * Earlier checks win. Examples: active, siren STANDBY and pro STANDBY give STAND_BY_BOTH;
     * active, siren DISARMED and pro ALERT give ALERT_PRO_STAND_BY_SIREN. Arming or grace on
     * either side hand over to their own methods. With no match, an inactive siren gives
     * STAND_BY_PRO and an active one keeps STAND_BY_SIREN.
     */
    private void applyStandbyState() {
        ActionCenterController.ActionState stateToApply = ActionCenterController.ActionState.STAND_BY_SIREN;
        if (isSirenStandbyOrDisarmed() && isProStandby()) {
            stateToApply = ActionCenterController.ActionState.STAND_BY_BOTH;
        } else if (isSirenStandbyOrDisarmed() && proState == ProMonitoringAlertStatus.ProState.ALERT) {
            stateToApply = ActionCenterController.ActionState.ALERT_PRO_STAND_BY_SIREN;
        } else if (isProStandby() && sirenState == ActionCenterStatus.SirenState.ALERT) {
            stateToApply = ActionCenterController.ActionState.ALERT_SIREN_STAND_BY_PRO;
        } else if (sirenState == ActionCenterStatus.SirenState.ARMING) {
            updateArmingState();
            return;
        } else if (proState == ProMonitoringAlertStatus.ProState.GRACE || sirenState == ActionCenterStatus.SirenState.GRACE) {
            updateGraceState();
            return;
        } else if (!active) {
            stateToApply = ActionCenterController.ActionState.STAND_BY_PRO;
        }
        applyActionState(stateToApply);
    }

    private boolean isSirenStandbyOrDisarmed() {
        // Counts only while active, so an inactive siren never counts as standing by, whatever its
        // state.
        return active && (sirenState == ActionCenterStatus.SirenState.STANDBY || sirenState == ActionCenterStatus.SirenState.DISARMED);
    }

    private boolean isProStandby() {
        return proState == ProMonitoringAlertStatus.ProState.STANDBY;
    }

    private void updateAlertState() {
        // Examples: siren ALERT and pro ALERT give ALERT_BOTH; siren ALERT and pro GRACE give
        // ALERT_SIREN_STAND_BY_PRO; active and arming with pro ALERT give
        // ALERT_PRO_STAND_BY_SIREN. An inactive siren with no earlier match gives ALERT_PRO, and
        // otherwise ALERT_SIREN stays.
        ActionCenterController.ActionState stateToApply = ActionCenterController.ActionState.ALERT_SIREN;
        if (sirenState == ActionCenterStatus.SirenState.ALERT && proState == ProMonitoringAlertStatus.ProState.ALERT) {
            stateToApply = ActionCenterController.ActionState.ALERT_BOTH;
        } else if ((isSirenStandbyOrDisarmed() || sirenState == ActionCenterStatus.SirenState.ARMING) && proState == ProMonitoringAlertStatus.ProState.ALERT) {
            stateToApply = ActionCenterController.ActionState.ALERT_PRO_STAND_BY_SIREN;
        } else if (sirenState == ActionCenterStatus.SirenState.ALERT && (proState == ProMonitoringAlertStatus.ProState.STANDBY || proState == ProMonitoringAlertStatus.ProState.GRACE)) {
            stateToApply = ActionCenterController.ActionState.ALERT_SIREN_STAND_BY_PRO;
        } else if (!active) {
            stateToApply = ActionCenterController.ActionState.ALERT_PRO;
        }
        applyActionState(stateToApply);
    }

    private void updateGraceState() {
        // GRACE_BOTH only when both sides are in grace. Otherwise an inactive siren gives
        // GRACE_PRO and an active one GRACE_SIREN.
        ActionCenterController.ActionState stateToApply = ActionCenterController.ActionState.GRACE_SIREN;
        if (sirenState == ActionCenterStatus.SirenState.GRACE && proState == ProMonitoringAlertStatus.ProState.GRACE) {
            stateToApply = ActionCenterController.ActionState.GRACE_BOTH;
        } else if (!active) {
            stateToApply = ActionCenterController.ActionState.GRACE_PRO;
        }
        applyActionState(stateToApply);
    }

    private void updateArmingState() {
        // While pro monitoring is in grace, the arming state is not applied, so the grace
        // countdown stays on screen.
        if (proState == ProMonitoringAlertStatus.ProState.GRACE) {
            return;
        }
        // Examples: active with pro ALERT gives ALERT_PRO_STAND_BY_SIREN; active, siren ARMING and
        // pro STANDBY give ARMING_BOTH; inactive with any pro state but NONE gives ARMING_PRO; pro
        // NONE keeps ARMING_SIREN.
        ActionCenterController.ActionState stateToApply = ActionCenterController.ActionState.ARMING_SIREN;
        if (proState == ProMonitoringAlertStatus.ProState.ALERT && active) {
            stateToApply = ActionCenterController.ActionState.ALERT_PRO_STAND_BY_SIREN;
        } else if (active && sirenState == ActionCenterStatus.SirenState.ARMING && proState != ProMonitoringAlertStatus.ProState.NONE) {
            stateToApply = ActionCenterController.ActionState.ARMING_BOTH;
        } else if (!active && proState != ProMonitoringAlertStatus.ProState.NONE) {
            stateToApply = ActionCenterController.ActionState.ARMING_PRO;
        }
        applyActionState(stateToApply);
    }

    private void handleActionResource(Resource resource) {
        // LOADING opens the progress dialog with its time limit. SUCCESS leaves it open until a
        // push answers. ERROR closes it and shows the message when there is one.
        switch (resource.status) {
            case LOADING:
                showLoadingDialog();
                break;
            case SUCCESS:
                break;
            case ERROR:
                cancelLoadingDialog();
                if (!TextUtils.isEmpty(resource.message)) {
                    showErrorDialog(resource.message);
                }
                break;
        }
    }

    private void applyProState() {
        // NONE has no case, so a pro state of NONE leaves the panel as it was.
        switch (proState) {
            case ALERT:
                updateAlertState();
                break;
            case STANDBY:
                applyStandbyState();
                break;
            case GRACE:
                updateGraceState();
                break;
        }
    }

    private void handleAlertStatus(Resource resource) {
        // Only SUCCESS results are applied. Missing data is treated as NONE, and the preference
        // filter in updateProState runs before the grace check.
        if (resource.status == Resource.Status.SUCCESS) {
            updateProState(resource.data != null ? ((ProMonitoringAlertStatus) resource.data).getState() : ProMonitoringAlertStatus.ProState.NONE);
            if (resource.data != null) {
                GraceState state = ((ProMonitoringAlertStatus) resource.data).getGraceState();
                if (state != null && proState == ProMonitoringAlertStatus.ProState.GRACE) {
                    graceState = state;
                }
            }
            applyProState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProMonitoringStatusEvent(ProMonitoringAlertStateMessage message) {
        // Same handling as handleAlertStatus, but for pushes. It also closes the progress dialog,
        // since the push answers a pending pro action.
        if (message == null || message.getState() == null) {
            return;
        }
        cancelLoadingDialog();
        updateProState(message.getState());
        GraceState state = message.getGraceState();
        if (state != null && proState == ProMonitoringAlertStatus.ProState.GRACE) {
            graceState = state;
        }
        applyProState();
    }

    private void registerConnectivityReceiver() {
        // Registers only when not yet registered, so onStart can run many times without adding the
        // receiver twice.
        if (connectivityReceiver != null && !connectivityReceiver.isRegistered()) {
            connectivityReceiver.register(getContext());
        }
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            connectivityReceiver.unregister(getContext());
        }
    }

    /**
     * The state is always passed to the controller. Countdown values follow only for arming and
     * grace states, and only once some grace data has been received.
     */
    private void applyActionState(ActionCenterController.ActionState stateToApply) {
        actionCenterController.setActionState(stateToApply);
        if (graceState != null && (stateToApply == ActionCenterController.ActionState.ARMING_SIREN
                || stateToApply == ActionCenterController.ActionState.ARMING_PRO
                || stateToApply == ActionCenterController.ActionState.ARMING_BOTH
                || stateToApply == ActionCenterController.ActionState.GRACE_SIREN
                || stateToApply == ActionCenterController.ActionState.GRACE_PRO
                || stateToApply == ActionCenterController.ActionState.GRACE_BOTH)) {
            actionCenterController.updateCountDown(graceState.getDurationMillis(),
                    graceState.getRemainingMillis());
        }
    }

    ActionCenterController.ActionState actionState = ActionCenterController.ActionState.ARMING_SIREN;
    /**
     * Turns the panel buttons into siren updates, pro silence calls or dialogs, using the same
     * shared state fields the apply methods read.
     */
    private final ActionCenterHolder.ActionCenterClickListener actionClickListener = new ActionCenterHolder.ActionCenterClickListener() {
        @Override
        public void onLeftClick(View view) {
            // Checks run in order. With the siren and pro both in ALERT, it ceases the siren,
            // silences pro and opens the mode dialog. An active siren in standby, disarmed, arming
            // or grace gets only an ALERT update. A siren alert alone is ceased. Pro in grace, or
            // an inactive siren without a pro alert, opens the action dialog. Anything else falls
            // through to onBottomClick.
            boolean disarmSiren = active && (sirenState == ActionCenterStatus.SirenState.STANDBY
                    || sirenState == ActionCenterStatus.SirenState.DISARMED
                    || sirenState == ActionCenterStatus.SirenState.ARMING
                    || sirenState == ActionCenterStatus.SirenState.GRACE);
            boolean ceaseAlert = sirenState == ActionCenterStatus.SirenState.ALERT;
            boolean stopAlert = proState == ProMonitoringAlertStatus.ProState.ALERT;
            if (stopAlert && ceaseAlert) {
                sendActionUpdate(ActionCenterUpdate.State.CEASE_ALERT);
                proMonitoringViewModel.silence();
                showSwitchModeDialog();
            } else {
                if (disarmSiren) {
                    sendActionUpdate(ActionCenterUpdate.State.ALERT);
                    return;
                }
                if (ceaseAlert) {
                    sendActionUpdate(ActionCenterUpdate.State.CEASE_ALERT);
                    showSwitchModeDialog();
                    return;
                }
                if (proState == ProMonitoringAlertStatus.ProState.GRACE) {
                    actionCenterController.showActionDialog(ActionCenterLogFragment.this, true);
                    return;
                }
                if (!stopAlert && !active) {
                    actionCenterController.showActionDialog(ActionCenterLogFragment.this, true);
                    return;
                }
                onBottomClick(view);
            }
        }

        @Override
        public void onRightClick(View view) {
            // The right button always opens the action dialog with false, whatever the state.
            actionCenterController.showActionDialog(ActionCenterLogFragment.this, false);
        }

        @Override
        public void onBottomClick(View view) {
            // The cancel case is checked first. Example: pro STANDBY and siren ARMING make cancel
            // true, so the action dialog opens and nothing is sent. Pro GRACE with siren ALERT
            // also cancels. Otherwise the matching alerts are stopped, or an arming siren is
            // disarmed, and the mode dialog follows even when no branch matched.
            boolean disarmSiren = active && sirenState == ActionCenterStatus.SirenState.ARMING;
            boolean stopAlert = sirenState == ActionCenterStatus.SirenState.ALERT
                    || sirenState == ActionCenterStatus.SirenState.GRACE;
            boolean stopProAlert = proState == ProMonitoringAlertStatus.ProState.ALERT
                    || proState == ProMonitoringAlertStatus.ProState.GRACE;
            boolean cancel = (proState == ProMonitoringAlertStatus.ProState.STANDBY
                    || (proState == ProMonitoringAlertStatus.ProState.GRACE && sirenState == ActionCenterStatus.SirenState.ALERT))
                    && sirenState != ActionCenterStatus.SirenState.GRACE;
            if (cancel) {
                actionCenterController.showActionDialog(ActionCenterLogFragment.this, true);
                return;
            }
            if (stopProAlert && stopAlert) {
                sendActionUpdate(ActionCenterUpdate.State.CEASE_ALERT);
                proMonitoringViewModel.silence();
            } else if (stopProAlert) {
                proMonitoringViewModel.silence();
            } else if (stopAlert) {
                sendActionUpdate(ActionCenterUpdate.State.CEASE_ALERT);
            } else if (disarmSiren) {
                sendActionUpdate(ActionCenterUpdate.State.DISARM);
            }
            showSwitchModeDialog();
        }

        @Override
        public void onExitClick(View view) {
            // Leaves the action center through the controller.
            actionCenterController.closeActionCenter(ActionCenterLogFragment.this);
        }

        @Override
        public void onCountDownFinished() {
        }

        // Builds an update holding the requested state and the geofencing manager's current
        // location name, sends it, and opens the progress dialog. A push, an error put event or
        // the time limit then closes it.
        private void sendActionUpdate(ActionCenterUpdate.State state) {
            IActionCenterManager actionCenterManager =
                    (IActionCenterManager) ServiceManager.getInstance().getManager("action_center");
            IGeofencingManager geofencingManager =
                    (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");
            ActionCenterUpdate update = new ActionCenterUpdate();
            update.setState(state);
            update.setMobileName(geofencingManager.getLocationName());
            actionCenterManager.applyActionCenterUpdate(update);
            showLoadingDialog();
        }
    };
}
