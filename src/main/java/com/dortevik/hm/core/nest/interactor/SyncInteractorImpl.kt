/*
 * Starts a Nest sync through the NestManager registered as "nest" and reports the outcome to a
 * SyncListener. A NestSyncResponseEvent with a null or blank message calls onSuccess, and any
 * other message calls onError with that text. Events of other types are ignored.
 */
package com.dortevik.hm.core.nest.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.nest.NestEventListener
import com.dortevik.hm.core.nest.NestManager
import com.dortevik.hm.core.nest.net.events.NestResponseEvent
import com.dortevik.hm.core.nest.net.events.NestSyncResponseEvent

/**
 * Sync interactor impl
 *
 * @see SyncInteractor
 */
class SyncInteractorImpl : SyncInteractor {

    override fun sync(listener: SyncListener) {
        val nestManager = ServiceManager.getInstance().getManager("nest") as NestManager
        nestManager.sync(object : NestEventListener {
            override fun onEvent(event: NestResponseEvent) {
                if (event is NestSyncResponseEvent) {
                    if (event.message.isNullOrBlank()) {
                        listener.onSuccess()
                    } else {
                        listener.onError(event.message)
                    }
                }
            }
        })
    }
}
