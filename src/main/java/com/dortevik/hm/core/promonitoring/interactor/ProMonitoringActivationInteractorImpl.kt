/*
 * Each method looks up the manager registered under "pro_monitoring" in the ServiceManager
 * singleton, casts it to ProMonitoringManager and hands it an anonymous
 * ProMonitoringEventListener. That listener turns response events into calls on the caller's
 * listener. Only the event types each method checks for are handled, and all others are dropped. A
 * null or blank message counts as success, and any other message is passed on as the error text.
 * No fields are kept, so calls do not depend on each other.
 */
package com.dortevik.hm.core.promonitoring.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringEventListener
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.core.promonitoring.models.Agreement
import com.dortevik.hm.core.promonitoring.net.events.GetProMonitoringStatusLoadingEvent
import com.dortevik.hm.core.promonitoring.net.events.GetProMonitoringStatusResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.GetRegionAvailabilityEvent
import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.SetEnabledProMonitoringLoadingEvent
import com.dortevik.hm.core.promonitoring.net.events.SetEnabledProMonitoringResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.UpdatePracticeModeEvent

class ProMonitoringActivationInteractorImpl : ProMonitoringActivationInteractor {

    /**
     * Every event sent back is ignored, so the caller gets no callback for success or failure of
     * the agreement.
     */
    override fun acceptAgreement(agreement: Agreement) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager)
            .acceptAgreement(agreement, object : ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    // NoOp
                }
            })
    }

    override fun checkAvailability(listener: ProMonitoringAvailabilityListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager)
            .getStatus(object : ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    // Events of other types fall through, so the caller's listener is called only
                    // once a GetRegionAvailabilityEvent arrives.
                    if (event is GetRegionAvailabilityEvent) {
                        if (event.message.isNullOrBlank()) {
                            // A missing availability object counts as unavailable: with
                            // event.availability null this calls onAvailabilityChecked(false).
                            listener.onAvailabilityChecked(event.availability?.availability ?: false)
                        } else {
                            listener.onAvailabilityError(event.message)
                        }
                    }
                }
            })
    }

    override fun activateProMonitoring(
        enabled: Boolean,
        listener: ProMonitoringActivationListener
    ) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager)
            .setNotificationsEnabled(enabled, object : ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    // Two event types are handled here: the loading event calls
                    // onActivationStarted, and the response event ends with onStatusRequested or
                    // onStatusError, in whatever order the manager emits them.
                    if (event is SetEnabledProMonitoringResponseEvent) {
                        if (event.message.isNullOrBlank()) {
                            listener.onStatusRequested()
                        } else {
                            listener.onStatusError(event.message)
                        }
                    } else if (event is SetEnabledProMonitoringLoadingEvent) {
                        listener.onActivationStarted()
                    }
                }
            })
    }

    override fun loadActivationStatus(listener: ProMonitoringActivationListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager)
            .fetchEmergencyContacts(object: ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    // Both event types carry a status: the loading event passes it to
                    // onStatusLoaded, and a successful response passes it to onStatusUpdated.
                    if (event is GetProMonitoringStatusResponseEvent) {
                        if (event.message.isNullOrBlank()) {
                            listener.onStatusUpdated(event.status)
                        } else {
                            listener.onActivationError(event.message)
                        }
                    } else if (event is GetProMonitoringStatusLoadingEvent) {
                        listener.onStatusLoaded(event.status)
                    }
                }
            })
    }

    override fun updateActivation(
        enabled: Boolean,
        listener: ProMonitoringActivationListener
    ) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager)
            .setEnrolled(enabled, object : ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    if (event is UpdatePracticeModeEvent) {
                        if (event.message.isNullOrBlank()) {
                                // The value reported is the captured request argument, not a value
                                // read from the event: a successful setEnrolled(true) yields
                                // onAvailabilityChanged(true).
                                listener.onAvailabilityChanged(enabled)
                        } else {
                            // On failure the previous mode is reported back
                            listener.onActivationResult(!enabled, event.message)
                        }
                    }
                }
            })
    }
}
