/*
 * Remote call that sends a location request together with a LocationClientHandle. Both are held
 * from construction; accept casts the client to j_2 and the source to tasks.TaskSource, then
 * passes all three to p0.
 */
package location.internal;

import android.os.RemoteException;

import com.google.android.gms.location.LocationRequest;

final class LocationUpdateRequestCall implements calls.RemoteCall {
    private final LocationClientHandle locationClient;
    private final LocationRequest request;

    LocationUpdateRequestCall(LocationClientHandle locationClientHandle, LocationRequest locationRequest) {
        this.locationClient = locationClientHandle;
        this.request = locationRequest;
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        // A client or source of the wrong type throws ClassCastException before p0 is reached.
        tasks.TaskSource taskSource = (tasks.TaskSource) source;
        com.google.android.gms.internal.location.j_2 locationTracker = (com.google.android.gms.internal.location.j_2) client;
        api.ApiDescriptor descriptor = LocationConstants.API;
        locationTracker.p0(this.locationClient, this.request, taskSource);
    }
}
