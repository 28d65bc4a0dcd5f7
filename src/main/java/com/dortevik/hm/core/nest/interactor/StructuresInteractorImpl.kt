/*
 * Loads the user's structures and saves a chosen structure with its sensor ids, both through the
 * NestManager registered as "nest". Each method gives the manager a callback that reacts only to
 * its own response event type. A null or blank message counts as success, and any other message is
 * passed to onError. Both methods report to a StructuresListener: onStructuresLoaded after a fetch
 * and onComplete after a save.
 */
package com.dortevik.hm.core.nest.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.nest.NestEventListener
import com.dortevik.hm.core.nest.NestManager
import com.dortevik.hm.core.nest.models.Structures
import com.dortevik.hm.core.nest.net.events.NestResponseEvent
import com.dortevik.hm.core.nest.net.events.NestStructureSaveResponseEvent
import com.dortevik.hm.core.nest.net.events.NestStructuresResponseEvent

class StructuresInteractorImpl : StructuresInteractor {

    override fun fetchStructures(listener: StructuresListener) {
        val nestManager = ServiceManager.getInstance().getManager("nest") as NestManager
        nestManager.requestStructures(object : NestEventListener {
            override fun onEvent(event: NestResponseEvent) {
                if (event is NestStructuresResponseEvent) {
                    if (event.message.isNullOrBlank()) {
                        val structures: Structures? = event.structures
                        if (structures != null) {
                            listener.onStructuresLoaded(structures)
                        } else {
                            // A success event with no structures is reported as an error with a
                            // null message.
                            listener.onError(null)
                        }
                    } else {
                        listener.onError(event.message)
                    }
                }
            }
        })
    }

    override fun saveStructures(structureId: String, sensors: Array<String>, listener: StructuresListener) {
        val nestManager = ServiceManager.getInstance().getManager("nest") as NestManager
        // structureId and the sensors array are passed to the manager as received.
        nestManager.saveUserStructures(structureId, sensors, object : NestEventListener {
            override fun onEvent(event: NestResponseEvent) {
                if (event is NestStructureSaveResponseEvent) {
                    if (event.message.isNullOrBlank()) {
                        // A successful save carries no data back, so the listener is only told
                        // that the save finished.
                        listener.onComplete()
                    } else {
                        listener.onError(event.message)
                    }
                }
            }
        })
    }
}
