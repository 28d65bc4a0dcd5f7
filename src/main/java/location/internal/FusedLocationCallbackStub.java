package location.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzl;

/**
 * Binder stub that routes incoming transactions to the callback methods.
 */
public abstract class FusedLocationCallbackStub extends ParcelableStub implements FusedLocationCallback {
    public FusedLocationCallbackStub() {
        // The descriptor must match the one the remote sender uses, or calls are refused.
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                zzl result = (zzl) ParcelHelper.readTypedObject(parcel, zzl.CREATOR);
                // Throws if the parcel holds more data than expected.
                ParcelHelper.enforceNoDataAvail(parcel);
                onStatusResult(result);
                return true;
            case 2:
                onFlushComplete();
                return true;
            default:
                // Returning false lets the caller handle codes not listed here.
                return false;
        }
    }
}
