/*
 * Turns geofencing failures into localized strings. The Exception overload pulls the status code
 * out of an ApiException and delegates to the int overload. That overload maps three known codes
 * to their own texts and any other code to the unknown-error text.
 */
package com.dortevik.hm.ui.geofence;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.dortevik.hm.R;

/**
 * Readable texts for the error codes of the geofencing API, for the logs.
 */
public final class GeofenceErrorMessages {

    private GeofenceErrorMessages() {
    }

    /**
     * An exception other than ApiException counts as an unknown error.
     */
    public static String getErrorString(Context context, Exception e) {
        // Only ApiException carries a status code. Every other exception goes straight to the
        // unknown-error text.
        if (e instanceof ApiException) {
            return getErrorString(context, ((ApiException) e).getStatusCode());
        }
        return context.getString(R.string.unknown_geofence_error);
    }

    public static String getErrorString(Context context, int errorCode) {
        // For example, GEOFENCE_TOO_MANY_GEOFENCES returns geofence_too_many_geofences, while any
        // code outside the three cases falls through to the default.
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return context.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return context.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return context.getString(R.string.geofence_too_many_pending_intents);
            default:
                return context.getString(R.string.unknown_geofence_error);
        }
    }
}
