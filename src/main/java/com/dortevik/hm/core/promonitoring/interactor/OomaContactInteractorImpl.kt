/*
 * Adds a contact by passing the name, number and listener straight to the manager registered under
 * "contacts", which reports the result through that listener.
 */
package com.dortevik.hm.core.promonitoring.interactor

import com.dortevik.hm.core.interfaces.IContactsManager
import com.dortevik.hm.core.managers.ServiceManager

class OomaContactInteractorImpl : OomaContactInteractor {
	override fun addOomaContact(name: String, number: String, listener: IContactsManager.AddOomaContactListener) {
		(ServiceManager.getInstance().getManager("contacts") as IContactsManager).addOomaContact(name, number, listener)
	}
}
