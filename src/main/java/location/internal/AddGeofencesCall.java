/*
 * Wraps one geofence-add request as a remote call. The constructor captures the request and
 * PendingIntent. accept later casts the client to zzda and the source to TaskCompletionSource,
 * then forwards the two stored values plus the source to zzq.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.location.GeofencingRequest;

final class AddGeofencesCall implements com.google.android.gms.common.api.internal.RemoteCall {
    private final GeofencingRequest request;
    private final PendingIntent pendingIntent;

    AddGeofencesCall(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        this.request = geofencingRequest;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        // The source is cast first, so a source of another type fails with ClassCastException
        // before zzq is ever called.
        com.google.android.gms.tasks.TaskCompletionSource taskSource = (com.google.android.gms.tasks.TaskCompletionSource) source;
        ((com.google.android.gms.internal.location.zzda) client).zzq(this.request, this.pendingIntent, taskSource);
    }
}
