/*
 * Turns geofencing events into UpdateStateWorker jobs and starts or stops the periodic schedule.
 * Each event method logs a reason, sets one flag in the job's input so the worker picks its
 * branch, and calls enqueueUpdate, which cancels pending jobs under the worker's tag and enqueues
 * one unique job with network constraints. resetUpdates and schedulePeriodic stop or start the
 * PeriodWorker and CreateSequence chain.
 */
package com.dortevik.hm.core.geofencing.worker

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import com.dortevik.hm.HMApplication
import com.dortevik.hm.core.interfaces.IGeofencingManager
import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.jcc.types.CLTypes

 class GeofencingInteractor {
    //WorkManager
    private val workManager = HMApplication.getWorkManager()
    // Tag for loggin
    private val tag = GeofencingInteractor::class.java.simpleName

    private val logger = ServiceManager.getInstance().getManager("logger") as ILoggerManager

    private fun buildConstraints(): Constraints =
        Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiredNetworkType(NetworkType.NOT_ROAMING)
            .build()

    private fun stopUpdateWorker(){
        val data = Data.Builder()
            .putBoolean("stop_key", true)
            .build()
        enqueueUpdate(false, "", UpdateStateWorker.getTag(), data)
    }

    /**
     * Force picks REPLACE and otherwise KEEP for the unique work named by tag; it is also stored
     * as force_key, which makes the worker use only the last known fix and skip the cross-delay
     * check.
     */
    private fun enqueueUpdate(
        force: Boolean,
        message: String,
        tag: String,
        item: Data
    ) {

        // Since workManager is nullable, every call here does nothing when the application
        // provides none.
        workManager?.cancelAllWorkByTag(tag)

        val inputData = Data.Builder()
            .putBoolean("force_key", force)
            .putString("message_key", message)
            .putAll(item)
            .build()

        val stateWork = OneTimeWorkRequest.Builder(UpdateStateWorker::class.java)

        // Each caller passes the worker's class name, so the tag is always set and also serves as
        // the unique-work name.
        if (tag.isNotEmpty()) stateWork.addTag(tag)

        stateWork.setConstraints(buildConstraints())
            .setInputData(inputData)

        val oneTimeRequest = stateWork.build()

        val policy =
            if (force) ExistingWorkPolicy.REPLACE
            else ExistingWorkPolicy.KEEP

        workManager
            ?.enqueueUniqueWork(tag, policy, oneTimeRequest)
            ?.result
    }

    /**
     * Cancels the burst jobs and the periodic chain, then sends a stop request; that job carries
     * no branch flag, so after stopping the location service it still runs the default location
     * check.
     */
    fun resetUpdates() {

        workManager?.cancelAllWorkByTag("tag_update_distance")
        workManager?.cancelAllWorkByTag("update_all_time")
        workManager?.cancelUniqueWork("update_all_time")
        stopUpdateWorker()
    }

    /**
     * KEEP on the update_all_time name keeps repeated calls from starting a second PeriodWorker
     * while one is pending.
     */
    fun schedulePeriodic() {

        val stateWork = OneTimeWorkRequest.Builder(PeriodWorker::class.java)
            .setConstraints(buildConstraints())
            .build()

        workManager?.enqueueUniqueWork("update_all_time", ExistingWorkPolicy.KEEP, stateWork)
            ?.result
    }

    fun onActivityTransition(){
        val data = Data.Builder()
            .putBoolean("activity_transition_key", true)
            .build()
        logger.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY,"$tag Change state attempt: Activity transition")
        enqueueUpdate(false, "", UpdateStateWorker.getTag(), data)
    }

    fun requestUpdateWithMessage(reason: String, msg: String = "") {

        val data = Data.Builder()
            .putBoolean("geo_service_key", true)
            .build()
        logger.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY,"$tag Change state attempt: $reason")
        enqueueUpdate(false, msg, UpdateStateWorker.getTag(), data)
    }

    fun requestUpdate(reason: String) {
        logger.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY,"$tag Change state attempt: $reason")
        enqueueUpdate(false, "", UpdateStateWorker.getTag(), Data.EMPTY)
    }

    /**
     * Clears the stored Wi-Fi BSSID through the geofencing manager before enqueuing a forced
     * check.
     */
    fun forceUpdate(reason: String) {
        logger.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY,"$tag Change state attempt forced: $reason")
        (ServiceManager.getInstance().getManager("geofencing") as IGeofencingManager).setWifiBssid("")
        enqueueUpdate(true, "", UpdateStateWorker.getTag(), Data.EMPTY)
    }

    /**
     * The worker takes the Wi-Fi branch only when the remote-config switch is on; otherwise this
     * forced job falls through to the last-known-fix check.
     */
    fun onWifiConnected(){
        val data = Data.Builder()
            .putBoolean("wifi_key", true)
            .build()
        logger.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY,"$tag Change state attempt forced: Network state changed && WiFi connected")
        enqueueUpdate(true, "", UpdateStateWorker.getTag(), data)
    }
}
