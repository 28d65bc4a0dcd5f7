/*
 * Keeps one circular geofence registered with the Google Play services geofencing API and tracks
 * whether it is meant to be active. Geofencing status reaches the singleton either from the event
 * bus or from a callback set in restartGeofencing. A status with no error message that is enabled
 * adds the geofence, schedules periodic work and asks for one fresh location; an error removes the
 * geofences and marks the device state as unknown. The geofenceAdded flag is set before each
 * asynchronous add or remove, then saved on success or flipped back on failure by the completion
 * listeners. init must run first, because preferences, clients, the pending intent and the
 * geocoder all use the stored context.
 */
package com.dortevik.hm.ui.geofence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.GeofenceStatusEvent;
import com.dortevik.hm.core.events.GpsDeviceUpdateEvent;
import com.dortevik.hm.core.geofencing.worker.GeofencingInteractor;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.managers.GeofencingManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.PermissionUtils;
import com.dortevik.hm.utils.SystemUtils;
import com.dortevik.jcc.types.CLTypes;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton: obtain it through getInstance, and call init with a context before using any instance
 * method.
 */
public class GeofenceController {

    // We create an enum to determine what task to perform

    private static final String TAG = "GeofenceController";

    /**
     * The single instance is built when the class is first loaded, and its constructor registers
     * it on the event bus, so events can arrive before init has stored a context.
     */
    @SuppressLint("StaticFieldLeak")
    private static final GeofenceController instance = new GeofenceController();

    /**
     * Set only by init; preferences, both clients, the pending intent and the geocoder all read
     * it.
     */
    private Context context;
    private GeofencingClient settingsClient;
    private PendingIntent geofencePendingIntent;
    /**
     * Intended add state. It is set to true or false before each asynchronous call, written to
     * preferences on success and inverted on failure. It stays null until init runs.
     */
    private Boolean geofenceAdded;
    private GeofencingInteractor interactor;

    private enum PendingGeofenceTask {
        ADD, REMOVE, NONE
    }

    private PendingGeofenceTask pendingTask = PendingGeofenceTask.NONE;

    public static GeofenceController getInstance() {
        return instance;
    }

    private GeofenceController() {
        ServiceManager
            .getInstance()
            .getEventBus()
            .register(this); // To receive GeofenceStatusEvent
    }

    /**
     * Also restores the last saved add state, so isGeofenceEnabled keeps its value across a
     * process restart.
     */
    public static void init(Context context) {
        instance.context = context;
        instance.geofenceAdded = instance.loadGeofenceAdded();
    }

