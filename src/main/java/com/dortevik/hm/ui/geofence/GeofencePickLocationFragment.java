/*
 * Lets the user pick a geofence location on a Google map, see its address, choose a radius from a
 * popup menu and save the result through the geofencing manager. The GeofencingInfo comes from the
 * fragment arguments or, when those lack it, from a GeofenceSettingsEvent on the event bus. Map
 * clicks, edited addresses returned from EditLocationActivity and radius choices all change that
 * one shared info object, update selectedLatLng, enable the save menu item and redraw the marker
 * and circle. The map arrives asynchronously, so each map operation checks mapController, and
 * onMapReady replays the camera move and overlays for any info already present.
 */
package com.dortevik.hm.ui.geofence;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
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
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.PermissionUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeofencePickLocationFragment extends BaseFragment implements HomeFragment, OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private static final String LOG_TAG = GeofencePickLocationFragment.class.getSimpleName();

    private TextView mAddressText;
    private LinearLayout mAddressLayout;
    /**
     * Its summary holds the size name that drawOverlays turns into a circle radius.
     */
    private PreferenceItem mRadiusItem;

    /**
     * Null until onMapReady runs; moveCameraToLocation and drawOverlays skip the map until then,
     * and onMapReady draws the current info.
     */
    private GoogleMap mapController;

    /**
     * Null until onCreateOptionsMenu runs, so every caller but onOptionsItemSelected checks it;
     * enabled after each change and disabled after saving.
     */
    private MenuItem mSaveMenuItem;
    /**
     * Marker position and circle centre; drawOverlays draws nothing while it is null.
     */
    private LatLng selectedLatLng;

    /**
     * The object edited in place by clicks, radius picks and address edits, and the one handed to
     * the manager on save.
     */
    private GeofencingInfo geofencingInfo;

    /**
     * The integer resource is widened to float for newLatLngZoom.
     */
    private float getDefaultZoom() {
        return getResources().getInteger(R.integer.default_zoom);
    }

    /**
     * setMyLocationEnabled throws SecurityException without location permission; catching it keeps
     * the map usable without the my-location layer.
     */
    private void enableMyLocation() {
        try {
            mapController.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "onLocationAccessGranted", e);

        }
    }

    /**
     * Passes the edited info object to the manager, then disables save until the next change.
     */
    private void saveGeofence() {
        ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing")).setGeofencingInfo(geofencingInfo);
        if (mSaveMenuItem != null) {
            mSaveMenuItem.setEnabled(false);
        }
    }

    private void handleSave() {
        Log.i(LOG_TAG, "save location");
        saveGeofence();
    }

    private void setAddressText(String address) {
        // Null or empty addresses hide the text view instead of leaving a blank line.
        mAddressText.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
        mAddressText.setText(address);
    }

    /**
     * The map lives in a child fragment inside R.id.setup_map; getMapAsync calls onMapReady later,
     * which sets mapController.
     */
    private void attachMapFragment() {
        SupportMapFragment mapFragment = new SupportMapFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.setup_map, mapFragment);
        ft.commit();
        mapFragment.getMapAsync(this);
    }

    /**
     * Clearing first keeps exactly one marker and one circle. The radius is read from
     * mRadiusItem's summary, not from geofencingInfo, so the summary must hold a size name that
     * radiusForSize understands.
     */
    private void drawOverlays() {
        if (mapController != null && selectedLatLng != null && geofencingInfo != null) {
            mapController.clear();
            mapController.addMarker(new MarkerOptions().position(selectedLatLng));
            mapController.addCircle(new CircleOptions().center(selectedLatLng)
                    .radius(GeofencingInfo.radiusForSize(mRadiusItem.getSummary()))
                    .strokeColor(0xffff0000)
                    .fillColor(ContextCompat.getColor(getContext(), R.color.colorDimmedRed)));
        }
    }

    private void showRadiusMenu(View anchorView) {

        // Menu item titles are the size names: a title goes into the summary as text and, through
        // sizeCode, into geofencingInfo.
        final PopupMenu popupMenu = new PopupMenu(getContext(), anchorView);
        popupMenu.inflate(R.menu.location_radius);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                // With no info yet, the choice is ignored and the summary stays as it was.
                if (geofencingInfo == null)
                    return false;
                mRadiusItem.setSummary(title);

                geofencingInfo.setRadius(GeofencingInfo.sizeCode(title));
                if (mSaveMenuItem != null)
                    mSaveMenuItem.setEnabled(true);

                drawOverlays();
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Copies address and coordinates from geofencingInfo into the view and selectedLatLng; callers
     * set new coordinates on the info before calling.
     */
    private void moveCameraToLocation() {
        if (geofencingInfo != null){
            setAddressText(geofencingInfo.getLocation());
            selectedLatLng = new LatLng(geofencingInfo.getLatitude(), geofencingInfo.getLongitude());

            if (mSaveMenuItem != null)
                mSaveMenuItem.setEnabled(true);


            // Needs mapController. Before onMapReady the camera move and overlays are left to
            // onMapReady.
            if (mapController != null) {
                mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, getDefaultZoom()));
                drawOverlays();
            }
        }
    }

    /**
     * Restores the back-arrow indicator that onStart replaced with the clear icon.
     */
    @Override
    public void onStop() {
        super.onStop();
        ToolbarHolder currentActivity = (ToolbarHolder)getActivity();
        ActionBar actionBar = currentActivity.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        // Unregisters from the event bus, paired with the register in onStart.
        ServiceManager.getInstance().getEventBus().unregister(this);
    }

    /**
     * The clicked coordinates always go into the info. The address is replaced only when the
     * reverse lookup gives a non-empty feature name and a first address line; otherwise the old
     * address text stays next to the new point.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        Log.i(LOG_TAG, "latlng: " + latLng.toString());
        if (geofencingInfo == null)
            return;
        geofencingInfo.setLatitude(latLng.latitude);
        geofencingInfo.setLongitude(latLng.longitude);

        if (mSaveMenuItem != null)
            mSaveMenuItem.setEnabled(true);
        selectedLatLng = latLng;

        // The lookup runs synchronously inside the click handler.
        Address address = GeofenceController.getInstance().findAddressFromCoordinates(latLng);
        if (address != null && !TextUtils.isEmpty(address.getFeatureName()) && address.getAddressLine(0) != null) {
            geofencingInfo.setLocation(address.getAddressLine(0));
            setAddressText(address.getAddressLine(0));
        }

        drawOverlays();

    }

    /**
     * Registers for map clicks, then either requests location permission or turns on the
     * my-location layer.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        mapController = map;
        mapController.setOnMapClickListener(this);

        if (!PermissionUtils.hasLocationPermissions(getContext())){
            Log.i(LOG_TAG, "onMapReady: NO PERMISSION");
            PermissionUtils.requestLocationPermissions(getActivity());
        } else {
            Log.i(LOG_TAG, "onMapReady: HAS PERMISSION");
            enableMyLocation();
        }

        // Info that arrived before the map was ready is drawn here, because moveCameraToLocation
        // skipped the map while mapController was null.
        if (geofencingInfo != null){
            selectedLatLng = new LatLng(geofencingInfo.getLatitude(), geofencingInfo.getLongitude());
            mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, getDefaultZoom()));
            drawOverlays();
        }

    }

    /**
     * Request code 100 matches the startActivityForResult call in the address click handler. Only
     * a non-empty location that differs from the current one, ignoring case, is applied; it is
     * then geocoded so the marker follows the new address.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100){ //edit location
            if (data != null) {
                String loc = data.getStringExtra("LocationData");
                if (loc != null && !TextUtils.isEmpty(loc)) {
                    if (geofencingInfo != null && !loc.equalsIgnoreCase(geofencingInfo.getLocation())) {
                        HMLog.debug(LOG_TAG, "New location selected, change location on map also");
                        if (mSaveMenuItem != null)
                            mSaveMenuItem.setEnabled(true);
                        geofencingInfo.setLocation(loc);
                        setAddressText(loc);
                        Address address = GeofenceController.getInstance().findAddressFromLocation(geofencingInfo.getLocation());
                        applyAddressLocation(address);
                    }
                }
            }
        }
    }

    /**
     * Callers must ensure geofencingInfo is not null. An address missing latitude or longitude is
     * ignored, and the old coordinates and camera position stay.
     */
    private void applyAddressLocation(Address address){
        if ((address != null) && (address.hasLatitude()) && (address.hasLongitude())){
            geofencingInfo.setLongitude(address.getLongitude());
            geofencingInfo.setLatitude(address.getLatitude());
            moveCameraToLocation();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.geofencing_location_menu, menu);
        // Save starts disabled until something changes.
        mSaveMenuItem = menu.findItem(R.id.location_save);
        mSaveMenuItem.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pick_geofence, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // May stay null. In that case onStart resets geofencing and waits for a
            // GeofenceSettingsEvent to supply the info.
            geofencingInfo = args.getParcelable("GeoLocationPick");
        }
        mAddressText = v.findViewById(R.id.geofence_address);
        mAddressLayout = v.findViewById(R.id.location_address_linear_layout);
        mAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = EditLocationActivity.createIntent(getContext(),getString(R.string.edit_address), geofencingInfo);
                i.setPackage(getContext().getPackageName());
                startActivityForResult(i, 100);

            }
        });
        // Shows the address from the arguments, or hides the text when there are none.
        setAddressText(geofencingInfo != null ? geofencingInfo.getLocation() : null);

        mRadiusItem = v.findViewById(R.id.geofence_radius);
        mRadiusItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadiusMenu(v);
            }
        });
        // Without info the summary stays empty until a GeofenceSettingsEvent fills it.
        if (geofencingInfo != null) {
            mRadiusItem.setSummary(geofencingInfo.getSizeName());
        }

        // A fresh map fragment is attached each time the view is created.
        attachMapFragment();
        return v;
    }

    /**
     * Delivered on the main thread because it touches views. Events carrying a non-empty message
     * are ignored; otherwise the event's info replaces the current one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeofenceGetEvent (GeofenceSettingsEvent settingsEvent) {
        if (TextUtils.isEmpty(settingsEvent.getMessage())){
            if (settingsEvent.getGeofencingInfo() != null){
                geofencingInfo = settingsEvent.getGeofencingInfo();
                mRadiusItem.setSummary(geofencingInfo.getSizeName());
                // no coordinates stored yet, resolve them from the address
                if (geofencingInfo.getLatitude() == 0 && geofencingInfo.getLongitude() == 0){
                    applyAddressLocation(GeofenceController.getInstance().findAddressFromLocation(geofencingInfo.getLocation()));
                } else {
                    moveCameraToLocation();
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the save item as handled, so it is not passed on to other handlers.
        if(item.getItemId() == R.id.location_save) {
            handleSave();
            mSaveMenuItem.setEnabled(false);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.geofencePickLocationTag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.i(LOG_TAG, "onRequestPermissionResult");
        // Only request code 34 is handled. An empty grantResults means the request was cancelled,
        // and a denial does nothing beyond logging.
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                Log.i(LOG_TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(LOG_TAG, "Permission granted.");
                enableMyLocation();
            }
        }
    }

    /**
     * Swaps the up indicator to the clear icon and registers for the event bus; both are undone in
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        ToolbarHolder currentActivity = (ToolbarHolder)getActivity();
        final ActionBar actionBar = currentActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.geofencing));
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        ServiceManager.getInstance().getEventBus().register(this);

        if (geofencingInfo == null)
            ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing")).resetGeofencing();
    }

}
