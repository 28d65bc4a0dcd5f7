package com.dortevik.hm.ui.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.dortevik.hm.R;
import com.dortevik.hm.core.geofencing.worker.GeofencingInteractor;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.jcc.types.CLTypes;

import com.google.android.gms.location.GeofencingEvent;

/**
 * Handles incoming intents and determines the geofence state when device enters/leaves geofence radius
 */
public class GeofenceTransitionIntentService extends IntentService {
    private static final String logTag = "GeofenceTransitionIntentService";

    public GeofenceTransitionIntentService() {
        super("GeofenceTransitionIntentService");
    }

    /**
     * Maps a geofence transition type to its display string.
     *
     * @param geofenceTransition The ID of the geofence transition.
     * @return The type of geofence transition.
     */
    private String describeTransition(int geofenceTransition) {
        // Transition values 1, 2 and 4 are the enter, exit and dwell codes; any other value maps
        // to the unknown-transition string.
        switch (geofenceTransition) {
            case 1:
                return getString(R.string.geofence_transition_entered);
            case 2:
                return getString(R.string.geofence_transition_exited);
            case 4:
                return getString(R.string.geofence_transition_dwell);
            default:
                return getString(R.string.unknown_geofence_transition);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HMLog.debug(logTag, "onHandleIntent: " + intent.getAction());
        ILoggerManager logManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        logManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, logTag + " onHandleIntent: " + intent.getAction());

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An intent without geofencing data gives a null event and is ignored.
        if (event == null) {
            return;
        }
        // This state is set but not read further in this method.
        GpsDevice.State currentState = GpsDevice.State.Home;
        // An erroring event is logged and not processed further.
        if (event.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorString(this, event.getErrorCode());
            HMLog.error(logTag, errorMessage);
            logManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_ERROR, logTag + " GeofencingEvent error: " + errorMessage);
            return;
        }

        String geofenceTransitionDetails = describeTransition(event.getGeofenceTransition());

        // The interactor receives the localized description text, not the numeric transition code.
        new GeofencingInteractor().requestUpdateWithMessage("Geofence transition", geofenceTransitionDetails);
    }
}
