/*
 * Stateless remote call shared through INSTANCE. accept casts the source to TaskCompletionSource
 * and passes a freshly built default LastLocationRequest with it to the zzda client's zzt.
 */
package location.internal;

import android.os.RemoteException;

import com.google.android.gms.location.LastLocationRequest;

final class LastLocationCall implements com.google.android.gms.common.api.internal.RemoteCall {
    static final LastLocationCall INSTANCE = new LastLocationCall();

    private LastLocationCall() {
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        com.google.android.gms.tasks.TaskCompletionSource taskSource = (com.google.android.gms.tasks.TaskCompletionSource) source;
        ((com.google.android.gms.internal.location.zzda) client).zzt(new LastLocationRequest.Builder().build(), taskSource);
    }
}
