/*
 * Handles geofence broadcasts by logging each intent's action to both HMLog and the logger manager
 * and then decoding the geofencing event. When decoding succeeds, it passes a localized transition
 * label to a new GeofencingInteractor. Events that carry an error are logged by status name and go
 * no further.
 */
package com.dortevik.hm.ui.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.dortevik.hm.R
import com.dortevik.hm.core.geofencing.worker.GeofencingInteractor
import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.utils.HMLog
import com.dortevik.jcc.types.CLTypes

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private val tag = GeofenceBroadcastReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        HMLog.info(
            tag,
            "onReceive: ${intent.action}"
        )
        // The logger manager is fetched by name and cast, so an ILoggerManager must be registered
        // under "logger" before any geofence broadcast arrives.
        val loggerManager = ServiceManager.getInstance().getManager("logger") as ILoggerManager
        loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "$tag onReceive: ${intent.action}")

        // An intent without geofencing data gives a null event and is ignored.
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
        if (geofencingEvent.hasError()) {
            val errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            HMLog.error(tag, errorMessage)
            loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_ERROR, "$tag GeofencingEvent error: $errorMessage")
            return
        }

        // A new interactor is created for each broadcast, so nothing carries over from one event
        // to the next.
        val geofencingInteractor = GeofencingInteractor()
        geofencingInteractor.requestUpdateWithMessage("Geofencing broadcast triggered",
            getTransitionString(context, geofencingEvent.geofenceTransition))
    }

    /**
     * Only enter, exit and dwell have their own strings, and any other transition value gets the
     * unknown transition text.
     */
    private fun getTransitionString(context: Context, geofenceTransition: Int): String {
        return when (geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> context.getString(R.string.geofence_transition_entered)
            Geofence.GEOFENCE_TRANSITION_EXIT -> context.getString(R.string.geofence_transition_exited)
            Geofence.GEOFENCE_TRANSITION_DWELL -> context.getString(R.string.geofence_transition_dwell)
            else -> context.getString(R.string.unknown_geofence_transition)
        }
    }
}
