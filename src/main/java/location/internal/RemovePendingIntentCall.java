package location.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzem;

/**
 * Remote call that removes the geofences registered with the given intent.
 */
final class RemovePendingIntentCall implements calls.RemoteCall {
    private final PendingIntent pendingIntent;

    RemovePendingIntentCall(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        tasks.TaskSource taskSource = (tasks.TaskSource) source;
        ((com.google.android.gms.internal.location.j_2) client).m0(zzem.S0(this.pendingIntent), taskSource);
    }
}
