/*
 * Runs the Nest account flows (auth info, authorisation, structure listing and saving, sync,
 * logout). Each public request hands a companion-object worker to postWithPriority. The worker
 * calls WebApiManager and turns any IOException or NetworkException into an error message. It
 * wraps that message in a response event, and postToListener delivers the event to the listener on
 * the main looper. The cached structures field is filled by requestStructures, edited by
 * selectStructure and cleared by logout. Two preference booleans back the flags:
 * key_nest_init_settings (isAuthorized/setAlertsEnabled) and key_nest_enabled
 * (isConnected/setSyncEnabled).
 */
package com.dortevik.hm.core.nest

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dortevik.hm.core.interfaces.IDeviceManager
import com.dortevik.hm.core.managers.AbsManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.StorageManager
import com.dortevik.hm.core.managers.WebApiManager
import com.dortevik.hm.core.managers.net.exception.NetworkException
import com.dortevik.hm.core.models.Device
import com.dortevik.hm.core.nest.models.NestAuthInfo
import com.dortevik.hm.core.nest.models.Structures
import com.dortevik.hm.core.nest.net.events.NestAuthPhase2ResponseEvent
import com.dortevik.hm.core.nest.net.events.NestAuthResponseEvent
import com.dortevik.hm.core.nest.net.events.NestLogoutResponseEvent
import com.dortevik.hm.core.nest.net.events.NestResponseEvent
import com.dortevik.hm.core.nest.net.events.NestStructureSaveResponseEvent
import com.dortevik.hm.core.nest.net.events.NestStructuresResponseEvent
import com.dortevik.hm.core.nest.net.events.NestSyncResponseEvent
import com.dortevik.hm.utils.HMLog
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class NestManagerImpl(context: Context) : AbsManager(context), NestManager {

    companion object {

        private val TAG = NestManagerImpl::class.java.simpleName

        /**
         * Sends the state and code to updateNestDevice, then turns the alerts flag on. That flag
         * is the key_nest_init_settings value isAuthorized reads. Either way, the worker posts a
         * NestAuthPhase2ResponseEvent.
         */
        private fun runAuthPhase2(state: String, code: String, manager: NestManagerImpl, listener: NestEventListener) {
            // Stays empty on success, so an empty message in the event means success; an
            // IOException without a message also leaves it empty. The other workers follow the
            // same pattern.
            var errorMessage = ""
            val serviceManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                serviceManager.updateNestDevice(state, code)
                // Skipped if updateNestDevice throws, so isAuthorized only becomes true after the
                // server call returns.
                manager.setAlertsEnabled(true)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to auth phase 2 due to connection issue.", e)
                errorMessage = e.message ?: ""
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to auth phase 2 due to network issue.", e)
                errorMessage = e.getErrorMessage()
            }
            val responseEvent = NestAuthPhase2ResponseEvent().apply {
                setMessage(errorMessage)
            }
            manager.postToListener(listener, responseEvent)
        }

        /**
         * Upper bound of 10,000 ms for waitForSmokeDevices.
         */
        private val DEVICE_WAIT_MILLIS = TimeUnit.SECONDS.toMillis(10)

        /**
         * Pause of 1,000 ms between device-list polls in waitForSmokeDevices.
         */
        private val POLL_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(1)

        /**
         * Fetches structures, normalises their selection and caches them, then posts a
         * NestStructuresResponseEvent that carries the fetched object, which may be null or empty.
         */
        private fun requestStructures(manager: NestManagerImpl, listener: NestEventListener) {
            var errorMessage = ""
            var structures: Structures? = null
            val serviceManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                structures = serviceManager.getNestStructures()

                if (structures == null || structures.getStructures().isEmpty()) {
                    // No structures returned; pause before reporting the result
                    Thread.sleep(3000)
                } else {
                    // The selection is normalised on the fetched objects before caching, so the
                    // event and the cache share the same single-selection state.
                    manager.markActiveStructure(structures.getStructures())
                    manager.structures = structures
                }
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get structures due to connection issue.", e)
                errorMessage = e.message ?: ""
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get structures due to network issue.", e)
                errorMessage = e.getErrorMessage()
            }
            val responseEvent = NestStructuresResponseEvent(structures).apply {
                setMessage(errorMessage)
            }
            manager.postToListener(listener, responseEvent)
        }

        private fun runLogout(manager: NestManagerImpl, listener: NestEventListener) {
            var errorMessage = ""
            val serviceManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                // The cache is cleared only if unlinkNest returns without throwing.
                serviceManager.unlinkNest()
                manager.structures = null
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to logout to connection issue.", e)
                // Unlike the other workers, this one falls back to toString(), so a failed logout
                // never reports an empty message.
                errorMessage = e.message ?: e.toString()
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to logout to network issue.", e)
                errorMessage = e.getErrorMessage()
            }
            val responseEvent = NestLogoutResponseEvent().apply {
                setMessage(errorMessage)
            }
            manager.postToListener(listener, responseEvent)
        }

        /**
         * Runs inside the Runnable that postToListener posts, so listener.onEvent is called on the
         * main looper.
         */
        private fun deliverEvent(listener: NestEventListener, responseEvent: NestResponseEvent) {
            listener.onEvent(responseEvent)
        }

        private fun runSaveStructure(sensors: Array<String>, structureId: String, manager: NestManagerImpl, listener: NestEventListener) {
            var errorMessage = ""
            val serviceManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            val deviceManager = ServiceManager.getInstance().getManager("device") as IDeviceManager

            // With no smoke devices known, alerts start on; otherwise they start off and the loop
            // below decides.
            val smokeDevices = deviceManager.getDevices().filter { it.type == Device.Type.NEST_SMOKE }
            var alertsEnabled = smokeDevices.isEmpty()

            // A known smoke device that is not among the chosen sensors turns the flag on
            for (device in smokeDevices) {
                // Example: known smoke devices x and y with sensors [x] gives true because y is
                // missing, while sensors [x, y] keeps false.
                if (!sensors.contains(device.beehiveName)) {
                    alertsEnabled = true
                    break
                }
            }
            // Order: save the structure on the server, mirror the selection in the cache,
            // disconnect, wait for the device list to settle, then store the flag. A throw at any
            // step skips the rest and leaves the flag unchanged.
            try {
                serviceManager.updateNestStructures(arrayOf(structureId))
                manager.selectStructure(structureId)
                serviceManager.disconnectNest()
                manager.waitForSmokeDevices(sensors.size)
                manager.setAlertsEnabled(alertsEnabled)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to save user structure due to connection issue.", e)
                errorMessage = e.message ?: ""
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to save user structure due to network issue.", e)
                errorMessage = e.getErrorMessage()
            }
            val responseEvent = NestStructureSaveResponseEvent().apply {
                setMessage(errorMessage)
            }
            manager.postToListener(listener, responseEvent)
        }

        private fun runSync(manager: NestManagerImpl, listener: NestEventListener) {
            var errorMessage = ""
            val serviceManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                // Sync consists only of this disconnectNest call; the cached structures and the
                // preferences are untouched.
                serviceManager.disconnectNest()
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to sync Nest due to connection issue.", e)
                errorMessage = e.message ?: ""
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to sync Nest due to network issue.", e)
                errorMessage = e.getErrorMessage()
            }
            val responseEvent = NestSyncResponseEvent().apply {
                setMessage(errorMessage)
            }
            manager.postToListener(listener, responseEvent)
        }

        private fun runAuth(manager: NestManagerImpl, listener: NestEventListener) {
            var errorMessage = ""
            var authInfo: NestAuthInfo? = null
            val serviceManager = ServiceManager.getInstance().getManager("web") as WebApiManager
            try {
                authInfo = serviceManager.getNestAuthInfo()
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to auth due to connection issue.", e)
                errorMessage = e.message ?: ""
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to auth due to network issue.", e)
                errorMessage = e.getErrorMessage()
            }
            // authInfo stays null when either exception was caught.
            val responseEvent = NestAuthResponseEvent(authInfo).apply {
                setMessage(errorMessage)
            }
            manager.postToListener(listener, responseEvent)
        }
    }

    /**
     * Cached result of the last successful non-empty structures fetch. It is read and written both
     * by workers and by selectStructure without any locking.
     */
    private var structures: Structures? = null

    /**
     * Leaves at most one structure selected, in the map's iteration order. Example: values A(off),
     * B(on), C(on) leaves B on and C turned off. If none are on, the last value is switched on. An
     * empty map is left unchanged.
     */
    private fun markActiveStructure(structureMap: Map<String, Structures.Structure>) {

        // Keep only the first selected structure; select one if none is selected
        var active = false

        if (structureMap.isNotEmpty()) {
            val iterator = structureMap.values.iterator()
            while (iterator.hasNext()) {
                val structure = iterator.next()
                if (!active) {
                    if (structure.isUserSelected()) {
                        active = true
                    }
                } else {
                    structure.setUserSelected(false)
                }
            }
            if (!active) {
                structureMap.values.last().setUserSelected(true)
            }
        }
    }

    /**
     * Creates a main-looper Handler per call and returns Handler.post's result, which every caller
     * ignores.
     */
    private fun postToListener(listener: NestEventListener, responseEvent: NestResponseEvent): Boolean {
        return Handler(Looper.getMainLooper()).post {
            deliverEvent(listener, responseEvent)
        }
    }

    /**
     * Marks only the entry whose key equals structureId as selected. An id that matches nothing
     * clears every selection, and a null cache does nothing.
     */
    private fun selectStructure(structureId: String) {

        val map = structures?.let {
            return@let structures?.getStructures()
        }
        map?.let {
            for (entry in it.entries) {
                entry.value.setUserSelected(entry.key == structureId)
            }
        }
    }

    /**
     * Blocks the calling thread, polling the device list once a second until the count of
     * NEST_SMOKE devices equals the expected count or 10 s pass. A timeout returns silently.
     */
    private fun waitForSmokeDevices(countOfSmokeDevices: Int) {

        val deviceManager = ServiceManager.getInstance().getManager("device") as IDeviceManager

        val startWaitTime = System.currentTimeMillis()

        while (System.currentTimeMillis() - startWaitTime < DEVICE_WAIT_MILLIS) {

            val smokeSensors = deviceManager.getDevices().filter { it.type == Device.Type.NEST_SMOKE }

            // The count must match exactly, so having more smoke devices than expected keeps
            // polling until the timeout.
            if (smokeSensors.size == countOfSmokeDevices) {
                break
            }

            Thread.sleep(POLL_INTERVAL_MILLIS)
        }
    }

    /**
     * The priority values passed are 1 for auth info, 2 for authorise, 3 for sync, 4 for
     * structures and save, and 5 for logout.
     */
    override fun requestStructures(listener: NestEventListener) {
        postWithPriority(4, { requestStructures(this, listener) })
    }

    /**
     * Reads the same key that setAlertsEnabled writes, so runAuthPhase2 and runSaveStructure both
     * change this result.
     */
    override fun isAuthorized(): Boolean {
        val storageManager = ServiceManager.getInstance().getManager("storage") as StorageManager
        return storageManager.getPreferenceHelper().getBoolean("key_nest_init_settings", false)
    }

    override fun authorize(state: String, code: String, listener: NestEventListener) {
        postWithPriority(2, { runAuthPhase2(state, code, this, listener) })
    }

    /**
     * Reads the key written only by setSyncEnabled; defaults to false when it was never stored.
     */
    override fun isConnected(): Boolean {
        val storageManager = ServiceManager.getInstance().getManager("storage") as StorageManager
        return storageManager.getPreferenceHelper().getBoolean("key_nest_enabled", false)
    }

    override fun requestAuthInfo(listener: NestEventListener) {
        postWithPriority(1, { runAuth(this, listener) })
    }

    override fun saveUserStructures(structureId: String, sensors: Array<String>, listener: NestEventListener) {
        postWithPriority(4, { runSaveStructure(sensors, structureId, this, listener) })
    }

    override fun setSyncEnabled(enabled: Boolean) {
        val storageManager = ServiceManager.getInstance().getManager("storage") as StorageManager
        storageManager.getPreferenceHelper().putBoolean("key_nest_enabled", enabled)
    }

    override fun sync(listener: NestEventListener) {
        postWithPriority(3, { runSync(this, listener) })
    }

    override fun logout(listener: NestEventListener) {
        postWithPriority(5, { runLogout(this, listener) })
    }

    /**
     * Writes key_nest_init_settings, the value isAuthorized returns; runSaveStructure may set it
     * back to false.
     */
    override fun setAlertsEnabled(enabled: Boolean) {
        val storageManager = ServiceManager.getInstance().getManager("storage") as StorageManager
        storageManager.getPreferenceHelper().putBoolean("key_nest_init_settings", enabled)
    }
}
