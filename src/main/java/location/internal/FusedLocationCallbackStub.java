/*
 * Receives incoming binder transactions under a fixed interface descriptor and routes them by
 * transaction code to the abstract FusedLocationCallback methods, which a subclass implements.
 */
package location.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzg;

public abstract class FusedLocationCallbackStub extends com.google.android.gms.internal.location.zzb implements FusedLocationCallback {
    public FusedLocationCallbackStub() {
        // The descriptor string handed to the zzb base names the callback interface these
        // transactions belong to.
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Code 1 reads a zzg through zzc.zza and calls zzc.zzb on the parcel before dispatch, code
        // 2 reads nothing, and any other code returns false so the transaction counts as
        // unhandled.
        switch (code) {
            case 1:
                zzg result = (zzg) com.google.android.gms.internal.location.zzc.zza(parcel, zzg.CREATOR);
                com.google.android.gms.internal.location.zzc.zzb(parcel);
                onStatusResult(result);
                return true;
            case 2:
                onFlushComplete();
                return true;
            default:
                return false;
        }
    }
}
