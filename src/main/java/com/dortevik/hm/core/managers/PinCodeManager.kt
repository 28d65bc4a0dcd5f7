/*
 * Runs pin-code add, update, delete and list requests in tasks posted through postWithPriority,
 * and reports each outcome to the caller's listener as an event. Each public method only posts a
 * closure. The matching run method looks up the "web" manager from ServiceManager, casts it to
 * WebApiManager, makes one call and wraps the result in an event. An IOException or
 * NetworkException is logged and its text goes into the event's message, and the event is still
 * delivered. On success the message stays empty.
 */
package com.dortevik.hm.core.managers

import android.content.Context
import com.dortevik.hm.core.events.PinCodeAddEvent
import com.dortevik.hm.core.events.PinCodeDeleteEvent
import com.dortevik.hm.core.events.PinCodeUpdateEvent
import com.dortevik.hm.core.events.PinCodesListGetEvent
import com.dortevik.hm.core.interfaces.IPinCodeManager
import com.dortevik.hm.core.managers.net.exception.NetworkException
import com.dortevik.hm.core.models.PinItem
import com.dortevik.hm.core.models.PinNew
import com.dortevik.hm.utils.HMEventListener
import com.dortevik.hm.utils.HMLog
import java.io.IOException

internal class PinCodeManager(context: Context): AbsManager(context), IPinCodeManager {
    companion object {
        /**
         * The simple class name is used as the log tag in every failure branch below.
         */
        private val logTag = PinCodeManager::class.java.simpleName
    }
    //region Run Task
    //region Run Request
    private fun runAddPinCode(pinNew: PinNew, listener: HMEventListener<PinCodeAddEvent>) {
        val event: PinCodeAddEvent
        val webManager = ServiceManager.getInstance().getManager("web")
        // Stays null when createPinItem throws, so a failed add delivers an event with no device.
        var device: PinItem? = null
        var msg = ""
        // On either failure the event is still sent, carrying a null device and a message.
        try {
            device = (webManager as WebApiManager).createPinItem(pinNew)
        } catch (e: IOException) {
            HMLog.errorWithCause(logTag, "Unable to add pin code due to connection issue.", e)
            msg = e.message ?: "Unable to add pin code due to connection issue."
        } catch (e: NetworkException) {
            HMLog.errorWithCause(logTag, "Unable to add pin code due to network issue.", e)
            // NetworkException supplies its own errorMessage, used here instead of the exception's
            // message.
            msg = e.errorMessage
        }
        event = PinCodeAddEvent(device)
        event.message = msg
        listener.onEvent(event)
    }

    /**
     * The listener is told even when the delete failed, and only the message tells success apart
     * from a failure; an IOException or NetworkException fills the message.
     */
    private fun runDeletePinCode(id: Int, listener: HMEventListener<PinCodeDeleteEvent>) {
        val webManager = ServiceManager.getInstance().getManager("web")
        var msg = ""
        try {
            (webManager as WebApiManager).unpairDevice(id)
        } catch (e: IOException) {
            HMLog.errorWithCause(logTag, "Unable to delete pin code due to connection issue.", e)
            msg = e.message ?: "Unable to delete pin code due to connection issue."
        } catch (e: NetworkException) {
            HMLog.errorWithCause(logTag, "Unable to delete pin code due to network issue.", e)
            msg = e.errorMessage
        }
        val event = PinCodeDeleteEvent()
        event.message = msg
        listener.onEvent(event)
    }

    private fun runGetPinCodes(listener: HMEventListener<PinCodesListGetEvent>) {
        val event: PinCodesListGetEvent
        val webManager = ServiceManager.getInstance().getManager("web") as WebApiManager
        // An empty list is the default, so a failed fetch delivers an empty list rather than null.
        var items = ArrayList<PinItem>()
        var msg = ""
        try {
            items = webManager.pinItems as ArrayList<PinItem>
        } catch (e: IOException) {
            HMLog.errorWithCause(logTag, "Unable to get pin codes due to connection issue.", e)
            msg = e.message ?: "Unable to get pin codes due to connection issue."
        } catch (e: NetworkException) {
            HMLog.errorWithCause(logTag, "Unable to get pin codes due to network issue.", e)
            msg = e.errorMessage
        }
        event = PinCodesListGetEvent(items)
        event.message = msg
        listener.onEvent(event)
    }

    /**
     * The guid and new pin data go to createPin; its returned PinItem, or null after a caught
     * failure, becomes the event's device.
     */
    private fun runUpdatePinCode(guid: Int, pinNew: PinNew, listener: HMEventListener<PinCodeUpdateEvent>) {
        val event: PinCodeUpdateEvent
        val webManager = ServiceManager.getInstance().getManager("web")
        var device: PinItem? = null
        var msg = ""
        try {
            device = (webManager as WebApiManager).createPin(guid,pinNew)
        } catch (e: IOException) {
            HMLog.errorWithCause(logTag, "Unable to update pin code due to connection issue.", e)
            msg = e.message ?: "Unable to update pin code due to connection issue."
        } catch (e: NetworkException) {
            HMLog.errorWithCause(logTag, "Unable to update pin code due to network issue.", e)
            msg = e.errorMessage
        }
        event = PinCodeUpdateEvent(device)
        event.message = msg
        listener.onEvent(event)
    }

    //endregion
    //endregion
    override fun updatePinCode(guid: Int, pinNew: PinNew, consumer: HMEventListener<PinCodeUpdateEvent>) {
        // Each public method returns at once, and the request and the listener call happen later
        // in the posted task. The operations use different priorities: delete 5, update 3, add 2
        // and list 1. How these values order the tasks is up to postWithPriority.
        postWithPriority(3) { runUpdatePinCode(guid, pinNew, consumer) }
    }

    override fun deletePinCode(id: Int, consumer: HMEventListener<PinCodeDeleteEvent>) {
        postWithPriority(5) { runDeletePinCode(id, consumer) }
    }

    override fun listPinCodes(consumer: HMEventListener<PinCodesListGetEvent>) {
        postWithPriority(1) { runGetPinCodes(consumer) }
    }

    override fun addPinCode(pinNew: PinNew, consumer: HMEventListener<PinCodeAddEvent>) {
        postWithPriority(2) { runAddPinCode(pinNew, consumer) }
    }
}
