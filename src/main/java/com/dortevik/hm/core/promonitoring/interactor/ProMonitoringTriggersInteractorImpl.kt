/*
 * Loads and saves emergency trigger settings for callers through ProMonitoringManager. Each method
 * gets the manager registered under "pro_monitoring" and passes a one-off listener that handles a
 * single response event type. A null or blank message is success and reaches the success callback,
 * and any other message reaches the error callback. Other event types are ignored, and nothing is
 * stored between calls.
 */
package com.dortevik.hm.core.promonitoring.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.Trigger
import com.dortevik.hm.core.promonitoring.ProMonitoringEventListener
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.core.promonitoring.net.events.GetEmergencyTriggersResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.SaveEmergencyTriggersResponseEvent

class ProMonitoringTriggersInteractorImpl : ProMonitoringTriggersInteractor {
    override fun loadTriggers(listener: ProMonitoringTriggersListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager)
            .fetchSafewordStatus(object : ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    if (event is GetEmergencyTriggersResponseEvent) {
                        if (event.message.isNullOrBlank()) {
                            // Both modes and triggers come from the same event and are handed over
                            // together in one callback.
                            listener.onTriggersLoaded(event.modes, event.triggers)
                        } else {
                            listener.onLoadError(event.message)
                        }
                    }
                }
            })
    }

    /**
     * The id and trigger list are passed to the manager unchanged. The success callback carries no
     * data, so the caller must keep its own copy of the saved triggers.
     */
    override fun saveTriggers(id: Long, triggers: List<Trigger>, listener: ProMonitoringTriggersListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager)
            .sendTriggerEvent(id, triggers, object : ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    if (event is SaveEmergencyTriggersResponseEvent) {
                        if (event.message.isNullOrBlank()) {
                            listener.onTriggersSaved()
                        } else {
                            listener.onSaveError(event.message)
                        }
                    }
                }
            })
    }
}
