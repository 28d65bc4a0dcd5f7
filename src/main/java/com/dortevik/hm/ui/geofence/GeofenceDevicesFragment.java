/*
 * Shows a list of GPS devices in a RecyclerView and lets the user switch geofencing on or off for
 * each device, or select devices in a contextual action mode to delete them. A toggle goes through
 * updateDevice, which either passes the device to the geofencing manager or flips the switch back
 * and records the row in pendingPosition for one retry in onResume. Between onStart and onStop the
 * fragment is registered for main-thread events. Settings events fill geofencingInfo, device-list
 * events fill the adapter, and update and remove events refresh it. The list, adapter and progress
 * dialog are built in onCreateView, before onStart registers for events.
 */
package com.dortevik.hm.ui.geofence;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.GeofenceSettingsEvent;
import com.dortevik.hm.core.events.GpsDeviceRemoveEvent;
import com.dortevik.hm.core.events.GpsDeviceUpdateEvent;
import com.dortevik.hm.core.events.GpsDevicesGetEvent;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.PermissionUtils;
import com.dortevik.hm.utils.SystemUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class GeofenceDevicesFragment extends BaseFragment
        implements HomeFragment, EnabledDevicesListAdapter.ItemListener {

    private RecyclerView recyclerView;
    private EnabledDevicesListAdapter adapter;
    private IGeofencingManager geofencingManager;
    private MaterialDialogFragment progressDialog;
    private ActionMode actionMode;
    private MenuItem deleteMenuItem;
    /**
     * Stays null until a GeofenceSettingsEvent with an empty message brings info; until then
     * ensureGeofenceReady refuses to enable geofencing.
     */
    private GeofencingInfo geofencingInfo;
    private boolean geofenceSyncRequested = false;
    /**
     * Set after an update event that GeofenceController could not apply, so a run of such events
     * calls startGeofencing only on the first one.
     */
    private boolean updatePending = false;
    /**
     * Row whose switch was flipped back and should be retried in onResume; -1 means none.
     */
    private int pendingPosition = -1;

    {
        // Looked up once per instance at construction and shared by the methods below;
        // onActionItemClicked does its own lookup.
        geofencingManager =
                (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");
    }

    /**
     * Called from onStart right after registration, so events that follow from these calls can
     * reach this fragment's subscribers.
     */
    private void refreshGeofencing() {
        geofencingManager.startGeofencing();
        geofencingManager.resetGeofencing();
    }

    /**
     * Selection is cleared before the mode ends; actionMode is nulled before finish so a re-entrant
     * onDestroyActionMode call sees null and does nothing.
     */
    private void finishActionMode() {
        if (actionMode != null) {
            adapter.clearSelection();
            adapter.setActionIconsVisible(false);
            ActionMode mode = actionMode;
            actionMode = null;
            mode.finish();
        }
    }

    private void startActionMode() {
        if (actionMode == null) {
            ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
    }

    /**
     * Returns whether the current device's geofencing state could be applied. Enabling needs
     * location permission, geofencingInfo, and GPS, location mode and network location all on, and
     * then reports the result of addGeofences. With askPermission false, a missing permission does
     * not stop the method; it goes on to the remaining checks, and a settings failure returns
     * false without opening the settings check.
     */
    private boolean ensureGeofenceReady(boolean geofencingEnabled, boolean askPermission) {
        if (geofencingEnabled) {
            if (!PermissionUtils.hasLocationPermissions(getContext())) {
                if (askPermission) {
                    HMLog.debug("GeofenceDevicesFrag", "onMapReady: NO PERMISSION");
                    PermissionUtils.requestLocationPermissions(getActivity());
                    return false;
                }
            }
            if (geofencingInfo == null) {
                return false;
            }

            if (!SystemUtils.isGpsEnabled(getContext()) || !SystemUtils.isLocationModeOn(getContext()) || !SystemUtils.isNetworkLocationEnabled(getContext())) {
                if (askPermission) {
                    GeofenceController.getInstance().checkLocationSettings(getActivity());
                }
                return false;
            }
            return GeofenceController.getInstance().addGeofences(geofencingInfo);
        } else {
            // Disabling removes the geofences and returns true in every case.
            GeofenceController.getInstance().removeGeofences(false);
            return true;
        }
    }

    /**
     * Out-of-range positions are ignored. Example: the user turns on row 2, the phone's own
     * device, without location permission; the permission request is shown, the switch is turned
     * back off, row 2 is refreshed and pendingPosition becomes 2.
     */
    private void updateDevice(int position, boolean askPermission) {
        List<GpsDevice> gpsDevices = GeofenceController.getDevices();
        if (gpsDevices.size() > position) {
            GpsDevice gpsDevice = gpsDevices.get(position);
            // Only the phone's own device goes through the local permission, settings and geofence
            // checks; other devices depend on their own reported geo permission.
            boolean isCurrentDeviceId = gpsDevice.getIdentificator().equalsIgnoreCase(SystemUtils.getDeviceId(getContext()));
            // The state is reset before any branch, so a reverted device also shows as Unknown.
            gpsDevice.setState(GpsDevice.State.Unknown);
            if (!isCurrentDeviceId) {
                if (!gpsDevice.isGeoPermissionGranted() && gpsDevice.isGeofencingEnabled()) {
                    // This branch runs only while geofencing is enabled, so the flip always turns
                    // the switch off.
                    gpsDevice.setGeofencingEnabled(!gpsDevice.isGeofencingEnabled());
                    // The row is refreshed only when the list is not mid-layout and the position
                    // is in range, since notifying during a layout pass throws. pendingPosition
                    // records the reverted row for the retry in onResume.
                    if (!recyclerView.isComputingLayout() && adapter.getItemCount() >= position) {
                        adapter.notifyItemChanged(position);
                        pendingPosition = position;
                    }
                    PermissionUtils.createGrantPermissionDialog(getContext()).showDialog(getParentFragmentManager());
                } else {
                    geofencingManager.addGpsDevice(gpsDevice);
                }
            } else if (!ensureGeofenceReady(gpsDevice.isGeofencingEnabled(), askPermission)) {
                HMLog.error("GeofenceDevicesFrag", "Device cannot be updated");
                // The switch is flipped back whether or not the user was prompted.
                gpsDevice.setGeofencingEnabled(!gpsDevice.isGeofencingEnabled());
                if (!recyclerView.isComputingLayout() && adapter.getItemCount() >= position) {
                    adapter.notifyItemChanged(position);
                    pendingPosition = position;
                }
            } else {
                geofencingManager.addGpsDevice(gpsDevice);
            }
        }
    }

    /**
     * In action mode the title shows the number of selected devices and the delete item is hidden
     * at zero; otherwise the toolbar gets the normal screen title.
     */
    private void updateTitle() {
        if (actionMode != null) {
            int selectedCount = adapter.getSelectedDevices().size();
            actionMode.setTitle(String.valueOf(selectedCount));
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(selectedCount > 0);
            }
        } else {
            ((ToolbarHolder)getActivity()).getSupportActionBar().setTitle(getString(R.string.geofence_enabled_devices_title));
        }
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The mode reference is stored here, not in startActionMode, so actionMode stays null
            // until the framework prepares the mode.
            actionMode = mode;
            adapter.setActionIconsVisible(true);
            mode.getMenuInflater().inflate(R.menu.mode_action_mode_menu, menu);
            deleteMenuItem = menu.findItem(R.id.action_delete);
            updateTitle();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // If finishActionMode started this call, actionMode is already null and nothing
            // happens; if the user closed the mode, this clears the selection.
            finishActionMode();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                IGeofencingManager geofencingManager =
                        (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");
                // The selected devices go to replaceGpsDevices. The progress dialog then stays up
                // until a GpsDeviceRemoveEvent arrives, whose handler dismisses it.
                geofencingManager.replaceGpsDevices(adapter.getSelectedDevices());
                finishActionMode();
                progressDialog.showDialog(getParentFragmentManager());
                return true;
            }
            return true;
        }
    };

    @Override
    public void onItemLongPressed(int position) {
        startActionMode();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ending the mode and unregistering here means no event is handled while the fragment is
        // stopped; onStart registers again.
        finishActionMode();
        ServiceManager.unregister(this);
    }

    @Override
    public void onItemCheckedChanged(int position) {
        // A user toggle may prompt for permission or settings, unlike the retry in onResume.
        updateDevice(position, true);
    }

    @Override
    public void onItemActionClick(int position) {
        // Recomputes the selected count after a row's action icon is clicked.
        updateTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.gps_devices_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_geofence_devices, container, false);
        // Created once per view and reused by the delete action and the remove handler.
        progressDialog = MaterialDialogFragment.newProgressDialog(getContext(), null, getString(R.string.dlg_msg_please_wait));
        recyclerView = rootView.findViewById(R.id.enabled_devices_list);
        adapter = new EnabledDevicesListAdapter();
        adapter.setItemListener(GeofenceDevicesFragment.this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeofenceGetEvent(GeofenceSettingsEvent event) {
        // Error events and events without info leave any earlier geofencingInfo in place.
        if (TextUtils.isEmpty(event.getMessage()) && event.getGeofencingInfo() != null) {
            geofencingInfo = event.getGeofencingInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDeviceRemoveEvent(GpsDeviceRemoveEvent event) {
        // The dialog is dismissed even when the event carries an error, so a failed delete does
        // not leave it showing.
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
        if (TextUtils.isEmpty(event.getMessage())) {
            List<GpsDevice> gpsDevices = GeofenceController.getDevices();
            HashSet<GpsDevice> removedItems = event.getDevices();
            // Removal goes through the iterator, since removing during a for-each loop would
            // throw. Matching uses HashSet.contains, so it depends on GpsDevice equality.
            Iterator<GpsDevice> iterator = gpsDevices.iterator();
            while(iterator.hasNext()) {
                if (removedItems.contains(iterator.next())) {
                    iterator.remove();
                }
            }
            adapter.setDevices(gpsDevices);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDeviceUpdateEvent(GpsDeviceUpdateEvent event) {
        if (TextUtils.isEmpty(event.getMessage()) && adapter != null) {
            // Example: three events that update nothing, nothing, then a device call
            // startGeofencing once and leave updatePending true, true, then false.
            boolean deviceUpdated = GeofenceController.updateDeviceFromEvent(event);
            if (deviceUpdated) {
                adapter.setDevices(GeofenceController.getDevices());
            } else if (!updatePending) {
                geofencingManager.startGeofencing();
            }
            updatePending = !deviceUpdated;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDevicesEvent(GpsDevicesGetEvent event) {
        if (TextUtils.isEmpty(event.getMessage()) && adapter != null) {
            List<GpsDevice> gpsDevices = event.getDevices();
            if (gpsDevices != null) {
                adapter.setDevices(gpsDevices);
                // geofenceSyncRequested keeps the registration request to one per fragment instance
                // even if device lists keep arriving.
                if (!GeofenceController.hasCurrentDevice(getContext()) && !geofenceSyncRequested) {
                    geofenceSyncRequested = true;
                    // Runs only when the received list lacks the phone's own device.
                    geofencingManager.setCurrentDeviceGeofencingEnabled(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.gps_devices_edit) {
            startActionMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isReady() {
        // Always true; the screen needs no loading step before it is shown.
        return true;
    }

    @Override
    public String getTitle() {
        // Returns the factory's tag, not the display title that updateTitle sets.
        return HomeFragmentFactory.geofenceDevicesTag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retry enabling the device that was switched back while the permission prompt was shown
        if (pendingPosition >= 0 && GeofenceController.getDevices().size() > pendingPosition) {
            GpsDevice gpsDevice = GeofenceController.getDevices().get(pendingPosition);
            // This return skips the reset below, so the position stays recorded for the next
            // resume.
            if (gpsDevice == null) {
                return;
            }
            gpsDevice.setState(GpsDevice.State.Unknown);
            // The switch is forced back on and retried without prompts, so the user is not asked
            // again right after answering.
            gpsDevice.setGeofencingEnabled(true);
            updateDevice(pendingPosition, false);
        }
        // Runs after updateDevice, so a retry that fails and records the row again is cleared, and
        // each revert gets at most one retry.
        pendingPosition = -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((ToolbarHolder)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Restores the normal title or the selection count when the fragment becomes visible
        // again.
        updateTitle();
        ServiceManager.register(this);
        refreshGeofencing();
    }
}
