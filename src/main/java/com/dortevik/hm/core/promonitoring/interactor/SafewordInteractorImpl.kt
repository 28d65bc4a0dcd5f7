/*
 * Bridges a safeword listener to the pro-monitoring manager. Each call looks up the manager
 * registered under "pro_monitoring" in ServiceManager, starts a request with an anonymous event
 * listener, and turns the response event into one listener callback. A non-blank message on the
 * expected event means failure, and a null or blank one means success.
 */
package com.dortevik.hm.core.promonitoring.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringEventListener
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.core.promonitoring.models.Safeword
import com.dortevik.hm.core.promonitoring.net.events.GetSafewordEvent
import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.SaveSafewordEvent

/**
 * Implementation of [SafewordInteractor]
 */
internal class SafewordInteractorImpl : SafewordInteractor {

    /**
     * @see com.dortevik.hm.core.promonitoring.interactor.SafewordInteractor.saveSafeword
     */
    override fun verifySafeword(word: String, listener: SafewordListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager).verifySafeword(Safeword(word), object : ProMonitoringEventListener {
            // Only SaveSafewordEvent is handled here; any other ProMonitoringResponseEvent falls
            // through the when, and the listener gets no callback.
            override fun onEvent(event: ProMonitoringResponseEvent) {
                when (event) {
                    is SaveSafewordEvent -> if (!event.message.isNullOrBlank()) {
                        // For example, a message of "timeout" goes to onVerifyError, while an
                        // empty or null message goes to onSafewordVerified.
                        listener.onVerifyError(event.message)
                    } else {
                        listener.onSafewordVerified()
                    }
                }
            }
        })
    }

    /**
     * @see com.dortevik.hm.core.promonitoring.interactor.SafewordInteractor.getSafeword
     */
    override fun loadSafeword(listener: SafewordListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager).fetchAgreement(object : ProMonitoringEventListener {
            // The request is started through fetchAgreement, but only a GetSafewordEvent that
            // reaches this listener produces a callback; other event types are dropped.
            override fun onEvent(event: ProMonitoringResponseEvent) {
                when (event) {
                    is GetSafewordEvent -> if (!event.message.isNullOrBlank()) {
                        listener.onLoadError(event.message)
                    } else {
                        // Reached only when the message is null or blank, and the event's safeword
                        // is passed on as it is.
                        listener.onSafewordLoaded(event.safeword)
                    }
                }
            }
        })
    }
}
