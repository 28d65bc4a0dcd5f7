/*
 * Wraps the pro-monitoring manager's emergency-contact operations for one
 * EmergencyContactsListener. Each method looks up the manager by key, starts a request with an
 * anonymous event listener, and maps its own response event type to a success or error callback,
 * ignoring all other types. The two count getters read manager properties directly and start no
 * request.
 */
package com.dortevik.hm.core.promonitoring.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringEventListener
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.core.promonitoring.models.EmergencyContact
import com.dortevik.hm.core.promonitoring.net.events.AddEmergencyContactResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.DeleteEmergencyContactResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.GetEmergencyContactsResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.UpdateEmergencyContactListResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.UpdateEmergencyContactResponseEvent

class EmergencyContactsInteractorImpl : EmergencyContactsInteractor {
	override fun loadEmergencyContacts(listener: EmergencyContactsListener) {
		// The cast throws if the "pro_monitoring" key yields null or a manager of another type,
		// and the same lookup repeats in every method.
		val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
		// The load goes through fetchPermits, and only a GetEmergencyContactsResponseEvent is
		// acted on below.
		manager.fetchPermits(object : ProMonitoringEventListener {
			override fun onEvent(event: ProMonitoringResponseEvent) {
				if (event is GetEmergencyContactsResponseEvent) {
					// Only the message is tested here, so a reply whose message is null or ""
					// reaches onContactsLoaded whatever else it holds.
					if (!event.message.isNullOrBlank()) {
						listener.onLoadError(event.message)
					} else {
						listener.onContactsLoaded(event.emergencyContacts)
					}
				}
			}
		})
	}

	override fun deleteEmergencyContact(emergencyContact: EmergencyContact, listener: EmergencyContactsListener) {
		val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
		manager.deleteEmergencyContact(emergencyContact, object : ProMonitoringEventListener {
			override fun onEvent(event: ProMonitoringResponseEvent) {
				if (event is DeleteEmergencyContactResponseEvent) {
					if (!event.message.isNullOrBlank()) {
						listener.onDeleteError(event.message)
					} else {
						listener.onContactDeleted()
					}
				}
			}
		})
	}

	override fun addEmergencyContact(emergencyContact: EmergencyContact, listener: EmergencyContactsListener) {
		val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
		manager.addEmergencyContact(emergencyContact, object : ProMonitoringEventListener {
			override fun onEvent(event: ProMonitoringResponseEvent) {
				if (event is AddEmergencyContactResponseEvent) {
					// Adding also fails on a nonzero code. A reply with message null and code 3
					// goes to onAddError with both values, and only a blank message together with
					// code 0 counts as added.
					if (!event.message.isNullOrBlank() || event.code != 0) {
						listener.onAddError(event.message, event.code)
					} else {
						listener.onContactAdded()
					}
				}
			}
		})
	}

	override fun updateEmergencyContact(emergencyContact: EmergencyContact, listener: EmergencyContactsListener) {
		val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
		manager.updateEmergencyContact(emergencyContact, object : ProMonitoringEventListener {
			override fun onEvent(event: ProMonitoringResponseEvent) {
				if (event is UpdateEmergencyContactResponseEvent) {
					// Only the message decides the outcome. The code is forwarded to
					// onUpdateError, but a reply with a blank message and a nonzero code still
					// reaches onContactUpdated.
					if (!event.message.isNullOrBlank()) {
						listener.onUpdateError(event.message, event.code)
					} else {
						listener.onContactUpdated()
					}
				}
			}
		})
	}

	override fun reorderEmergencyContacts(contacts: List<EmergencyContact>, listener: EmergencyContactsListener) {
		val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
		// The list is passed to saveEmergencyContacts unchanged, and only an
		// UpdateEmergencyContactListResponseEvent leads to a callback.
		manager.saveEmergencyContacts(contacts, object : ProMonitoringEventListener {
			override fun onEvent(event: ProMonitoringResponseEvent) {
				if (event is UpdateEmergencyContactListResponseEvent) {
					if (!event.message.isNullOrBlank()) {
						listener.onValidationError(event.message)
					} else {
						listener.onRequestStarted()
					}
				}
			}
		})
	}

	override fun getMinContactCount(): Int
		{
			val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
			// Reads the manager's statusCode as it stands at call time, without making any
			// request.
			return manager.statusCode
		}

	override fun getMaxContactCount(): Int
		{
			val manager = ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager
			// Returns permitCount as the manager holds it at call time, with no request made.
			return manager.permitCount
		}
}
