/*
 * Loads the agency list through the pro-monitoring manager's fetchHomeLocation call. It turns the
 * reply into either an error callback or a loaded callback on the given listener.
 */
package com.dortevik.hm.core.promonitoring.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringEventListener
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.core.promonitoring.net.events.GetAgenciesEvent
import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent

class AgenciesInteractorImpl : AgenciesInteractor {
	override fun loadAgencies(listener: AgenciesListener) {
		val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
		manager.fetchHomeLocation(object : ProMonitoringEventListener {
			override fun onEvent(event: ProMonitoringResponseEvent) {
				// Events of any other type are ignored, so the listener hears nothing unless a
				// GetAgenciesEvent arrives.
				if (event is GetAgenciesEvent) {
					// A non-blank message is the only failure signal. A message that is null,
					// empty or whitespace-only such as "  " counts as success.
					if (!event.message.isNullOrBlank()) {
						listener.onAgenciesError(event.message)
					} else {
						listener.onAgenciesLoaded(event.agencies)
					}
				}
			}
		})
	}
}
