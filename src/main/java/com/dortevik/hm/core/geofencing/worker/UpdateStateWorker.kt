/*
 * Decides whether the device is Home or Away and records a change through the geofencing manager.
 * doWork logs any detected-state message, stops the location service on request, then either
 * compares the current Wi-Fi BSSID with the stored one or reads a location: the last known fix
 * and, unless forced, one fresh fused-location fix whose callback unregisters itself. Every fix
 * goes to the synchronized updateState, which tests distance against the home radius and skips the
 * switch when accuracy is 100 m or worse or, unless forced, too little time has passed since the
 * dwell time.
 */
package com.dortevik.hm.core.geofencing.worker

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.os.PowerManager
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.dortevik.hm.core.config.FirebaseRemoteConfigProcessor
import com.dortevik.hm.core.interfaces.IGeofencingManager
import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.GeofencingInfo
import com.dortevik.hm.core.models.GpsDevice
import com.dortevik.hm.core.service.LocationUpdateService
import com.dortevik.hm.core.utils.CoreUtils
import com.dortevik.jcc.types.CLTypes
import kotlin.math.roundToInt

class UpdateStateWorker(
    private val ctx: Context,
    private val workerParams: WorkerParameters
) : Worker(ctx, workerParams) {


    companion object{
        private val tag = UpdateStateWorker::class.java.simpleName

        /**
         * GeofencingInteractor uses this class name both as the work tag and as the unique-work
         * name.
         */
        fun getTag() = tag

        private fun isWifiCheckEnabled() = FirebaseRemoteConfigProcessor.getInstance().isGeoUseWifiSwitch()

        private fun readCrossDelay(): Long
                = FirebaseRemoteConfigProcessor
            .getInstance()
            .getGeoCrossEdgeDelay()

        /**
         * Used only to add the device-idle flag to log lines.
         */
        private fun dozeStatus(context: Context): String{
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            return "Doze mode is ${powerManager.isDeviceIdleMode}"
        }

        private fun getGeofencingInfo(): GeofencingInfo?{
            val manager = ServiceManager.getInstance()
                .getManager("geofencing") as IGeofencingManager
            return manager.getGeofencingInfo()

        }

        /**
         * Compares the given location with the home geofence and switches the device state
         * unless the accuracy is too low or the last switch was too recent.
         */
        @Synchronized
        private fun updateState(context: Context, loc: Location?, force: Boolean) {

            // The last-known-fix listener and the fresh-fix callback can both deliver fixes, and
            // @Synchronized serializes them on the companion; a null fix is dropped.
            if (loc == null) return

            val info = getGeofencingInfo()
            // Missing or disabled geofencing info means no state is evaluated or logged.
            if (info == null || !info.isEnabled) return

            val manager = ServiceManager.getInstance()
                .getManager("geofencing") as IGeofencingManager
            val curDevice = manager.getActiveGpsDevice()

            // Only the coordinates matter; the provider string just labels the synthetic home
            // point.
            val poiLocation = Location("homelocation").apply {
                latitude = info.latitude
                longitude = info.longitude
            }

            val distance = loc.distanceTo(poiLocation)
            // The radius test is strict: with a 150 m radius, 149.9 m gives Home and 150 m gives
            // Away.
            val newState =
                if (distance < info.radiusMeters) GpsDevice.State.Home
                else GpsDevice.State.Away
            val actualDevice = manager.getGpsDeviceByState(newState)

            val isDifferentId = curDevice.identificator != actualDevice.identificator
            val isDifferentPosition = curDevice.state != actualDevice.state

            // Nothing is logged or shown unless the device for the computed state differs from the
            // active one by id or state.
            if (isDifferentId || isDifferentPosition) {

                val logger = ServiceManager
                    .getInstance()
                    .getManager("logger") as ILoggerManager

                var ignoreReason = ""

                val diffDelay = System.currentTimeMillis() - manager.getDwellTime()
                // Example: with a 60000 ms cross delay and a dwell time 30000 ms ago, diffDelay is
                // 30000, so the change is ignored unless forced; force skips only this check, not
                // accuracy.
                val isTooSmallDifDelay = !force && (readCrossDelay() > diffDelay)

                if (isTooSmallDifDelay) {
                    ignoreReason = "too small delay"
                }

                var isLowAccuracy = false

                // Fixes under 100 m accuracy pass; when both checks fail, the logged reason is bad
                // accuracy because it is assigned last.
                if (loc.accuracy < 100.0f) {
                    isLowAccuracy = false
                } else {
                    isLowAccuracy = true
                    ignoreReason = "bad accuracy"

                }
                if (isLowAccuracy || isTooSmallDifDelay) {

                    logger.logAtLevel(
                        CLTypes.LogLevel.LOG_LEVEL_MANDATORY,
                        "$tag [IGNORED] Device distance: ${distance.roundToInt()} m " +
                                "time: ${loc.time} altitude: ${loc.altitude} accuracy: ${loc.accuracy} " +
                                "speed: ${loc.speed} radius: ${info.radiusMeters} " +
                                "ignore the new state: ${newState.name} bssid: ${CoreUtils.getBSSID(context)} " +
                                "reason for ignoring: $ignoreReason ${dozeStatus(context)} " +
                                "cross delay: ${readCrossDelay()} current delay: ${diffDelay}"
                    )
                    // An ignored change re-shows the current state rather than the computed one.
                    WorkerUtils.showGeofencingState(context, curDevice.state)

                } else {

                    logger.logAtLevel(
                        CLTypes.LogLevel.LOG_LEVEL_MANDATORY,
                        "$tag [UPDATED] Device distance: ${distance.roundToInt()} m " +
                                "time: ${loc.time} altitude: ${loc.altitude} accuracy: ${loc.accuracy} " +
                                "speed: ${loc.speed} radius: ${info.radiusMeters} the new state: ${newState.name} " +
                                "bssid: ${CoreUtils.getBSSID(context)} " +
                                "reason for updating: new state " +
                                dozeStatus(context)
                    )
                    // Only this branch writes to the manager, storing the device that matches the
                    // new state.
                    manager.addGpsDevice(actualDevice)
                    WorkerUtils.showGeofencingState(context, newState)
                }
            }
        }
    }

    /**
     * Only ever promotes to Home on a BSSID match; it never sets Away and always reports success.
     */
    private fun handleWifiChange(): Result {

        val manager =
            ServiceManager.getInstance().getManager("geofencing") as IGeofencingManager
        val gpsDevice = manager.getActiveGpsDevice()
        val bssid = CoreUtils.getBSSID(ctx)

        // Home is only set when connected to a network whose BSSID equals the stored one; an empty
        // BSSID never matches.
        if (bssid.isNotEmpty() && manager.getWifiBssid() == CoreUtils.getBSSID(ctx)) {
            // Skipping when already Home avoids re-adding the device and re-showing the state on
            // repeated Wi-Fi events.
            if (gpsDevice.state != GpsDevice.State.Home) {
                manager.addGpsDevice(
                    manager.getGpsDeviceByState(GpsDevice.State.Home)
                )
                WorkerUtils.showGeofencingState(applicationContext, GpsDevice.State.Home)
            }
        }

        return Result.success()
    }

    private fun requestLocation(priority: Int, force: Boolean): Result {

        // The interval defaults to 60000 ms when the input lacks request_interval_geo_key.
        val requestInterval =
            workerParams.inputData.getLong("request_interval_geo_key", 60000L)

        val context = applicationContext
        val request =
            LocationRequest.Builder(priority, requestInterval).build()

        // Either fine or coarse permission is enough; with neither, the job fails without
        // requesting a fix.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(
                    request,
                    LocationCallbackWork(applicationContext, force),
                    Looper.getMainLooper()
                )

            // Success is returned right after registering; the fix arrives later on the main
            // looper, after this job has finished.
            return Result.success()

        } else {

            return Result.failure()

        }
    }

    private class LocationCallbackWork(
        private val context: Context,
        private val force: Boolean
    )
        : LocationCallback() {

        override fun onLocationResult(locationResult: LocationResult) {

            // The first result is handled and the callback then unregisters itself, so each job
            // yields at most one fresh fix; a result without a last location is dropped by
            // updateState.
            updateState(context, locationResult.lastLocation, force)

            LocationServices
                .getFusedLocationProviderClient(context)
                .removeLocationUpdates(this)
        }
    }

    /**
     * Logs at debug level only when a message was sent, under whichever of the geo-service or
     * Wi-Fi flags is set.
     */
    private fun logStateMessage(inputData: Data) {

        //Get type of geofencing handler which enqueue worker
        val detectedState = inputData.getString("message_key") ?: ""

        val logger = ServiceManager.getInstance().getManager("logger") as ILoggerManager

        if (inputData.getBoolean("geo_service_key", false) && detectedState.isNotEmpty()) {
            logger.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG,"$tag Geofencing detected state: $detectedState")
        }

        if (inputData.getBoolean("wifi_key", false) && detectedState.isNotEmpty()) {
            logger.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG,"$tag WiFi detected state: $detectedState")
        }
    }

    private fun fetchCurrentLocation(priority: Int): Result {

        // Fails when no last-known-location task can be obtained, and then no fresh fix is
        // requested either.
        val task = CoreUtils.getLastKnownLocation(ctx) ?: return Result.failure()

        val force = workerParams.inputData.getBoolean("force_key", false)

        // The listener runs later, after this method has returned.
        task.addOnSuccessListener {
            updateState(ctx, it, force)
        }

        // Forced jobs use only the last known fix, which may be stale; unforced jobs also request
        // a fresh fix.
        if (!force)
            return requestLocation(priority, false)

        return Result.success()
    }

    override fun doWork(): Result {

        val inputData = workerParams.inputData

        logStateMessage(inputData)

        // The stop flag does not end the job; the branching below still runs.
        if (workerParams.inputData.getBoolean("stop_key", false)) {
            LocationUpdateService.stopService(ctx)
        }

        // Order matters: the activity-transition flag wins, the Wi-Fi branch needs the
        // remote-config switch, and anything else, including Wi-Fi jobs with the switch off, takes
        // the location path.
        return when {

            // Handle activity transition
            this.workerParams.inputData.getBoolean("activity_transition_key", false) -> {
                fetchCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY)
            }

            // Handle wireless network update
            this.workerParams.inputData.getBoolean("wifi_key", false) && isWifiCheckEnabled() -> {

                handleWifiChange()
            }

            else -> {
                fetchCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY)
            }
        }

    }

}
