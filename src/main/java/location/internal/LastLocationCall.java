package location.internal;

import android.os.RemoteException;

import com.google.android.gms.location.LastLocationRequest;

/**
 * Stateless shared call that asks for the last location with a default request.
 */
final class LastLocationCall implements calls.RemoteCall {
    static final LastLocationCall INSTANCE = new LastLocationCall();

    private LastLocationCall() {
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        tasks.TaskSource taskSource = (tasks.TaskSource) source;
        ((com.google.android.gms.internal.location.j_2) client).o0(new LastLocationRequest.a_2().a(), taskSource);
    }
}
