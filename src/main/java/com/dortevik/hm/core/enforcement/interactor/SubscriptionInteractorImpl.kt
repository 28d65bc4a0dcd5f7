/*
 * Turns the enforcement manager's callback events into SubscriptionListener calls. Each method
 * fetches the "enforcement" manager from ServiceManager, starts one request and passes an
 * anonymous EnforcementEventListener that ignores events of any other type. A null or blank
 * message counts as success; any other message is passed to onError. Callbacks arrive on the main
 * thread because the manager posts them through the main looper.
 */
package com.dortevik.hm.core.enforcement.interactor

import com.dortevik.hm.core.enforcement.EnforcementEventListener
import com.dortevik.hm.core.enforcement.EnforcementManager
import com.dortevik.hm.core.enforcement.models.Offer
import com.dortevik.hm.core.enforcement.net.events.EnforcementFeatureListResponseEvent
import com.dortevik.hm.core.enforcement.net.events.EnforcementResponseEvent
import com.dortevik.hm.core.enforcement.net.events.EnforcementSetOfferingResponseEvent
import com.dortevik.hm.core.enforcement.net.events.EnforcementUpgradeOptionsResponseEvent
import com.dortevik.hm.core.managers.ServiceManager

class SubscriptionInteractorImpl : SubscriptionInteractor {
    /**
     * Calls addListener because that is the manager method that starts the feature-list fetch.
     */
    override fun loadFeatures(listener: SubscriptionListener) {
        (ServiceManager.getInstance().getManager("enforcement") as EnforcementManager).
                addListener(object : EnforcementEventListener {
            override fun onEvent(event: EnforcementResponseEvent) {
                if (event is EnforcementFeatureListResponseEvent) {
                    // A blank message with no list is still a failure, reported as onError(null).
                    if (event.message.isNullOrBlank()) {
                        event.featureList?.let {
                            listener.onFeaturesLoaded(it)
                        } ?: listener.onError(null)
                    } else {
                        listener.onError(event.message)
                    }
                }
            }
        })
    }

    override fun subscribe(offer: Offer, listener: SubscriptionListener) {
        (ServiceManager.getInstance().getManager("enforcement")
        as EnforcementManager).subscribe(offer, object : EnforcementEventListener {
            override fun onEvent(event: EnforcementResponseEvent) {
                if (event is EnforcementSetOfferingResponseEvent) {
                    // This event carries no payload, so a blank message alone means the offer was
                    // accepted.
                    if (event.message.isNullOrBlank()) {
                        listener.onSubscribed()
                    } else {
                        listener.onError(event.message)
                    }
                }
            }
        })
    }

    /**
     * Calls removeListener because that is the manager method that fetches upgrade options.
     */
    override fun loadUpgradeOptions(listener: SubscriptionListener) {
        (ServiceManager.getInstance().getManager("enforcement")
        as EnforcementManager).removeListener(object : EnforcementEventListener {
            override fun onEvent(event: EnforcementResponseEvent) {
                if (event is EnforcementUpgradeOptionsResponseEvent) {
                    if (event.message.isNullOrBlank()) {
                        // Null options with a blank message are reported as onError(null), just as
                        // a missing feature list is.
                        event.upgradeOptions?.let {
                            listener.onUpgradeRequired(it)
                        } ?: listener.onError(null)
                    } else {
                        listener.onError(event.message)
                    }
                }
            }
        })
    }
}
