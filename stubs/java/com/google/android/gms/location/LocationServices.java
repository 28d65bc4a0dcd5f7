/*
 * Stand-in for the play-services location entry point. The served clients (play-services-location, which
 * stays for its data classes: Geofence, GeofencingRequest, LocationRequest, LocationResult, GeofencingEvent)
 * hand all work to the Google Play services host, which these machines don't have, so this class takes the
 * place of the served LocationServices and answers from a local host instead (see README): the device
 * position is what a run or test sets with setLocation. Setting it delivers the fix to the location
 * callbacks and fires the registered geofences' PendingIntents on entering or leaving them, with the
 * extras GeofencingEvent.fromIntent reads; adding geofences fires their initial trigger from the known fix.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class LocationServices {

    private static final Host host = new Host();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        host.context = context.getApplicationContext();
        return host.fused;
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        host.context = context.getApplicationContext();
        return host.geofencing;
    }

    public static SettingsClient getSettingsClient(Context context) {
        host.context = context.getApplicationContext();
        return host.settings;
    }

    /** Moves the device: the new fix goes to the location callbacks and crossed geofences fire. */
    public static void setLocation(Location location) {
        host.moveTo(location);
    }

    /** Forgets the fix, the callbacks and the geofences (a fresh device). */
    public static void reset() {
        synchronized (host) {
            host.location = null;
            host.callbacks.clear();
            host.fences.clear();
        }
    }

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        Boolean inside;

        Fence(Geofence geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }

        /**
         * Only entering and leaving are judged, from the distance alone; dwell transitions and
         * expiration durations are never acted on here, unlike served geofencing, which fires
         * dwell after the loitering delay and drops expired fences.
         */
        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.getLatitude(), geofence.getLongitude(), distance);
            return distance[0] < geofence.getRadius();
        }
    }

    private static final class Host {
        Context context;
        Location location;
        final Map<LocationCallback, Looper> callbacks = new HashMap<>();
        final List<Fence> fences = new ArrayList<>();

        void moveTo(Location newLocation) {
            List<Runnable> work = new ArrayList<>();
            synchronized (this) {
                location = newLocation;
                for (Map.Entry<LocationCallback, Looper> entry : callbacks.entrySet()) {
                    LocationCallback callback = entry.getKey();
                    Location fix = new Location(newLocation);
                    new Handler(entry.getValue()).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix))));
                }
                for (Fence fence : fences) {
                    boolean inside = fence.contains(newLocation);
                    if (fence.inside == null || fence.inside != inside) {
                        fence.inside = inside;
                        int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                        if ((fence.geofence.getTransitionTypes() & transition) != 0) {
                            work.add(() -> fire(fence, transition, newLocation));
                        }
                    }
                }
            }
            for (Runnable runnable : work) {
                runnable.run();
            }
        }

        void fire(Fence fence, int transition, Location at) {
            Intent extras = new Intent();
            extras.putExtra("com.google.android.location.intent.extra.transition", transition);
            extras.putExtra("com.google.android.location.intent.extra.triggering_location", new Location(at));
            // The served Geofence is a Parcelable; the event carries each triggering fence marshalled.
            Parcel parcel = Parcel.obtain();
            ((Parcelable) fence.geofence).writeToParcel(parcel, 0);
            ArrayList<byte[]> triggering = new ArrayList<>();
            triggering.add(parcel.marshall());
            parcel.recycle();
            extras.putExtra("com.google.android.location.intent.extra.geofence_list", triggering);
            try {
                fence.intent.send(context, 0, extras);
            } catch (PendingIntent.CanceledException e) {
                synchronized (this) {
                    fences.remove(fence);
                }
            }
        }

        final FusedLocationProviderClient fused = new FusedLocationProviderClient() {
            @Override
            public Task<Location> getLastLocation() {
                synchronized (Host.this) {
                    return Tasks.forResult(location == null ? null : new Location(location));
                }
            }

            @Override
            public Task<Location> getLastLocation(LastLocationRequest request) {
                return getLastLocation();
            }

            // Gives the last fix set here, ignoring the priority and the token, unlike the served
            // client, which works out a fresh fix.
            @Override
            public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
                return getLastLocation();
            }

            @Override
            public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
                return getLastLocation();
            }

            // No location permission is checked and the request's interval and priority are
            // ignored, unlike the served client, which throws SecurityException without permission
            // and delivers at the requested interval; here a fix arrives only when this call finds
            // a known fix or setLocation runs.
            @Override
            public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
                synchronized (Host.this) {
                    callbacks.put(callback, looper == null ? Looper.getMainLooper() : looper);
                    if (location != null) {
                        Location fix = new Location(location);
                        new Handler(callbacks.get(callback)).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix))));
                    }
                }
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> removeLocationUpdates(LocationCallback callback) {
                synchronized (Host.this) {
                    callbacks.remove(callback);
                }
                return Tasks.forResult(null);
            }

            // Completes at once without delivering anything, as this stub batches no fixes.
            @Override
            public Task<Void> flushLocations() {
                return Tasks.forResult(null);
            }

            // In this stub these calls fail with an ApiException, unlike the served client, which
            // carries them out.
            @Override
            public Task<LocationAvailability> getLocationAvailability() {
                return Tasks.forException(unsupported());
            }

            @Override
            public Task<Void> removeLocationUpdates(PendingIntent intent) {
                return Tasks.forException(unsupported());
            }

            @Override
            public Task<Void> removeLocationUpdates(LocationListener listener) {
                return Tasks.forException(unsupported());
            }

            @Override
            public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
                return Tasks.forException(unsupported());
            }

            @Override
            public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
                return Tasks.forException(unsupported());
            }

            @Override
            public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) {
                return Tasks.forException(unsupported());
            }

            @Override
            public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationListener listener) {
                return Tasks.forException(unsupported());
            }

            @Override
            public Task<Void> setMockLocation(Location mockLocation) {
                return Tasks.forException(unsupported());
            }

            @Override
            public Task<Void> setMockMode(boolean mockMode) {
                return Tasks.forException(unsupported());
            }

            // In this stub the key is null, unlike the served client, which returns its API key.
            @Override
            public ApiKey<com.google.android.gms.common.api.Api.ApiOptions.NoOptions> getApiKey() {
                return null;
            }
        };

        final GeofencingClient geofencing = new GeofencingClient() {
            // No location permission is checked here, unlike the served client, which fails
            // without fine location access.
            @Override
            public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
                List<Runnable> work = new ArrayList<>();
                synchronized (Host.this) {
                    for (Geofence geofence : request.getGeofences()) {
                        fences.removeIf(fence -> fence.geofence.getRequestId().equals(geofence.getRequestId()));
                        Fence fence = new Fence(geofence, intent);
                        fences.add(fence);
                        if (location != null) {
                            Location at = location;
                            fence.inside = fence.contains(at);
                            int trigger = fence.inside ? GeofencingRequest.INITIAL_TRIGGER_ENTER : GeofencingRequest.INITIAL_TRIGGER_EXIT;
                            if ((request.getInitialTrigger() & trigger) != 0) {
                                int transition = fence.inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                                work.add(() -> fire(fence, transition, at));
                            }
                        }
                    }
                }
                for (Runnable runnable : work) {
                    runnable.run();
                }
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> removeGeofences(PendingIntent intent) {
                synchronized (Host.this) {
                    fences.removeIf(fence -> fence.intent.equals(intent));
                }
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> removeGeofences(List<String> requestIds) {
                synchronized (Host.this) {
                    fences.removeIf(fence -> requestIds.contains(fence.geofence.getRequestId()));
                }
                return Tasks.forResult(null);
            }

            @Override
            public ApiKey<com.google.android.gms.common.api.Api.ApiOptions.NoOptions> getApiKey() {
                return null;
            }
        };

        final SettingsClient settings = new SettingsClient() {
            @Override
            public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
                // The request's location requests are ignored; success here depends only on
                // whether the GPS or the network provider is on.
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                    return Tasks.forResult(new LocationSettingsResponse(null));
                }
                return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "Location is off")));
            }

            @Override
            public ApiKey<com.google.android.gms.common.api.Api.ApiOptions.NoOptions> getApiKey() {
                return null;
            }
        };

        private static ApiException unsupported() {
            return new ApiException(new Status(17, "Not available on this host"));
        }
    }
}
