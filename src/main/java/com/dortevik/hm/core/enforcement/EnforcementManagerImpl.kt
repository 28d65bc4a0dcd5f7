/*
 * Keeps the account's feature list and runs the enforcement web calls away from the caller. Each
 * public request method queues a perform* routine through AbsManager's postWithPriority. That
 * routine calls WebApiManager, logs any IOException or NetworkException it catches, and posts a
 * response event carrying a message to the given listener on the main looper. The fetched
 * FeatureList is the only shared state: isFeatureAvailable reads it, and only the feature-list
 * fetch writes it. Push handlers react to a tier change by refetching the list and to a device-ID
 * change by calling setRememberMe(false) on the login manager.
 */
package com.dortevik.hm.core.enforcement

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.dortevik.hm.core.enforcement.models.Feature
import com.dortevik.hm.core.enforcement.models.FeatureList
import com.dortevik.hm.core.enforcement.models.Offer
import com.dortevik.hm.core.enforcement.models.UpgradeOptions
import com.dortevik.hm.core.enforcement.net.events.EnforcementFeatureListResponseEvent
import com.dortevik.hm.core.enforcement.net.events.EnforcementLogoutResponseEvent
import com.dortevik.hm.core.enforcement.net.events.EnforcementResponseEvent
import com.dortevik.hm.core.enforcement.net.events.EnforcementSetOfferingResponseEvent
import com.dortevik.hm.core.enforcement.net.events.EnforcementUpdateMobileDeviceIdResponseEvent
import com.dortevik.hm.core.enforcement.net.events.EnforcementUpgradeOptionsResponseEvent
import com.dortevik.hm.core.interfaces.ILoginManager
import com.dortevik.hm.core.interfaces.ITeloManager
import com.dortevik.hm.core.managers.AbsManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.WebApiManager
import com.dortevik.hm.core.managers.net.exception.NetworkException
import com.dortevik.hm.core.managers.push.messages.TierChangedPushMessage
import com.dortevik.hm.core.managers.push.messages.UdidChangedPushMessage
import com.dortevik.hm.utils.HMLog

import org.greenrobot.eventbus.Subscribe

import java.io.IOException

class EnforcementManagerImpl(context: Context) : AbsManager(context), EnforcementManager {
    /**
     * Last fetched list; it is null until a fetch succeeds, and a later failed fetch leaves it as
     * it was.
     */
    private var featureList: FeatureList? = null

    /**
     * Registration with service is undone by releaseDependencies, so the two must stay paired over
     * the manager's life.
     */
    init {
        service.register(this)
    }

    /**
     * Despite its name, this queues a feature-list fetch at priority 3; a null listener only
     * refreshes the cached list and gets no callback.
     */
    override fun addListener(listener: EnforcementEventListener?) {
        postWithPriority(3) {
            performFetchFeatureList(this, listener)
        }
    }

    /**
     * Despite its name, this queues the upgrade-options fetch at priority 1 and removes nothing.
     */
    override fun removeListener(listener: EnforcementEventListener) {
        postWithPriority(1) {
            performFetchUpgradeOptions(this, listener)
        }
    }

    /**
     * Queues performLogout, which is a checkEnforcement call, at priority 5.
     */
    override fun registerListener(listener: EnforcementEventListener) {
        postWithPriority(5) {
            performLogout(this, listener)
        }
    }

    /**
     * Queues performUpdateMobileDeviceId, which is a syncEnforcement call, at priority 4.
     */
    override fun unregisterListener(listener: EnforcementEventListener) {
        postWithPriority(4) {
            performUpdateMobileDeviceId(this, listener)
        }
    }

    override fun subscribe(offer: Offer, listener: EnforcementEventListener) {
        postWithPriority(2) {
            performSetOffering(offer, this, listener)
        }
    }

    override fun isFeatureAvailable(feature: Feature): Boolean {
        // The field is read once so that the tier and the map come from the same FeatureList even
        // if a fetch replaces the field meanwhile.
        val features = featureList
        // Looks up the feature set for the current tier: with tier "gold" and map {gold=[A, B]}, A
        // gives true and C gives false; a null list, a null map or a missing tier entry gives
        // false.
        return (features?.features?.get(features.tier))?.contains(feature) ?: false
    }

    @Subscribe
    fun onTierChangedPushEvent(event: TierChangedPushMessage) {
        HMLog.debug(TAG, "Tier was changed to: ${event.tierName}.")
        (ServiceManager.getInstance().getManager("telo") as ITeloManager).stopPairing()
        // Refetches with no listener, so only the cached list is updated for the new tier.
        addListener(null)
    }

    @Subscribe
    fun onUdidChangedPushEvent(event: UdidChangedPushMessage) {
        // The installation ID arrives asynchronously, so the comparison has to run in the
        // completion callback.
        FirebaseInstallations.getInstance().id.addOnCompleteListener {
            handleUdidChanged(event, it)
        }
    }

    // Logs out only when the pushed device ID belongs to another installation.
    private fun handleUdidChanged(event: UdidChangedPushMessage, task: Task<String>) {
        // A failed ID lookup leaves nothing to compare against, so the push is dropped.
        if (!task.isSuccessful) {
            return
        }
        val instanceId = task.result
        // Example: a pushed udid "B" against local ID "A" clears remember-me; a null or empty
        // udid, or one equal to the local ID, is ignored.
        if (!event.udid.isNullOrEmpty() && event.udid != instanceId) {
            HMLog.debug(TAG, "Mobile Device ID $instanceId was changed to: ${event.udid}. Logout.")
            val loginManager = ServiceManager.getInstance().getManager("login") as ILoginManager
            // Logs the user out, which ends the current session.
            loginManager.setRememberMe(false)
        } else {
            HMLog.debug(TAG, "Mobile Device ID was changed. Owner of ID. Ignore.")
        }
    }

