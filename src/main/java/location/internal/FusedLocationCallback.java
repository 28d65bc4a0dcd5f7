/*
 * Callback contract with two notifications: one carries a zzg result, the other signals that a
 * flush completed.
 */
package location.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzg;

public interface FusedLocationCallback extends IInterface {
    void onFlushComplete() throws RemoteException;

    void onStatusResult(zzg result) throws RemoteException;
}
