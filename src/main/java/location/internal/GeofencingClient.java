/*
 * Exposes geofence add and remove as tasks. Each method wraps a remote call object in a TaskCall
 * with its own method key and passes it to the inherited execute, which returns the Task.
 */
package location.internal;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.GeofencingRequest;

public final class GeofencingClient extends api.ApiClient implements locationapi.GeofencingApi {
    public GeofencingClient(Context context) {
        // Binds the client to LocationConstants.API with no options and default settings.
        super(context, LocationConstants.API, api.ApiDescriptor.Options.NONE, api.ApiClient.Settings.DEFAULT);
    }

    @Override
    public final tasks.Task<Void> removeGeofences(PendingIntent pendingIntent) {
        // Removal is tagged with method key 2425, distinct from the 2424 used by addGeofences.
        return execute(calls.TaskCall.builder().run(new RemovePendingIntentCall(pendingIntent)).setMethodKey(2425).build());
    }

    @Override
    public final tasks.Task<Void> addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        return execute(calls.TaskCall.builder().run(new AddGeofencesCall(geofencingRequest, pendingIntent)).setMethodKey(2424).build());
    }
}
