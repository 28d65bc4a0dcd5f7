/*
 * Drives three action-center requests on the pro-monitoring manager: reading alert status,
 * silencing an alarm and triggering an alarm. Each method starts one manager call with an
 * anonymous listener that reacts only to its own response event type. It reports to the shared
 * ProMonitoringActionCenterListener, treating a non-blank message as failure.
 */
package com.dortevik.hm.core.promonitoring.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringEventListener
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus
import com.dortevik.hm.core.promonitoring.net.events.CancelAlertEvent
import com.dortevik.hm.core.promonitoring.net.events.DistressSignalEvent
import com.dortevik.hm.core.promonitoring.net.events.GetAlertStatusEvent
import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent

class ProMonitoringActionCenterInteractorImpl : ProMonitoringActionCenterInteractor {
	override fun getAlertStatus(listener: ProMonitoringActionCenterListener) {
		val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
		// Status is requested through fetchSafeword, and only a GetAlertStatusEvent is handled.
		manager.fetchSafeword(object : ProMonitoringEventListener {
			override fun onEvent(event: ProMonitoringResponseEvent) {
				if (event is GetAlertStatusEvent) {
					if (!event.message.isNullOrBlank()) {
						listener.onLoadError(event.message)
					} else {
						// A successful reply with a null alertStatus still yields a callback,
						// carrying a ProMonitoringAlertStatus built with its default constructor.
						listener.onStatusLoaded(event.alertStatus ?: ProMonitoringAlertStatus())
					}
				}
			}
		})
	}

	override fun silenceAlarm(listener: ProMonitoringActionCenterListener) {
		val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
		// Silencing goes through refreshStatus and waits for a CancelAlertEvent, reporting success
		// as onLoadStarted.
		manager.refreshStatus(object : ProMonitoringEventListener {
			override fun onEvent(event: ProMonitoringResponseEvent) {
				if (event is CancelAlertEvent) {
					if (!event.message.isNullOrBlank()) {
						listener.onDismissError(event.message)
					} else {
						listener.onLoadStarted()
					}
				}
			}
		})
	}

	override fun triggerAlarm(listener: ProMonitoringActionCenterListener) {
		val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
		// Triggering goes through fetchSettings and waits for a DistressSignalEvent, reporting
		// success as onDismissed.
		manager.fetchSettings(object : ProMonitoringEventListener {
			override fun onEvent(event: ProMonitoringResponseEvent) {
				if (event is DistressSignalEvent) {
					if (!event.message.isNullOrBlank()) {
						listener.onActionError(event.message)
					} else {
						listener.onDismissed()
					}
				}
			}
		})
	}
}
