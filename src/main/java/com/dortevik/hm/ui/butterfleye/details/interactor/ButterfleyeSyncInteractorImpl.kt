/*
 * Bridges two sync requests to the manager registered under "butterfleye": syncDevice asks it for
 * the given device's livestream and sync asks it to authenticate, and each turns the reply into
 * one SyncListener callback. A blank message on a ButterfleyeSyncResponseEvent counts as success;
 * any other text is passed on as the failure reason.
 */
package com.dortevik.hm.ui.butterfleye.details.interactor

import com.dortevik.hm.core.butterfleye.manager.ButterfleyeEventListener
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeSyncResponseEvent
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.Device

class ButterfleyeSyncInteractorImpl : ButterfleyeSyncInteractor {
    override fun syncDevice(device: Device, listener: SyncListener) {
        // The unchecked cast fails at run time if the manager registered under this key is not a
        // ButterfleyeManager.
        val butterfleyeManager = ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager
        butterfleyeManager.getLivestream(device.deviceId, object : ButterfleyeEventListener {
            override fun onResponse(event: ButterfleyeResponseEvent) {
                // Any other event type is ignored, so the listener gets no callback for it.
                if (event is ButterfleyeSyncResponseEvent) {
                    val error = event.message
                    // Whitespace-only text also counts as success, e.g. a message of "  " leads to
                    // onSyncComplete.
                    if (error.isBlank()) {
                        listener.onSyncComplete()
                    } else {
                        listener.onSyncFailed(event.message)
                    }
                }
            }
        })
    }

    override fun sync(listener: SyncListener) {
        val butterfleyeManager = ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager
        // Reply handling matches syncDevice, but no device id is sent.
        butterfleyeManager.authenticate(object : ButterfleyeEventListener {
            override fun onResponse(event: ButterfleyeResponseEvent) {
                if (event is ButterfleyeSyncResponseEvent) {
                    val error = event.message
                    if (error.isBlank()) {
                        listener.onSyncComplete()
                    } else {
                        listener.onSyncFailed(event.message)
                    }
                }
            }
        })
    }
}
