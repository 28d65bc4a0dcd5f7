/*
 * Declares the remote operations of a fused location service: geofence add and remove, location
 * settings checks, last-location queries, activity transition updates, and location or
 * availability updates. Results come back in different ways: several methods take a
 * calls.StatusCallback, while the deprecated geofence variants use GeofencerCallback. Some methods
 * instead take a zzee listener or a LastLocationCallback, and getLastKnownLocation returns its
 * value directly. Every method may throw RemoteException, so each caller has to handle a failed
 * cross-process call.
 */
package location.internal;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzee;
import com.google.android.gms.internal.location.zzei;
import com.google.android.gms.internal.location.zzem;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

public interface FusedLocationService extends IInterface {
    /**
     * Outcome goes to a GeofencerCallback, which receives a status code and ID array, rather than
     * to the StatusCallback used by addGeofencesWithResult.
     */
    @Deprecated
    void addGeofencesWithCallback(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, GeofencerCallback geofencerCallback) throws RemoteException;

    void addGeofencesWithResult(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, calls.StatusCallback callback) throws RemoteException;

    void checkLocationSettings(LocationSettingsRequest locationSettingsRequest, SettingsCallback callback, String str) throws RemoteException;

    /**
     * The only method here that returns its result directly instead of through a callback or
     * listener.
     */
    @Deprecated
    Location getLastKnownLocation() throws RemoteException;

    /**
     * Takes the same LastLocationRequest as getLastLocationWithRequest, but delivers to a zzee
     * listener rather than a LastLocationCallback.
     */
    void getLastLocationWithCallback(LastLocationRequest request, zzee listener) throws RemoteException;

    @Deprecated
    void getLastLocationWithRequest(LastLocationRequest request, LastLocationCallback callback) throws RemoteException;

    @Deprecated
    void removeActivityUpdates(zzei registration) throws RemoteException;

    void removeGeofences(zzem removeRequest, calls.StatusCallback callback) throws RemoteException;

    /**
     * Takes the same zzem request as removeGeofences, but reports through a GeofencerCallback
     * instead of a StatusCallback.
     */
    @Deprecated
    void removeGeofencesWithCallback(zzem removeRequest, GeofencerCallback geofencerCallback) throws RemoteException;

    /**
     * Removal is keyed by a PendingIntent, while requestLocationUpdates registers through a zzee
     * listener.
     */
    void removeLocationUpdates(PendingIntent pendingIntent, calls.StatusCallback callback) throws RemoteException;

    void requestActivityTransitionUpdates(ActivityTransitionRequest activityTransitionRequest, PendingIntent pendingIntent, calls.StatusCallback callback) throws RemoteException;

    void requestLocationAvailabilityUpdates(zzee listener, calls.StatusCallback callback) throws RemoteException;

    void requestLocationUpdates(zzee listener, LocationRequest locationRequest, calls.StatusCallback callback) throws RemoteException;
}
