/*
 * Connects the auth screens to the NestManager fetched from ServiceManager under the key "nest".
 * getAuthInfo asks the manager for auth parameters and turns them into a request URL. authenticate
 * then passes the returned state and code back to the manager. Each call registers an anonymous
 * NestEventListener that reacts only to its own event type and ignores all others, so the
 * AuthListener gets no callback for those. A null or blank event message means success; any other
 * message is passed to onError unchanged.
 */
package com.dortevik.hm.core.nest.interactor

import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.nest.NestEventListener
import com.dortevik.hm.core.nest.NestManager
import com.dortevik.hm.core.nest.net.events.NestAuthPhase2ResponseEvent
import com.dortevik.hm.core.nest.net.events.NestAuthResponseEvent
import com.dortevik.hm.core.nest.net.events.NestResponseEvent

/**
 * Authorization interactor - interacts with Nest API using calls from [AuthInteractor]
 * and connects layers domain and data by using Nest Manager
 *
 * @see AuthInteractor
 */
class AuthInteractorImpl : AuthInteractor {

    override fun authenticate(state: String, code: String, listener: AuthListener) {
        // The cast throws if the object registered under "nest" is not a NestManager.
        val nestManager = ServiceManager.getInstance().getManager("nest") as NestManager
        nestManager.authorize(state, code, object : NestEventListener {
            override fun onEvent(event: NestResponseEvent) {
                if (event is NestAuthPhase2ResponseEvent) {
                    // setSyncEnabled(true) runs only when phase 2 succeeds, and it runs before
                    // onSuccess is called.
                    if (event.message.isNullOrBlank()) {
                        /* enable sync task */
                        nestManager.setSyncEnabled(true)
                        listener.onSuccess()
                    } else {
                        listener.onError(event.message)
                    }
                }
            }
        })
    }

    override fun getAuthInfo(listener: AuthListener) {
        val nestManager = ServiceManager.getInstance().getManager("nest") as NestManager
        nestManager.requestAuthInfo(object : NestEventListener {
            override fun onEvent(event: NestResponseEvent) {
                if (event is NestAuthResponseEvent) {
                    if (event.message.isNullOrBlank()) {
                        val authInfo = event.authInfo
                        if (authInfo != null) {
                            // The query string is filled by plain positional substitution in the
                            // order of the arguments. redirect_uri is a fixed constant and is not
                            // taken from authInfo.
                            val requestUrl = String.format("%s?response_type=%s&client_id=%s&redirect_uri=%s&scope=%s&state=%s&consent_prompt=%s&access_type=%s",
                                    authInfo.url, authInfo.responseType, authInfo.clientId, "exampleapp://auth/callback"
                                    , authInfo.scope, authInfo.state, authInfo.consentPrompt, authInfo.accessType)
                            listener.onAuthUrl(requestUrl)
                        } else {
                            // A success event that carries no authInfo is reported as an error
                            // with a null message, so the listener must accept null.
                            listener.onError(null)
                        }
                    } else {
                        listener.onError(event.message)
                    }
                }
            }
        })
    }

    companion object
}
