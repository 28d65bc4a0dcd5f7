/*
 * Shows and edits the home geofence settings: a map with a marker and radius circle, the address,
 * the modes applied on leaving and arriving, a count of geofence-enabled devices, and two
 * notification switches. onStart registers with the event bus and asks the managers for data, and
 * the results come back as bus events on the main thread that fill the fields and views. The map
 * arrives separately through onMapReady, and the geofence is drawn only once both the map and
 * geofencingInfo exist. Mode choices are written back through the geofencing manager, switch
 * changes are posted through the account manager with a copy kept for rollback, and location or
 * device editing is handed to the host activity through GeofenceListener.
 */
package com.dortevik.hm.ui.geofence;

import com.google.android.gms.maps.model.Marker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.GeofenceSettingsEvent;
import com.dortevik.hm.core.events.GpsDevicesGetEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.SystemNotificationsEvent;
import com.dortevik.hm.core.events.SystemNotificationsUpdateEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SystemNotifications;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.PermissionUtils;
import com.dortevik.hm.utils.SystemUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeofenceFragment extends BaseFragment
        implements HomeFragment, OnMapReadyCallback, PreferenceSwitchItem.OnCheckedChangeListener, View.OnClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener
{
    private static final String TAG = "GeofenceFragment";

    /**
     * Null until onMapReady runs, so every map call first checks it or runs from onMapReady.
     */
    private GoogleMap map;
    private TextView addressView;
    private PreferenceItem leaveItem;
    private PreferenceItem arriveItem;
    private PreferenceItem devicesItem;
    private PreferenceSwitchItem modeSwitch;
    private PreferenceSwitchItem areaSwitch;
    /**
     * Latest settings from a successful load; the mode popup changes this object in place before
     * saving it.
     */
    private GeofencingInfo geofencingInfo;
    /**
     * Separate copy of the last displayed settings, shown again when a later load reports an
     * error.
     */
    private GeofencingInfo savedGeofencingInfo;
    /**
     * Last valid settings from the server; null until the first good SystemNotificationsEvent, and
     * changed in place when a switch toggles.
     */
    private SystemNotifications systemNotifications;
    /**
     * Copy taken just before a switch change, used to restore the switches if the update fails.
     */
    private SystemNotifications pendingNotifications;
    /**
     * Host activity, set in onAttach.
     */
    private GeofenceListener listener;
    private MenuItem infoMenuItem;
    private List<Mode> modes;
    private LatLng location;

    /**
     * Reads an integer resource and widens it to the float zoom level the camera update takes.
     */
    private float getDefaultZoom() {
        return getResources().getInteger(R.integer.default_zoom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_geofencing, container, false);
        addressView = layout.findViewById(R.id.geofence_address);
        addressView.setOnClickListener(this);
        leaveItem = layout.findViewById(R.id.geofence_action_leave);
        leaveItem.setSummary(getString(R.string.mode_away));
        leaveItem.setOnClickListener(this);
        arriveItem = layout.findViewById(R.id.geofence_action_arrive);
        arriveItem.setSummary(getString(R.string.mode_home));
        arriveItem.setOnClickListener(this);
        devicesItem = layout.findViewById(R.id.geofence_considered);
        devicesItem.setSummary(getString(R.string.geofence_enabled_devices, "0"));
        devicesItem.setOnClickListener(this);
        TextView locationView = layout.findViewById(R.id.geofence_set_location);
        locationView.setOnClickListener(this);
        FrameLayout mapLayout = layout.findViewById(R.id.geofence_map);
        mapLayout.setOnClickListener(this);
        modeSwitch = layout.findViewById(R.id.geofence_notification_mode_switch);
        // Both switches stay disabled until notification settings arrive and
        // onSystemNotificationEvent enables them.
        modeSwitch.getSwitch().setEnabled(false);
        areaSwitch = layout.findViewById(R.id.geofence_notification_area_switch);
        areaSwitch.getSwitch().setEnabled(false);
        View helpView = layout.findViewById(R.id.geofence_help);
        helpView.setOnClickListener(this);
        // The map fragment is added through the child fragment manager, so it lives inside this
        // fragment's layout and lifecycle.
        SupportMapFragment fragment = new SupportMapFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.geofence_map, fragment);
        ft.commit();
        // The map arrives asynchronously; geofence data shown before then is drawn in onMapReady.
        fragment.getMapAsync(this);
        return layout;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        if (infoMenuItem != null) {
            infoMenuItem.setOnMenuItemClickListener(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (GeofenceListener) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assumes the host activity implements ToolbarHolder; the cast fails otherwise.
        ActionBar actionBar = ((ToolbarHolder)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.geofencing));
        // The bus is registered here and unregistered in onStop, so events are handled only during
        // that span.
        ServiceManager.getInstance().getEventBus().register(this);
        loadInitialData();
        ((IAccountManager)ServiceManager.getInstance().getManager("account")).refreshAccount();
    }

    @Override
    public void onStop() {
        ServiceManager.getInstance().getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Error replies are ignored; on success the current settings are shown again so mode ids can
     * now resolve to names in the summaries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModesListEvent(ModesListGetEvent event) {
        if (TextUtils.isEmpty(event.getMessage())) {
            modes = event.getModes();
            if (geofencingInfo != null) {
                showGeofencingInfo(geofencingInfo);
            }
        }
    }

    /**
     * On success the new settings replace geofencingInfo, and a null payload leaves the screen as
     * it was. On error geofencingInfo is kept, the last backed-up copy is redisplayed, and a
     * dialog shows the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeofenceGetEvent(GeofenceSettingsEvent event) {
        String errorMessage = event.getMessage();
        if (TextUtils.isEmpty(errorMessage)) {
            geofencingInfo = event.getGeofencingInfo();
            if (geofencingInfo == null) {
                return;
            }
            showGeofencingInfo(geofencingInfo);
        } else {
            if (savedGeofencingInfo != null) {
                showGeofencingInfo(savedGeofencingInfo);
            }
            MaterialDialogFragment.createDialogWithListener(
                    getString(R.string.error_dlg_title_error),
                    errorMessage,
                    null,
                    getString(R.string.ok),
                    null).showDialog(getParentFragmentManager());
        }
    }

    /**
     * Sets the click listeners, hides the map toolbar, and turns on the my-location layer only
     * when permission is held. If settings arrived before the map, the earlier moveMapToLocation
     * call returned early, so the camera and geofence are drawn here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.getUiSettings().setMapToolbarEnabled(false);
        if (!PermissionUtils.hasLocationPermissions(getContext())) {
            HMLog.debug(TAG, "onMapReady: NO PERMISSION");
        } else {
            HMLog.debug(TAG, "onMapReady: HAS PERMISSION");
            enableMyLocation();
        }
        if (geofencingInfo != null) {
            moveMapToLocation(new LatLng(geofencingInfo.getLatitude(), geofencingInfo.getLongitude()));
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void enableMyLocation() {
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            HMLog.errorWithCause(TAG, "onLocationAccessGranted", e);
        }
    }

    /**
     * Any tap on the map opens the editor with the current settings; taps are ignored until
     * settings have loaded.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (geofencingInfo != null) {
            listener.onEditGeofence(geofencingInfo);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.geofence_location) {
            // The location row has no action of its own.
        } else if (id == R.id.geofence_action_leave) {
            // Target 0 means leaving and 1 means arriving, as showModePopupMenu reads it.
            showModePopupMenu(v, 0);
        } else if (id == R.id.geofence_action_arrive) {
            showModePopupMenu(v, 1);
        } else if (id == R.id.geofence_considered) {
            listener.onDevicesRequested();
        } else if (id == R.id.geofence_set_location) {
            if (geofencingInfo != null) {
                listener.onEditGeofence(geofencingInfo);
            }
        } else if (id == R.id.geofence_help) {
            openHelpUrl();
        }
    }

    /**
     * Opens the help page in another app; if no app can handle the link, a short toast is shown.
     */
    private void openHelpUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.geofencing_help_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!SystemUtils.startActivitySafely(getContext(), intent)) {
            Toast.makeText(getContext(), R.string.error_no_apps_to_view_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every menu item gets the same id, Menu.FIRST, so the selection is recognised by its title.
     * For example, with modes Home (id 3) and Away (id 7), picking Away for target 0 sets
     * leftHomeModeId to 7, shows Away as the summary and saves. Nothing is shown while modes are
     * not loaded.
     */
    private void showModePopupMenu(View v, final int target) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        Menu menu = popupMenu.getMenu();
        if (modes == null) {
            return;
        }
        for (int i = 0; i < modes.size(); i++) {
            menu.add(0, Menu.FIRST, 0, modes.get(i).getName());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                long modeId = findModeIdByName(item.getTitle().toString());
                // A title with no matching mode, or settings not yet loaded, leaves everything
                // unchanged.
                if (modeId < 0) {
                    return false;
                }
                if (geofencingInfo == null) {
                    return false;
                }
                if (target == 0) { // leaving
                    geofencingInfo.setLeftHomeModeId(modeId);
                    leaveItem.setSummary(item.getTitle().toString());
                } else { // arriving
                    geofencingInfo.setArrivedHomeModeId(modeId);
                    arriveItem.setSummary(item.getTitle().toString());
                }
                saveGeofence();
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Returns the id of the first mode whose name matches case-insensitively, or -1 when the list
     * is null, empty or has no match.
     */
    private long findModeIdByName(String name) {
        if (modes == null || modes.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).getName().equalsIgnoreCase(name))
                return modes.get(i).getId();
        }
        return -1;
    }

    /**
     * Returns an empty string when no mode has this id, which tells showGeofencingInfo to keep the
     * current summary.
     */
    private String getModeNameById(long id) {
        if (modes == null || modes.size() <= 0) {
            return "";
        }
        for (int i = 0; i < modes.size(); i++) {
            if (id == modes.get(i).getId()) {
                return modes.get(i).getName();
            }
        }
        return "";
    }

    /**
     * Backs the values up first, so a later failed load can show them again. A mode summary
     * changes only when its id matches a loaded mode, so before modes arrive the default Home and
     * Away texts stay. The camera move also redraws the geofence.
     */
    private void showGeofencingInfo(GeofencingInfo geofencingInfo) {
        backupGeofencingInfo(geofencingInfo);
        addressView.setText(geofencingInfo.getLocation());
        String modeName = getModeNameById(geofencingInfo.getLeftHomeModeId());
        if (!TextUtils.isEmpty(modeName)) {
            leaveItem.setSummary(modeName);
        }
        modeName = getModeNameById(geofencingInfo.getArrivedHomeModeId());
        if (!TextUtils.isEmpty(modeName)) {
            arriveItem.setSummary(modeName);
        }
        LatLng location = new LatLng(geofencingInfo.getLatitude(), geofencingInfo.getLongitude());
        moveMapToLocation(location);
    }

    /**
     * Sends the object the popup just changed; nothing is sent before settings have loaded.
     */
    private void saveGeofence() {
        if (geofencingInfo != null) {
            ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing"))
                    .setGeofencingInfo(geofencingInfo);
        }
    }

    /**
     * Copies field by field into its own instance, so later in-place edits to geofencingInfo
     * through the popup do not change the backup. Only the enabled flag, location text, radius,
     * coordinates and the two mode ids are copied.
     */
    private void backupGeofencingInfo(GeofencingInfo geofencingInfo) {
        if (savedGeofencingInfo == null) {
            savedGeofencingInfo = new GeofencingInfo();
        }
        savedGeofencingInfo.setEnabled(geofencingInfo.isEnabled());
        savedGeofencingInfo.setLocation(geofencingInfo.getLocation());
        savedGeofencingInfo.setRadius(geofencingInfo.getRadius());
        savedGeofencingInfo.setLongitude(geofencingInfo.getLongitude());
        savedGeofencingInfo.setLatitude(geofencingInfo.getLatitude());
        savedGeofencingInfo.setArrivedHomeModeId(geofencingInfo.getArrivedHomeModeId());
        savedGeofencingInfo.setLeftHomeModeId(geofencingInfo.getLeftHomeModeId());
    }

    /**
     * Does nothing while the map is not ready; onMapReady repeats the move once it is.
     */
    private void moveMapToLocation(LatLng location) {
        if (map == null) {
            return;
        }
        this.location = location;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(this.location, getDefaultZoom()));
        drawGeofenceOnMap();
    }

    /**
     * The centre and radius come from geofencingInfo, not from the camera target. The map is
     * cleared first so only one marker and one circle remain after repeated calls.
     */
    private void drawGeofenceOnMap() {
        if (geofencingInfo != null) {
            LatLng center = new LatLng(geofencingInfo.getLatitude(), geofencingInfo.getLongitude());
            map.clear();
            map.addMarker(new MarkerOptions().position(center));
            map.addCircle(new CircleOptions().center(center)
                    .radius(geofencingInfo.getRadiusMeters())
                    .strokeColor(Color.RED)
                    .fillColor(getResources().getColor(R.color.colorDimmedRed))
                    .clickable(true));
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * A copy is taken before the change so a failed update can be undone. The toggled switch is
     * disabled until SystemNotificationsUpdateEvent re-enables it. systemNotifications must be
     * non-null here; the listeners are attached only after a valid SystemNotificationsEvent has
     * set it.
     */
    @Override
    public void onSwitchChecked(PreferenceSwitchItem item, boolean isChecked) {
        pendingNotifications = new SystemNotifications(systemNotifications);
        final int itemId = item.getId();
        if (itemId == R.id.geofence_notification_mode_switch) {
            modeSwitch.getSwitch().setEnabled(false);
            systemNotifications.setGeoModeSwitch(isChecked);
        } else if (itemId == R.id.geofence_notification_area_switch) {
            areaSwitch.getSwitch().setEnabled(false);
            systemNotifications.setGeoLocationChanged(isChecked);
        }
        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager(
                "account");
        accountManager.postSystemNotifications(systemNotifications);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotificationEvent(SystemNotificationsEvent event) {
        // Stored only when valid, so a failed refresh keeps the last good object that
        // onSwitchChecked uses.
        SystemNotifications notifications = event.getSystemNotifications();
        String error = event.getMessage();
        if (notifications != null && TextUtils.isEmpty(error)) {
            systemNotifications = notifications;
            // The switch states are set before attachSwitchListeners runs.
            modeSwitch.setChecked(systemNotifications.isGeoModeSwitch());
            modeSwitch.getSwitch().setEnabled(true);
            areaSwitch.setChecked(systemNotifications.isGeoLocationChanged());
            areaSwitch.getSwitch().setEnabled(true);
            attachSwitchListeners();
        } else if (!TextUtils.isEmpty(error)) {
            MaterialDialogFragment.createDialogWithListener(
                    getString(R.string.error_dlg_title_error),
                    error,
                    null,
                    getString(R.string.ok),
                    null).showDialog(getParentFragmentManager());
        }
    }

    /**
     * Counts the devices with geofencing enabled; for example, three devices with two enabled show
     * "2". An error or a null list leaves the summary unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsDevicesEvent(GpsDevicesGetEvent event) {
        String error = event.getMessage();
        if (TextUtils.isEmpty(error)) {
            List<GpsDevice> devices = event.getDevices();
            if (devices != null) {
                int count = 0;
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).isGeofencingEnabled()) {
                        count++;
                    }
                }
                devicesItem.setSummary(getString(R.string.geofence_enabled_devices, String.valueOf(count)));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotificationUpdateEvent(SystemNotificationsUpdateEvent event) {
        String error = event.getMessage();
        // Both switches are re-enabled after any reply, success or failure.
        modeSwitch.getSwitch().setEnabled(true);
        areaSwitch.getSwitch().setEnabled(true);
        if (!TextUtils.isEmpty(error)) {
            MaterialDialogFragment.createDialogWithListener(
                    getString(R.string.error_dlg_title_error),
                    error,
                    null,
                    getString(R.string.ok),
                    null).showDialog(getParentFragmentManager());
            // Restore the switch states from before the failed update
            clearSwitchListeners();
            if (pendingNotifications != null) {
                systemNotifications = pendingNotifications;
                modeSwitch.setChecked(pendingNotifications.isGeoModeSwitch());
                areaSwitch.setChecked(pendingNotifications.isGeoLocationChanged());
            }
            attachSwitchListeners();
            pendingNotifications = null;
        }
    }

    private void clearSwitchListeners() {
        modeSwitch.setOnCheckedChangeListener(null);
        areaSwitch.setOnCheckedChangeListener(null);
    }

    private void attachSwitchListeners() {
        modeSwitch.setOnCheckedChangeListener(this);
        areaSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Tapping the marker's info window opens the editor, like a tap on the map.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (geofencingInfo != null) {
            listener.onEditGeofence(geofencingInfo);
        }
    }

    @Override
    public String getTitle() {
        // Returns the factory's tag constant for this screen.
        return HomeFragmentFactory.geofenceTag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.geofence_menu, menu);
        infoMenuItem = menu.findItem(R.id.geofence_info);
        // The toolbar info item opens the same help page and returns true to consume the click.
        infoMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openHelpUrl();
                return true;
            }
        });
    }

    /**
     * Takes the cached modes, clearing the cache when it holds none, then resets the geofencing
     * manager before starting it again.
     */
    private void loadInitialData() {
        IModesManager modesManager = (IModesManager) ServiceManager.getInstance().getManager(
                "modes");
        modes = modesManager.getModes();
        if (modes == null || modes.isEmpty()) {
            modesManager.clearModes();
        }
        IGeofencingManager geofencingManager = (IGeofencingManager) ServiceManager.getInstance().getManager(
                "geofencing");
        geofencingManager.resetGeofencing();
        geofencingManager.startGeofencing();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HMLog.debug(TAG, "onRequestPermissionResult");
        // Only request code 34 is handled here. An empty result array means the request was
        // cancelled, and only the first result is checked.
        if (requestCode != 34) {
            return;
        }
        if (grantResults.length <= 0) {
            HMLog.debug(TAG, "User interaction was cancelled.");
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            HMLog.debug(TAG, "Permission granted.");
            enableMyLocation();
        } else {
            HMLog.debug(TAG, "Permission denied. REQUEST_PERMISSIONS_REQUEST_CODE: 34");
        }
    }
}