    private fun performFetchFeatureList(enforcementManager: EnforcementManagerImpl, listener: EnforcementEventListener?) {
        val webManager = ServiceManager.getInstance().getManager("web") as WebApiManager
        // An empty string means success to the listener; a NetworkException replaces it with the
        // exception's errorMessage.
        var error: String? = ""
        try {
            enforcementManager.featureList = webManager.features
        } catch (e: IOException) {
            HMLog.errorWithCause(TAG, "Unable to get feature list due to connection issue.", e)
        } catch (e: NetworkException) {
            HMLog.errorWithCause(TAG, "Unable to get feature list due to network issue.", e)
            error = e.errorMessage
        }
        // The event carries the cached field, so after a failed fetch the listener gets the
        // previous list, or null if none was ever fetched.
        val enforcementFeatureListResponseEvent = EnforcementFeatureListResponseEvent(enforcementManager.featureList)
        enforcementFeatureListResponseEvent.message = error
        if (listener != null) {
            enforcementManager.postEvent(listener, enforcementFeatureListResponseEvent)
        }
    }

    private fun performFetchUpgradeOptions(enforcementManager: EnforcementManagerImpl, listener: EnforcementEventListener) {
        val webManager = ServiceManager.getInstance().getManager("web") as WebApiManager
        var options : UpgradeOptions? = null
        // Same convention as the feature fetch: it stays empty unless a NetworkException supplies
        // a message, and options stay null after any failure.
        var error: String? = ""
        try {
            options = webManager.upgradeOptions
        } catch (e: IOException) {
            HMLog.errorWithCause(TAG, "Unable to get upgrade options due to connection issue.", e)
        } catch (e: NetworkException) {
            HMLog.errorWithCause(TAG, "Unable to get upgrade options due to network issue.", e)
            error = e.errorMessage
        }
        val upgradeOptionsResponseEvent = EnforcementUpgradeOptionsResponseEvent(options)
        upgradeOptionsResponseEvent.message = error
        enforcementManager.postEvent(listener, upgradeOptionsResponseEvent)
    }

    private fun performLogout(enforcementManager: EnforcementManagerImpl, listener: EnforcementEventListener) {
        val webManager = ServiceManager.getInstance().getManager("web") as WebApiManager
        var error: String? = ""
        try {
            webManager.checkEnforcement()
        } catch (e: IOException) {
            HMLog.errorWithCause(TAG, "Unable to logout Mobile Device ID due to connection issue.", e)
        } catch (e: NetworkException) {
            HMLog.errorWithCause(TAG, "Unable to logout Mobile Device ID due to network issue.", e)
            error = e.errorMessage
        }
        // This event has no payload, so the message is the listener's only signal of the outcome.
        val enforcementLogoutResponseEvent = EnforcementLogoutResponseEvent()
        enforcementLogoutResponseEvent.message = error
        enforcementManager.postEvent(listener, enforcementLogoutResponseEvent)
    }

    private fun performUpdateMobileDeviceId(enforcementManager: EnforcementManagerImpl, listener: EnforcementEventListener) {
        val webManager = ServiceManager.getInstance().getManager("web") as WebApiManager
        var error: String? = ""
        val responseEvent = EnforcementUpdateMobileDeviceIdResponseEvent()
        try {
            // isUpdated becomes true only when syncEnforcement returns without throwing.
            webManager.syncEnforcement()
            responseEvent.isUpdated = true
        } catch (e: IOException) {
            HMLog.errorWithCause(TAG, "Unable to update mobile device ID due to connection issue.", e)
        } catch (e: NetworkException) {
            HMLog.errorWithCause(TAG, "Unable to update mobile device ID due to network issue.", e)
            error = e.errorMessage
        }
        responseEvent.message = error
        enforcementManager.postEvent(listener, responseEvent)
    }

    private fun performSetOffering(offer: Offer, enforcementManager: EnforcementManagerImpl, listener: EnforcementEventListener) {
        val webManager = ServiceManager.getInstance().getManager("web") as WebApiManager
        var error: String? = ""
        try {
            webManager.purchaseOffer(offer)
        } catch (e: IOException) {
            HMLog.errorWithCause(TAG, "Unable to set offering due to connection issue.", e)
        } catch (e: NetworkException) {
            HMLog.errorWithCause(TAG, "Unable to set offering options due to network issue.", e)
            error = e.errorMessage
        }
        // As with logout, the message alone tells the listener whether purchaseOffer went through.
        val responseEvent = EnforcementSetOfferingResponseEvent()
        responseEvent.message = error
        enforcementManager.postEvent(listener, responseEvent)
    }

    // Delivers the response on the main thread.
    private fun postEvent(listener: EnforcementEventListener, event: EnforcementResponseEvent): Boolean {
        // Creates a new main-looper Handler for each call; Handler.post's boolean result is
        // returned, and none of the perform routines use it.
        return Handler(Looper.getMainLooper()).post {
            deliverEvent(listener, event)
        }
    }

    private fun deliverEvent(listener: EnforcementEventListener, event: EnforcementResponseEvent) {
        listener.onEvent(event)
    }

    /**
     * Undoes the registration made in init.
     */
    override fun releaseDependencies() {
        service.unregister(this)
    }

    companion object {
        private val TAG = EnforcementManagerImpl::class.java.simpleName
    }
}
