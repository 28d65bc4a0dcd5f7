/*
 * Remote call carrying one PendingIntent: accept casts the source to TaskCompletionSource and
 * hands the stored intent, with that source, to the zzda client's zzx.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

final class RemovePendingIntentCall implements com.google.android.gms.common.api.internal.RemoteCall {
    private final PendingIntent pendingIntent;

    RemovePendingIntentCall(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        com.google.android.gms.tasks.TaskCompletionSource taskSource = (com.google.android.gms.tasks.TaskCompletionSource) source;
        ((com.google.android.gms.internal.location.zzda) client).zzx(this.pendingIntent, taskSource);
    }
}
