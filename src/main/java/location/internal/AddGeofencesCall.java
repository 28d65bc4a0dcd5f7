package location.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.location.GeofencingRequest;

/**
 * Remote call that adds the requested geofences, with the intent receiving their events.
 */
final class AddGeofencesCall implements calls.RemoteCall {
    private final GeofencingRequest request;
    private final PendingIntent pendingIntent;

    AddGeofencesCall(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        this.request = geofencingRequest;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        tasks.TaskSource taskSource = (tasks.TaskSource) source;
        ((com.google.android.gms.internal.location.j_2) client).l0(this.request, this.pendingIntent, taskSource);
    }
}
