/*
 * Works out the arming grace period for a mode from two cached values: whether arming is active
 * and the latest system notifications. Both are updated by event-bus subscribers. The subscribers
 * are registered only between ON_START and ON_STOP of the lifecycle passed in. At start it also
 * asks the action center to refresh and may refresh the account.
 */
package com.dortevik.hm.core.misc

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dortevik.hm.core.events.ActionCenterStatusGetEvent
import com.dortevik.hm.core.events.SystemNotificationsEvent
import com.dortevik.hm.core.interfaces.IAccountManager
import com.dortevik.hm.core.interfaces.IActionCenterManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.Mode
import com.dortevik.hm.core.models.SystemNotifications
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Listens for grace period updates and stores latest information about it. It also updates the account status if grace
 * period was activated or deactivated.
 */
internal class ArmingGracePeriodListenerImpl(
    private val accountManager: IAccountManager,
    private val actionCenterManager: IActionCenterManager,
    lifecycle: Lifecycle
) : ArmingGracePeriodListener, LifecycleObserver {

    /**
     * Seeded from the action center's visibility and then replaced by the first status event that
     * carries a status.
     */
    private var armingActive = actionCenterManager.isActionCenterVisible()
    private var systemNotifications: SystemNotifications? = null

    init {
        // Observing the lifecycle from construction makes onStart and onStop drive event-bus
        // registration with no further call from the owner.
        lifecycle.addObserver(this)
    }

    private fun refreshAccountState() {
        // refresh account state when arming may affect it
        if (armingActive) {
            accountManager.refreshAccount()
        }
    }

    /**
     * For example, an AWAY or VACATION mode before any notifications have arrived gives 60, and
     * any other mode type gives 0. Every mode gives 0 while arming is inactive.
     */
    override fun getGracePeriod(mode: Mode): Int {
        val armingGracePeriod: Int

        if (!armingActive) {
            return 0
        }

        when (mode.type) {
            Mode.Type.AWAY, Mode.Type.VACATION -> {
                // fall back to 60 until system notifications have been received
                armingGracePeriod = systemNotifications?.sirenArmingGracePeriod ?: 60
            }

            else -> {
                armingGracePeriod = 0
            }
        }

        return armingGracePeriod
    }

    /**
     * Both handlers run on the main thread, so the cached fields are written there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionCenterStatusEvent(event: ActionCenterStatusGetEvent) {
        val oldArmingActiveStatus = armingActive
        // A null status keeps the previous value, so that event causes no change and no refresh.
        armingActive = event.status?.isActive ?: armingActive

        // A refresh follows only a change. refreshAccountState narrows this further to a change
        // where arming is now active.
        if (oldArmingActiveStatus != armingActive) {
            refreshAccountState()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemNotificationEvent(event: SystemNotificationsEvent) {
        systemNotifications = event.systemNotifications
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(@Suppress("UNUSED_PARAMETER") owner: LifecycleOwner) {
        // Registering comes first, so events posted after this point reach the subscriber methods.
        ServiceManager.getInstance().eventBus.register(this)
        actionCenterManager.refreshActionCenter()
        refreshAccountState()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(@Suppress("UNUSED_PARAMETER") owner: LifecycleOwner) {
        // After unregistering, the cached values stay as last seen, and getGracePeriod keeps using
        // them until the next start.
        ServiceManager.getInstance().eventBus.unregister(this)
    }

    companion object
}
