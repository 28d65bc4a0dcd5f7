/*
 * Logs the user out through the NestManager registered as "nest". When a NestLogoutResponseEvent
 * arrives with a null or blank message, sync is disabled before onSuccess is called. A non-blank
 * message goes to onError instead. Other event types reaching the callback are ignored, and the
 * LogoutListener is then not called.
 */
package com.dortevik.hm.core.nest.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.nest.NestEventListener
import com.dortevik.hm.core.nest.NestManager
import com.dortevik.hm.core.nest.net.events.NestLogoutResponseEvent
import com.dortevik.hm.core.nest.net.events.NestResponseEvent

/**
 * Logout interactor impl
 * this interactor logs out from Nest and disables the sync task.
 *
 * @see LogoutInteractor
 */
class LogoutInteractorImpl : LogoutInteractor {

    override fun logout(listener: LogoutListener) {
        val nestManager = ServiceManager.getInstance().getManager("nest") as NestManager
        nestManager.logout(object : NestEventListener {
            override fun onEvent(event: NestResponseEvent) {
                if (event is NestLogoutResponseEvent) {
                    // Sync is turned off only after a successful logout; after a failed logout the
                    // sync setting is left unchanged.
                    if (event.message.isNullOrBlank()) {
                        /* disable sync task */
                        nestManager.setSyncEnabled(false)
                        listener.onSuccess()
                    } else {
                        listener.onError(event.message)
                    }
                }
            }
        })
    }
}
