/*
 * Bridges authentication requests to the manager registered under "butterfleye" in the service
 * manager and turns its asynchronous response events into AuthListener callbacks. Each call looks
 * the manager up again and casts it, so if a manager of another type is registered under that key,
 * the cast throws. In both callback paths a blank event message means success, and any other
 * message is passed on as the error text. Events of other types are dropped without calling the
 * listener.
 */
package com.dortevik.hm.ui.butterfleye.login.interactor

import com.dortevik.hm.core.butterfleye.manager.ButterfleyeEventListener
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeAuthResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeLogoutResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeResponseEvent
import com.dortevik.hm.core.managers.ServiceManager

class AuthInteractorImpl : AuthInteractor {
    fun login(login: String, password: String, listener: AuthListener) {
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager)
            .updateCredentials(login, password, object : ButterfleyeEventListener {
                override fun onResponse(event: ButterfleyeResponseEvent) {
                    when(event) {
                        is ButterfleyeAuthResponseEvent -> {
                            when {
                                event.message.isBlank() -> listener.onAuthSuccess()
                                else -> listener.onAuthError(event.message)
                            }
                        }
                    }
                }
            })
    }

    override fun authenticate(listener: AuthListener) {
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager)
            .getServiceSettings(object : ButterfleyeEventListener {
                override fun onResponse(event: ButterfleyeResponseEvent) {
                    when(event) {
                        is ButterfleyeLogoutResponseEvent -> {
                            when {
                                event.message.isBlank() -> listener.onAuthSuccess()
                                else -> listener.onAuthError(event.message)
                            }
                        }
                    }
                }
            })
    }

    /**
     * The flag goes straight to the manager's notification setting and nothing is stored here.
     */
    override fun setRelogin(relogin: Boolean) {
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager)
            .setNotificationsEnabled(relogin)
    }
}
