/*
 * Decodes incoming binder transactions for GeofencerCallback and routes them to the matching
 * abstract method. Each handled code reads a status int first, then its payload, and then calls
 * zzc.zzb on the parcel before the callback runs.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class GeofencerCallbackStub extends com.google.android.gms.internal.location.zzb implements GeofencerCallback {
    public GeofencerCallbackStub() {
        super("com.google.android.gms.location.internal.IGeofencerCallbacks");
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Code 1 goes to onAddGeofencesResult and code 2 to onRemoveGeofencesByIdsResult; both
        // read a string array after the status.
        if (code == 1) {
            int statusCode = parcel.readInt();
            String[] ids = parcel.createStringArray();
            com.google.android.gms.internal.location.zzc.zzb(parcel);
            onAddGeofencesResult(statusCode, ids);
            return true;
        } else if (code == 2) {
            int statusCode = parcel.readInt();
            String[] ids = parcel.createStringArray();
            com.google.android.gms.internal.location.zzc.zzb(parcel);
            onRemoveGeofencesByIdsResult(statusCode, ids);
            return true;
        } else if (code != 3) {
            return false;
        } else {
            int statusCode = parcel.readInt();
            // Unlike the ID arrays, which come straight from createStringArray, the PendingIntent
            // is read through zzc.zza with PendingIntent.CREATOR.
            PendingIntent pendingIntent = (PendingIntent) com.google.android.gms.internal.location.zzc.zza(parcel, PendingIntent.CREATOR);
            com.google.android.gms.internal.location.zzc.zzb(parcel);
            onRemoveGeofencesByIntentResult(statusCode, pendingIntent);
            return true;
        }
    }
}
