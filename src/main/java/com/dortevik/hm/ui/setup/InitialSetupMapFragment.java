/*
 * Lets the user choose where a geofence is centred and how large it is, using a map shown during
 * setup. One GeofencingInfo, created in onCreateView with default coordinates, is the shared
 * model. Map clicks, the result of the address-editing activity, and EventBus events for the
 * account address and the geofence settings all change it. drawGeofence then redraws the marker
 * and circle and writes the radius size code back into the model. The radius itself lives as the
 * text summary of radiusPreference. The map arrives asynchronously through addMapFragment and
 * onMapReady, and events are received only between onStart and onStop.
 */
package com.dortevik.hm.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.AccountUserAddressGetEvent;
import com.dortevik.hm.core.events.GeofenceSettingsEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.geofence.EditLocationActivity;
import com.dortevik.hm.ui.geofence.GeofenceController;
import com.dortevik.hm.utils.AccountUtils;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.PermissionUtils;
import com.dortevik.hm2.core.model.UserAddress;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class InitialSetupMapFragment extends BaseFragment
        implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private final static String TAG = InitialSetupMapFragment.class.getSimpleName();

    /**
     * Stays null until onMapReady runs, which is why moveToAddress and showLocation check it
     * before drawing.
     */
    private GoogleMap map;
    private GeofencingInfo geofencingInfo;
    private PreferenceItem radiusPreference;
    private TextView addressText;
    private LinearLayout addressLayout;
    /**
     * Centre of the marker and circle. While it is null, drawGeofence draws nothing but still
     * stores the radius code.
     */
    private LatLng selectedLatLng;
    /**
     * Set true only when a geofence settings event brings non-zero coordinates. After that,
     * applyAccountAddress stops overwriting the location, and so does the empty-text branch in
     * onAddressGetEvent.
     */
    private boolean locationLoaded = false;
    /**
     * Makes resetGeofencing run once per fragment instance, even though onStart runs on every
     * return to the foreground.
     */
    private boolean geofencingStarted = false;

    // Application logic
    private void moveToAddress(Address address) {
        if (geofencingInfo != null && address != null
                && address.hasLatitude() && address.hasLongitude()) {
            geofencingInfo.setLatitude(address.getLatitude());
            geofencingInfo.setLongitude(address.getLongitude());
            selectedLatLng = new LatLng(geofencingInfo.getLatitude(), geofencingInfo.getLongitude());
        } else {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        MapsInitializer.initialize(context);
        // drawGeofence reads the radius back from the summary, so it shows geofencingInfo's first.
        radiusPreference.setSummary(geofencingInfo.getSizeName());
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 10f));
            drawGeofence();
            showLocation(new LatLng(geofencingInfo.getLatitude(), geofencingInfo.getLongitude()));
        }
    }

    /**
     * Reads the account manager's address synchronously and copies its formatted text into the
     * model, unless a stored geofence location has already loaded. It returns the same model
     * instance, or null before onCreateView.
     */
    private GeofencingInfo applyAccountAddress() {
        if (geofencingInfo == null) {
            return null;
        }

        ServiceManager manager = ServiceManager.getInstance();
        IAccountManager accountManager = (IAccountManager)manager.getManager("account");
        UserAddress address = accountManager.getUserAddress();

        if (address != null && !locationLoaded) {
            String fullAddress = AccountUtils.formatAddress(address, false);
            geofencingInfo.setLocation(fullAddress);
            setAddressText(fullAddress);
        }

        return geofencingInfo;
    }

    private void enableMyLocation() {
        try {
            // Throws SecurityException if location permission is missing or has been revoked. The
            // exception is logged instead of crashing the callback.
            map.setMyLocationEnabled(true);
        } catch (SecurityException ex) {
            HMLog.errorWithCause(TAG, "onLocationAccessGranted", ex);
        }
    }

    /**
     * Re-syncs the radius summary and the address text from the model before redrawing, so the
     * screen matches the model's current values.
     */
    private void showLocation(LatLng latLng) {
        selectedLatLng = latLng;
        radiusPreference.setSummary(geofencingInfo.getSizeName());
        setAddressText(geofencingInfo.getLocation());
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 12));
            drawGeofence();
        }
    }

    private void setAddressText(String address) {
        // A null or empty address hides the text view entirely instead of leaving a blank line.
        int visibility = TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE;
        addressText.setVisibility(visibility);
        addressText.setText(address);
    }

    /**
     * The map is a child fragment placed in R.id.setup_map. getMapAsync reports back through
     * onMapReady later, so map stays null until then.
     */
    private void addMapFragment() {
        MapsInitializer.initialize(getActivity());
        SupportMapFragment supmapfragment = new SupportMapFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.setup_map, supmapfragment);
        fragmentTransaction.commit();
        supmapfragment.getMapAsync(this);
    }

    /**
     * clear() removes the previous marker and circle, so only one pair is ever visible. The radius
     * is parsed from radiusPreference's summary text, which showRadiusMenu sets to the chosen menu
     * title.
     */
    private void drawGeofence() {
        if (selectedLatLng != null) {
            map.clear();
            map.addMarker(new MarkerOptions().position(selectedLatLng));
            map.addCircle(new CircleOptions()
                    .center(selectedLatLng)
                    .radius(GeofencingInfo.radiusForSize(radiusPreference.getSummary()))
                    .strokeColor(Color.RED)
                    .fillColor(getResources().getColor(R.color.colorDimmedRed)));
        }

        // Runs even when no point is selected, so a radius chosen before any location still
        // reaches the model.
        geofencingInfo.setRadius(GeofencingInfo.sizeCode(radiusPreference.getSummary()));
    }

    /**
     * The chosen item's title becomes the summary, and drawGeofence then turns that text into both
     * the circle radius and the stored size code.
     */
    private void showRadiusMenu(View view) {
        PopupMenu popup = new PopupMenu(InitialSetupMapFragment.this.getContext(), view);
        popup.inflate(R.menu.location_radius);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                radiusPreference.setSummary(item.getTitle().toString());


                drawGeofence();
                return false;
            }
        });

        popup.show();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the register call in onStart, so events stop arriving while the fragment is
        // stopped.
        ServiceManager.getInstance().getEventBus().unregister(this);
    }

    protected boolean isLocationLoaded() {
        return locationLoaded;
    }

    // Maps Callbacks
    @Override
    public void onMapClick(LatLng latLng) {
        // The coordinates always move to the tapped point. The location text changes only when
        // reverse geocoding gives a feature name and a first address line; otherwise the previous
        // text stays beside the new pin.
        geofencingInfo.setLatitude(latLng.latitude);
        geofencingInfo.setLongitude(latLng.longitude);
        selectedLatLng = latLng;

        GeofenceController geofenceController = GeofenceController.getInstance();
        Address address = geofenceController.findAddressFromCoordinates(latLng);
        if (address != null
                && !TextUtils.isEmpty(address.getFeatureName())
                && address.getAddressLine(0) != null) {
            // look for address instead.
            geofencingInfo.setLocation(address.getAddressLine(0));
            setAddressText(address.getAddressLine(0));
        }

        drawGeofence();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs after addMapFragment's async request. The model normally already exists from
        // onCreateView, so the default point is drawn at zoom 3, a wide view.
        this.map = googleMap;
        this.map.setOnMapClickListener(this);

        if (PermissionUtils.hasLocationPermissions(getContext())) {
            HMLog.debug(TAG, "onMapReady: HAS PERMISSION");
            enableMyLocation();
        } else {
            HMLog.debug(TAG, "onMapReady: NO PERMISSION");
        }

        if (geofencingInfo != null) {
            selectedLatLng = new LatLng(geofencingInfo.getLatitude(), geofencingInfo.getLongitude());
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 3));
            drawGeofence();
        }
    }

    // Startup code
    GeofencingInfo loadGeofencingInfo() {
        return applyAccountAddress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code the address row's click handler passes to
        // startActivityForResult.
        if ( requestCode == 100) {
            if (data != null) {
                String result = data.getStringExtra("LocationData");
                // The case-insensitive comparison skips re-geocoding when the returned text equals
                // the current location.
                if (result != null
                        && !TextUtils.isEmpty(result)
                        && !result.equalsIgnoreCase(geofencingInfo.getLocation())) {
                    HMLog.debug(TAG, "New location selected, change location on map also");
                    geofencingInfo.setLocation(result);
                    setAddressText(result);
                    // The new text is geocoded to coordinates. A null result makes moveToAddress
                    // return without moving the map.
                    moveToAddress(GeofenceController.getInstance().findAddressFromLocation(geofencingInfo.getLocation()));
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_map, container, false);
        // A fresh model is built on each view creation and holds these values until an event or
        // the user replaces them.
        geofencingInfo = new GeofencingInfo();

        // Set a dummy location in Times Square Manhattan NY 10036
        geofencingInfo.setLatitude(40.759);
        geofencingInfo.setLongitude(-73.9845);
        geofencingInfo.setRadius(1);
        geofencingInfo.setLocation("Times Square Manhattan NY 10036");

        radiusPreference = view.findViewById(R.id.location_radius);
        radiusPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRadiusMenu(view);
            }
        });

        addressText = view.findViewById(R.id.location_address);
        addressLayout = view.findViewById(R.id.initial_map_address_linear_layout);
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editAddressIntent = EditLocationActivity.createIntent(
                        getContext(),
                        getString(R.string.edit_address),
                        geofencingInfo);
                // setPackage keeps the intent resolving only to an activity inside this app's
                // package.
                editAddressIntent.setPackage(getContext().getPackageName());
                startActivityForResult(editAddressIntent, 100);
            }
        });

        radiusPreference.setSummary(geofencingInfo.getSizeName());

        // Must run after radiusPreference has its summary, because onMapReady may draw the circle
        // from that summary.
        addMapFragment();

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressGetEvent(AccountUserAddressGetEvent event) {
        // An empty message marks a successful address fetch. Failures are ignored.
        if (TextUtils.isEmpty(event.getMessage())) {
            UserAddress address = event.getUserAddress();
            // Only update the address while the default one is shown or no location has been loaded yet
            String locationText = addressText.getText().toString();
            // The address is replaced only while the default location text is shown, or while the
            // text is empty and no stored geofence has loaded.
            if (locationText.trim().equalsIgnoreCase("Times Square Manhattan NY 10036") ||
                    (locationText.isEmpty() && !locationLoaded)) {
                // Falls back to the default location text when the event carries no address.
                String fullAddress = "Times Square Manhattan NY 10036";
                if (address != null) {
                    fullAddress = AccountUtils.formatAddress(address, false);
                }

                geofencingInfo.setLocation(fullAddress);
                moveToAddress(GeofenceController.getInstance().findAddressFromLocation(geofencingInfo.getLocation()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeofenceGetEvent(GeofenceSettingsEvent event) {
        // The event's model replaces the current one. The old location text is kept first so it
        // can stand in for a literal "null" string.
        if (TextUtils.isEmpty(event.getMessage()) && event.getGeofencingInfo() != null) {
            String prevLocation = geofencingInfo.getLocation();
            geofencingInfo = event.getGeofencingInfo();
            if (!TextUtils.isEmpty(geofencingInfo.getLocation())) {
                // Coordinates of exactly 0,0 count as "no coordinates", so the location is
                // geocoded from its text instead.
                if (geofencingInfo.getLongitude() == 0d && geofencingInfo.getLatitude() == 0d) {
                    if ("null".equalsIgnoreCase(geofencingInfo.getLocation())) {
                        geofencingInfo.setLocation(prevLocation);
                    }

                    moveToAddress(GeofenceController.getInstance().findAddressFromLocation(geofencingInfo.getLocation()));
                } else {
                    // has coordinates, mark. Done.
                    showLocation(new LatLng(geofencingInfo.getLatitude(), geofencingInfo.getLongitude()));
                    // Marks the stored geofence as authoritative so later account-address updates
                    // don't override it.
                    locationLoaded = true;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceManager.getInstance().getEventBus().register(this);

        if (! geofencingStarted) {
            IGeofencingManager geofencingManager = (IGeofencingManager)ServiceManager.getInstance().getManager("geofencing");
            geofencingManager.resetGeofencing();
            geofencingStarted = true;
        }
    }
}
