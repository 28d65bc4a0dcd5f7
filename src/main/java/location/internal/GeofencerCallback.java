/*
 * Callback contract for geofence outcomes: each method receives an integer status code plus either
 * the affected geofence ID array or the PendingIntent the removal used.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.IInterface;
import android.os.RemoteException;

public interface GeofencerCallback extends IInterface {
    void onRemoveGeofencesByIntentResult(int statusCode, PendingIntent pendingIntent) throws RemoteException;

    void onRemoveGeofencesByIdsResult(int statusCode, String[] ids) throws RemoteException;

    void onAddGeofencesResult(int statusCode, String[] ids) throws RemoteException;
}
