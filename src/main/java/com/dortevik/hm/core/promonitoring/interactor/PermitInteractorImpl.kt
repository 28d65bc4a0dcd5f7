/*
 * Submits a permit at a given position through the pro-monitoring manager's updatePermit call. It
 * reports the AddPermitEvent reply to the listener as either submitted or failed.
 */
package com.dortevik.hm.core.promonitoring.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringEventListener
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.core.promonitoring.models.Permit
import com.dortevik.hm.core.promonitoring.net.events.AddPermitEvent
import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent

class PermitInteractorImpl : PermitInteractor {
	override fun submitPermit(index: Int, permit: Permit, listener: PermitListener) {
		val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
		// The index goes to the manager unchanged, and its range is not checked here.
		manager.updatePermit(index, permit, object : ProMonitoringEventListener {
			override fun onEvent(event: ProMonitoringResponseEvent) {
				if (event is AddPermitEvent) {
					// A non-blank message means failure, while null or whitespace-only messages
					// count as success. Other event types are ignored.
					if (!event.message.isNullOrBlank()) {
						listener.onPermitError(event.message)
					} else {
						listener.onPermitSubmitted()
					}
				}
			}
		})
	}
}