    /**
     * Clears the current geofences and device state first, then registers a callback for fresh
     * settings with the geofencing manager. The callback body is posted to the main looper of the
     * stored context and follows the same rules as onGeofenceStatusGetEvent.
     */
    public void restartGeofencing() {
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        HMLog.debug(TAG, "restartGeofencing");
        loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController RestartGeofencing");
        // Passing true resets the device to the Unknown state before the permission check, so the
        // reset happens even when removal is skipped for lack of permission.
        removeGeofences(true);
        final IGeofencingManager geofencingService = (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");
        geofencingService.registerStatusCallback(new GeofencingManager.StatusUpdateCallback() {
            @Override
            public void onStatusUpdate(final GeofenceStatusEvent event) {
                new Handler(GeofenceController.this.context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                        if (TextUtils.isEmpty(event.getMessage())) {
                            loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController onGeofenceStatusGetEvent isGeofencingEnabled: " + event.isEnabled());
                            if (event.isEnabled()) {
                                addGeofences(event.getGeofencingInfo());
                                obtainInteractor().schedulePeriodic();
                            } else {
                                obtainInteractor().resetUpdates();
                            }
                        } else {
                            HMLog.warn(TAG, "onGeofenceGetEvent failed to get Geofence settings");
                            loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "GeofenceController onGeofenceStatusGetEvent failed to get Geofence settings");
                            // Since the geofencing settings were not retrieved, remove the geofences and reset the state to unknown
                            removeGeofences(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Defaults to false when nothing has been saved yet.
     */
    private boolean loadGeofenceAdded() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("geofence_added", false);
    }

    /**
     * Created on first use and then reused, so schedulePeriodic and resetUpdates act on the same
     * interactor.
     */
    private GeofencingInteractor obtainInteractor() {
        if (interactor == null) {
            interactor = new GeofencingInteractor();
        }
        return interactor;
    }

    /**
     * Save app settings according to enable/disable geofencing
     */
    private void saveGeofenceAdded(boolean enabled) {
        // Called only from the shared completion listener on success, so the stored key follows
        // confirmed results rather than a pending request.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("geofence_added", enabled).apply();
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services issues
     * the Intent inside this PendingIntent whenever a geofence transition occurs for the current list
     * of geofences.
     *
     * @return A PendingIntent for the receiver that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // The intent is cached, so add and remove pass the same PendingIntent and removal targets
        // the geofences that were added with it.
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // On Android 12 and above the intent is made mutable, because location services add the
        // transition data to it when they send the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // In Android 12, FLAG_MUTABLE or FLAG_IMMUTABLE must be explicitly specified when constructing a PendingIntent
            geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return geofencePendingIntent;
    }

    /**
     * Wraps a single geofence. With both initial triggers set, adding the fence reports ENTER at
     * once if the device is already inside and EXIT if it is outside, so the current side is known
     * without waiting for a crossing.
     */
    private GeofencingRequest createGeofencingRequest(Geofence geofence) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // INITIAL_TRIGGER_ENTER: Set to 1 to trigger a GEOFENCE_TRANSITION_ENTER if the device is already
        // inside the geofence when the geofence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER |
                GeofencingRequest.INITIAL_TRIGGER_EXIT);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofence(geofence);
        return builder.build();
    }

    /**
     * Builds one circular fence keyed by the service UUID. It never expires, because -1 is the
     * API's no-expiry value, and it reports DWELL, ENTER and EXIT. The refresh interval becomes
     * the loitering delay; a value of 60000 means DWELL fires after the device has stayed inside
     * for one minute.
     */
    private Geofence createGeofence(GeofencingInfo info) {
        return new Geofence.Builder()
                .setRequestId(info.getServiceUuid())  // Set the request ID
                .setCircularRegion(info.getLatitude(),
                        info.getLongitude(),
                        info.getRadiusMeters()) // Set the circular region of this geofence.
                .setExpirationDuration(-1) // Set the expiration duration of the geofence.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL |
                        Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT) // Set the transition types of interest. Alerts are only generated for these transition.
                .setLoiteringDelay(info.getRefreshInterval()) // Set the duration in milliseconds that this geofence is monitored before triggering dwell event
                .build();
    }

    /**
     * Adds geofences to the device's location.
     */
    public boolean addGeofences(final GeofencingInfo info) {
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        HMLog.debug(TAG, "Add Geofences");
        loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "GeofenceController Add Geofences: " + new Gson().toJson(info));
        // Without fine location permission nothing changes: the flag, the registration and the
        // location request are all skipped, and false is returned.
        if (!PermissionUtils.hasFineLocationPermission(context)) {
            loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "GeofenceController Add Geofences: ACCESS_FINE_LOCATION permission denied");
            return false;
        }
        // Set before the asynchronous call so the completion listener knows the intended state; if
        // the add fails and no later call has changed the flag, the listener flips it back to
        // false.
        geofenceAdded = true;
        getGeofencingClient().addGeofences(createGeofencingRequest(createGeofence(info)), getGeofencePendingIntent()).addOnCompleteListener(completionListenerFor(true));

        // Request a fresh location, posted to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because requestSingleUpdate is called with a null looper
                // below.
                triggerLocationUpdate();
            }
        });
        // True only means the request was issued; its outcome reaches the completion listener
        // later.
        return true;
    }

    /**
     * The missing-permission warning is covered by the explicit permission check at the top of the
     * method.
     */
    @SuppressLint("MissingPermission")
    private void triggerLocationUpdate() {
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");

        if (!PermissionUtils.hasFineLocationPermission(context)) {
            loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "GeofenceController triggerLocationUpdate: ACCESS_FINE_LOCATION permission denied");
            return;
        }

        HMLog.debug(TAG, "Update user location if available");

        // To get a location update from the device, we need either GPS or Network to be enabled.

        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A null LocationManager counts as both providers being disabled, so the method returns
        // before requestSingleUpdate and never dereferences it.
        boolean isGpsEnabled = (locationManager != null) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController triggerLocationUpdate: Update user location if available, GPS is enabled: " + isGpsEnabled);

        Criteria criteria = new Criteria();

        // Fine accuracy is requested when GPS is on. When only the network provider is on, coarse
        // accuracy is requested so the criteria match a provider that can answer.
        if (isGpsEnabled) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        } else {
            // If GPS is disabled, then check that we at least have Network:
            boolean isNetworkEnabled = (locationManager != null) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isNetworkEnabled) {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            } else {
                HMLog.debug(TAG, "Missing both GPS and Network provider");
                loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "GeofenceController triggerLocationUpdate: Missing both GPS and Network provider");

                return;
            }
        }

        // Asks for exactly one fix. With a null looper, callbacks run on the calling thread's
        // looper, which the main thread always has. The listener only logs each callback and
        // stores no location.
        locationManager.requestSingleUpdate(criteria, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController triggerLocationUpdate: LocationListener, onLocationChanged: " + location.getProvider());
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
                loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController triggerLocationUpdate: LocationListener, onStatusChanged: " + s + ", status: " + i);
            }

            @Override
            public void onProviderEnabled(String s) {
                loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController triggerLocationUpdate: LocationListener, onProviderEnabled: " + s);
            }

            @Override
            public void onProviderDisabled(String s) {
                loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController triggerLocationUpdate: LocationListener, onProviderDisabled: " + s);
            }
        }, null);
    }

    /**
     * Removes geofences, which stops further notifications when the device enters or exits
     * previously registered geofences.
     */
    public void removeGeofences(boolean setStateToUnknown) {
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        HMLog.debug(TAG, "Remove Geofences");
        loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController Remove Geofences: state to Unknown: " + setStateToUnknown);
        if (setStateToUnknown) {
            resetStateToUnknown();
        }
        if (!PermissionUtils.hasFineLocationPermission(context)) {
            loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "GeofenceController Remove Geofences: ACCESS_FINE_LOCATION permission denied");
            return;
        }
        // Cleared before the asynchronous call so completion handling treats removal as the
        // intended state; if the removal fails, the flag is flipped back to true.
        geofenceAdded = false;
        getGeofencingClient().removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(completionListenerFor(false));
        // Periodic updates are reset at once, without waiting for the removal result.
        obtainInteractor().resetUpdates();
    }

    /**
     * Wraps the shared listener for one add or remove; a failed call whose intended state is no
     * longer the current one is only logged, so it does not revert a later call's state.
     */
    private OnCompleteListener<Void> completionListenerFor(final boolean added) {
        // Example: addGeofences sets the flag to true, then removeGeofences sets it to false
        // before the add completes. If the add then fails, the flag (false) differs from added
        // (true), so the error is only logged and the flag stays false. If no later call
        // intervened, the flag equals added and the shared listener flips it. A successful task is
        // always passed on, and the shared listener then saves the flag's current value.
        return task -> {
            if (task.isSuccessful() || geofenceAdded == added) {
                completionListener.onComplete(task);
            } else {
                String errorMessage = GeofenceErrorMessages.getErrorString(context, task.getException());
                HMLog.error(TAG, errorMessage);
            }
        };
    }

    /**
     * Fetches the Unknown-state device from the geofencing manager and passes it back through
     * addGpsDevice.
     */
    private void resetStateToUnknown() {
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        HMLog.debug(TAG, "Reset state to unknown");
        loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController resetStateToUnknown");
        IGeofencingManager geofencingService = (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");
        geofencingService.addGpsDevice(geofencingService.getGpsDeviceByState(GpsDevice.State.Unknown));
    }

    /**
     * On success it saves whatever geofenceAdded holds now and logs the added or removed message
     * that matches it. On failure it inverts the flag, undoing the value set before the call, and
     * logs the error text at mandatory level.
     */
    private final OnCompleteListener<Void> completionListener = new OnCompleteListener<Void>() {
        /**
         * Runs when the result of calling {@link #addGeofences(GeofencingInfo)} and/or {@link #removeGeofences(boolean)}
         * is available.
         * @param task the resulting Task, containing either a result or error.
         */
        @Override
        public void onComplete(Task<Void> task) {
            final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
            if (task.isSuccessful()) {
                saveGeofenceAdded(geofenceAdded);
                int messageId = geofenceAdded ? R.string.geofences_added : R.string.geofences_removed;
                String message = context.getString(messageId);
                HMLog.info(TAG, message);
                loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController onComplete success: " + message);
            } else {
                // Get the status code for the error and log it using a user-friendly message.
                geofenceAdded = !geofenceAdded;
                String errorMessage = GeofenceErrorMessages.getErrorString(context, task.getException());
                HMLog.error(TAG, errorMessage);
                loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "GeofenceController onComplete failed: " + errorMessage);
            }
        }
    };

    /**
     * Subscribe to the GeofenceStatusEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeofenceStatusGetEvent(GeofenceStatusEvent event) {
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        // An empty message marks a successful fetch. Then an enabled status re-adds the geofence
        // and schedules periodic work, while a disabled status only resets updates and leaves
        // registered fences in place.
        if (TextUtils.isEmpty(event.getMessage())) {
            loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController onGeofenceStatusGetEvent isGeofencingEnabled: " + event.isEnabled());
            if (event.isEnabled()) {
                // ... and if Geofencing is enabled, then also update the location so that any
                //     "inside" events are still produced
                addGeofences(event.getGeofencingInfo());
                obtainInteractor().schedulePeriodic();
            } else {
                obtainInteractor().resetUpdates();
            }
        } else {
            HMLog.warn(TAG, "onGeofenceGetEvent failed to get Geofence settings");
            loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "GeofenceController onGeofenceStatusGetEvent failed to get Geofence settings");
            // Since the geofencing settings were not retrieved, remove the
            // geofences and reset the state to unknown
            removeGeofences(true);
        }
    }

    public void onPushReceived() {
        // Uses a new interactor on each push rather than the cached one from obtainInteractor.
        new GeofencingInteractor().requestUpdate("On push received");
    }

    /**
     * Finds the first device whose identificator matches the event's, ignoring case, and copies
     * state, location and last update into that list entry in place. Returns false for a null or
     * empty list, a null event device, or no match.
     */
    public static boolean updateDeviceFromEvent(GpsDeviceUpdateEvent event) {
        GpsDevice dUpdated = event.getDevice();
        List<GpsDevice> dList = getDevices();
        if (dList == null || dList.isEmpty() || dUpdated == null) {
            return false;
        } else {
            for (GpsDevice d : dList) {
                if (d.getIdentificator().equalsIgnoreCase(dUpdated.getIdentificator())) {
                    d.setState(dUpdated.getState());
                    d.setLocation(dUpdated.getLocation());
                    d.setLastUpdate(dUpdated.getLastUpdate());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if current user device list has one of its device
     **/
    public static boolean hasCurrentDevice(Context context) {
        // Compares each identificator, ignoring case, with this device's id from SystemUtils.
        // Returns true on the first match and false for an empty list.
        List<GpsDevice> dList = getDevices();
        if (dList.isEmpty()) {
            return false;
        } else {
            String androidId = SystemUtils.getDeviceId(context);
            for (int i = 0; i < dList.size(); i++) {
                GpsDevice d = dList.get(i);
                if (d.getIdentificator().equalsIgnoreCase(androidId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void onLocationSettingsSuccess(LocationSettingsResponse locationSettingsResponse) {
        // All location settings are satisfied. The client can initialize location requests here.
    }

    /**
     * Only resolvable failures are handled. The system dialog is started with request code 1, so
     * the activity receives the user's answer in onActivityResult under that code. Other
     * exceptions, and a failure to send the resolution intent, are dropped without logging.
     */
    private static void onLocationSettingsFailure(final Activity activity, Exception e) {
        if (e instanceof ResolvableApiException) {
            // Location settings are not satisfied, but this can be fixed
            // by showing the user a dialog.
            try {
                // Show the dialog by calling startResolutionForResult(),
                // and check the result in onActivityResult().
                ResolvableApiException resolvable = (ResolvableApiException) e;
                resolvable.startResolutionForResult(activity, 1);
            } catch (IntentSender.SendIntentException sendEx) {
                // Ignore the error.
            }
        }
    }

    // ------- GEOFENCE API UTILS ---------

    public void checkLocationSettings(final Activity activity) {

        // High accuracy with a 30000 ms interval and a 5000 ms fastest interval only describes
        // what the settings must support; no location updates are requested here.
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 30000) // Every 30 seconds
                .setMinUpdateIntervalMillis(5000)
                .build();
        LocationSettingsRequest.Builder requestBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Always show the dialog to enable location
        requestBuilder.setAlwaysShow(true);

        // Both listeners are registered with the activity, so the Task API removes them when that
        // activity stops and no result reaches a stopped screen.
        Task<LocationSettingsResponse> result =
                LocationServices
                        .getSettingsClient(activity)
                        .checkLocationSettings(requestBuilder.build());

        // When the location settings are satisfied
        result.addOnSuccessListener(activity, locationSettingsResponse -> {
            onLocationSettingsSuccess(locationSettingsResponse);
        });

        // Check if failed because of GPS disabled or location settings in general
        result.addOnFailureListener(activity, e -> {
            onLocationSettingsFailure(activity, e);
        });
    }

    /**
     * Returns the manager's list as it is given; updateDeviceFromEvent changes entries of that
     * list directly.
     */
    public static List<GpsDevice> getDevices() {
        IGeofencingManager service = (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");
        return service.getGpsDevices();
    }

    /**
     * Falls back to the saved preference while init has not set the flag. Otherwise it returns the
     * in-memory intended state, which is already updated while an add or remove is still pending.
     */
    public boolean isGeofenceEnabled() {
        if (geofenceAdded == null) {
            return loadGeofenceAdded();
        }
        return geofenceAdded;
    }

    /**
     * Created on first use from the stored context, so init must have run.
     */
    private GeofencingClient getGeofencingClient() {
        if (settingsClient == null) {
            settingsClient = LocationServices.getGeofencingClient(context);
        }
        return settingsClient;
    }

    /**
     * Forward geocoding in the US locale that keeps only the first match. It returns an empty
     * Address rather than null when no geocoder is present, nothing matches, or the lookup throws
     * IOException.
     */
    public Address findAddressFromLocation(String location) {
        Locale locale = Locale.US;
        Address address = new Address(locale);
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController findAddressFromLocation location: " + location);
        if (Geocoder.isPresent()) {
            Geocoder geoCoder = new Geocoder(context, locale);
            try {
                // This synchronous lookup can block while the geocoder service answers, so the
                // calling thread waits for the result.
                List<Address> list = geoCoder.getFromLocationName(location, 1);
                if (list != null && !list.isEmpty())
                    address = list.get(0);
            } catch (IOException e) {
                HMLog.error(TAG, "findAddressFromLocation failed: " + e.getMessage());
                loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "GeofenceController findAddressFromLocation failed: " + e.getMessage());
            }
        }
        return address;
    }

    /**
     * Reverse geocoding with the same US locale, first-match rule and empty-Address fallback;
     * coordinates must not be null, because toString is called on them before the lookup.
     */
    public Address findAddressFromCoordinates(LatLng coordinates) {
        Locale locale = Locale.US;
        Address address = new Address(locale);
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "GeofenceController findAddressFromCoordinates location: " + coordinates.toString());
        if (Geocoder.isPresent()) {
            Geocoder geoCoder = new Geocoder(context, locale);
            try {
                List<Address> list = geoCoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1);
                if (list != null && !list.isEmpty())
                    address = list.get(0);
            } catch (IOException e) {
                HMLog.error(TAG, "findAddressFromCoordinates failed: " + e.getMessage());
                loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "GeofenceController findAddressFromCoordinates failed: " + e.getMessage());
            }
        }
        return address;
    }
}
