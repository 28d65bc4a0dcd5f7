/*
 * Runs the Pro Monitoring web calls off the caller's thread and reports each outcome as an event.
 * Each public ProMonitoringManager method only queues one companion run* worker through
 * postWithPriority with a fixed number. That worker looks up the managers it needs from
 * ServiceManager, makes its WebApiManager call directly, logs IOException and NetworkException,
 * and wraps the result and any server error message in a response event. Events reach the listener
 * through a main-looper Handler; with no listener, the status and enable workers post to the
 * `service` bus instead. Several workers also persist activated, monitoring-enabled and
 * need-permit flags in StorageManager preferences, which the boolean getters read back.
 */
package com.dortevik.hm.core.promonitoring

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dortevik.hm.core.events.AccountUserAddressGetEvent
import com.dortevik.hm.core.interfaces.IModesManager
import com.dortevik.hm.core.managers.AbsManager
import com.dortevik.hm.core.managers.AccountManager
import com.dortevik.hm.core.managers.GeofencingManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.StorageManager
import com.dortevik.hm.core.managers.WebApiManager
import com.dortevik.hm.core.managers.net.exception.Network402Exception
import com.dortevik.hm.core.managers.net.exception.NetworkException
import com.dortevik.hm.core.managers.push.messages.TierChangedPushMessage
import com.dortevik.hm.core.models.CommonArray
import com.dortevik.hm.core.models.Mode
import com.dortevik.hm.core.models.ModeTriggers
import com.dortevik.hm.core.models.Trigger
import com.dortevik.hm.core.promonitoring.models.Agency
import com.dortevik.hm.core.promonitoring.models.Agreement
import com.dortevik.hm.core.promonitoring.models.Availability
import com.dortevik.hm.core.promonitoring.models.Distress
import com.dortevik.hm.core.promonitoring.models.EmergencyContact
import com.dortevik.hm.core.promonitoring.models.EmergencyContactList
import com.dortevik.hm.core.promonitoring.models.HomeLocationConfirmed
import com.dortevik.hm.core.promonitoring.models.HomeLocationEntered
import com.dortevik.hm.core.promonitoring.models.HomeLocationIn
import com.dortevik.hm.core.promonitoring.models.HomeLocationOut
import com.dortevik.hm.core.promonitoring.models.HomeLocationValidation
import com.dortevik.hm.core.promonitoring.models.Permit
import com.dortevik.hm.core.promonitoring.models.PracticeModeIn
import com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus
import com.dortevik.hm.core.promonitoring.models.ProMonitoringEnabled
import com.dortevik.hm.core.promonitoring.models.ProMonitoringStatus
import com.dortevik.hm.core.promonitoring.models.Safeword
import com.dortevik.hm.core.promonitoring.models.TokenDTO
import com.dortevik.hm.core.promonitoring.net.events.AddEmergencyContactResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.AddPermitEvent
import com.dortevik.hm.core.promonitoring.net.events.CancelAlertEvent
import com.dortevik.hm.core.promonitoring.net.events.DeleteEmergencyContactResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.DistressSignalEvent
import com.dortevik.hm.core.promonitoring.net.events.GetAgenciesEvent
import com.dortevik.hm.core.promonitoring.net.events.GetAlertStatusEvent
import com.dortevik.hm.core.promonitoring.net.events.GetEmergencyContactsResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.GetEmergencyTriggersResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.GetHomeLocationEvent
import com.dortevik.hm.core.promonitoring.net.events.GetProMonitoringStatusLoadingEvent
import com.dortevik.hm.core.promonitoring.net.events.GetProMonitoringStatusResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.GetRegionAvailabilityEvent
import com.dortevik.hm.core.promonitoring.net.events.GetSafewordEvent
import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.SaveAgreementEvent
import com.dortevik.hm.core.promonitoring.net.events.SaveConfirmedHomeLocationEvent
import com.dortevik.hm.core.promonitoring.net.events.SaveEmergencyTriggersResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.SaveEnteredHomeLocationEvent
import com.dortevik.hm.core.promonitoring.net.events.SaveSafewordEvent
import com.dortevik.hm.core.promonitoring.net.events.SetEnabledProMonitoringLoadingEvent
import com.dortevik.hm.core.promonitoring.net.events.SetEnabledProMonitoringResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.UpdateEmergencyContactListResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.UpdateEmergencyContactResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.UpdatePracticeModeEvent
import com.dortevik.hm.core.promonitoring.net.events.ValidateHomeLocationEvent
import com.dortevik.hm.utils.HMLog
import com.dortevik.hm2.core.model.UserAddress
import org.greenrobot.eventbus.Subscribe
import java.io.IOException

/**
 * Inherits the `service` bus and postWithPriority from AbsManager. The companion workers take this
 * instance as impl, which lets them reach its private cachedStatus, storeNeedPermit and
 * postResponseEvent, since the companion sits inside the class.
 */
class ProMonitoringManagerImpl(context: Context): AbsManager(context), ProMonitoringManager {

    companion object {

        @JvmStatic
        private val TAG = ProMonitoringManagerImpl::class.java.simpleName

        @JvmStatic
        private fun deliverResponseEvent(listener: ProMonitoringEventListener, event: ProMonitoringResponseEvent) {
            listener.onEvent(event)
        }

        @JvmStatic
        private fun deliverAddressFallbackEvent(listener: ProMonitoringAddressFallbackListener, event: AccountUserAddressGetEvent) {
            listener.onEvent(event)
        }

        @JvmStatic
        private fun runFetchProMonitoringStatus(listener: ProMonitoringEventListener?, impl: ProMonitoringManagerImpl) {
            listener?.let {
                // The loading event carries the previous successful status, or null before any
                // fetch has succeeded, so a screen can show stale data while the call runs.
                impl.postResponseEvent(it, GetProMonitoringStatusLoadingEvent(impl.cachedStatus))
            }
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager
            var status: ProMonitoringStatus? = null
            var message = ""
            try {
                status = management.proMonitoringStatus
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get Pro Monitoring status due to connection issue.", e)
            } catch (e: Network402Exception) {
                // This branch is listed before the general NetworkException one, so a thrown
                // Network402Exception lands here: besides keeping the server message, it clears
                // the persisted activated flag.
                HMLog.errorWithCause(TAG, "Unable to get Pro Monitoring status due to network issue.", e)
                message = e.errorMessage
                impl.setProMonitoringActivated(false)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get Pro Monitoring status due to network issue.", e)
                message = e.errorMessage
            }

            // The cache and both preference flags change only after a successful call. A failed
            // call leaves the last good status in cachedStatus for the next loading event.
            if (status != null) {
                impl.cachedStatus = status
                impl.setProMonitoringActivated(status.active)
                impl.setMonitoringEnabled(status.enabled)
            }

            val event = GetProMonitoringStatusResponseEvent(status)
            event.message = message

            // A non-null listener gets the event on the main thread. Otherwise it goes to the bus,
            // which is the path taken by the tier-change push handler.
            listener?.let { impl.postResponseEvent(it, event) } ?: impl.service.post(event)
        }

        @JvmStatic
        private fun runFetchAgencies(impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener?) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            val data: MutableList<Agency> = ArrayList()
            var message = ""

            try {
                val agencies = management.agencies
                // A null list from the server is treated as no agencies, so the event always
                // carries a list, possibly empty.
                if (agencies != null) data.addAll(agencies)

                var needPermit = false
                // The flag becomes true if at least one agency needs a permit it lacks. For
                // example, agencies with flags [false, true, false] store true, while an empty
                // list stores false.
                for (agency in data) {
                    if (agency.isPermitRequiredWithoutPermits) needPermit = true
                }
                // This write sits inside the try, so a failed call keeps whatever need-permit
                // value was stored before.
                impl.storeNeedPermit(needPermit)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get agencies due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get agencies due to network issue.", e)
                message = e.errorMessage
            }

            val event = GetAgenciesEvent(data)
            event.message = message

            listener?.let { impl.postResponseEvent(it, event)  }
        }

        @JvmStatic
        private fun runFetchRegionAvailability(listener: ProMonitoringEventListener?, impl: ProMonitoringManagerImpl) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var status: Availability? = null
            var message = ""

            try {
                var state = (ServiceManager.getInstance().getManager("account") as AccountManager).userAddress?.state
                // Fall back to the address stored on the server when the local one has no region
                if (state.isNullOrBlank()) {
                    state = management.userAddress?.address?.state
                }

                // Example: a local state of null or blank falls back to the server address. If
                // that is also blank, an empty Availability() is sent with no server call. If it
                // is non-blank, getAvailability is asked.
                status = if (state.isNullOrBlank()) {
                    HMLog.error(TAG, "Unable to get region availability due to unknown user region.")
                    Availability()
                } else {
                    management.getAvailability(state)
                }
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get region availability due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get region availability due to network issue.", e)
                message = e.errorMessage
            }

            val event = GetRegionAvailabilityEvent(status)
            event.message = message

            // As in runFetchAgencies, a null listener means the result is simply dropped.
            listener?.let { impl.postResponseEvent(it, event)  }
        }

        @JvmStatic
        private fun runFetchHomeLocation(impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var status: HomeLocationOut? = null
            var message = ""

            try {
                status = management.homeLocation
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get home location due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get home location due to network issue.", e)
                message = e.errorMessage
            }

            val event = GetHomeLocationEvent(status)
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runFetchAddressFallback(impl: ProMonitoringManagerImpl, listener: ProMonitoringAddressFallbackListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var status: UserAddress? = null
            var message = ""

            try {
                // Null when either the server response or its address part is null, as well as on
                // any exception.
                status = management.userAddress?.address
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get location fallback due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get location fallback due to network issue.", e)
                message = e.errorMessage
            }

            val event = AccountUserAddressGetEvent(status)
            event.message = message

            impl.postAddressFallbackEvent(listener, event)
        }

        @JvmStatic
        private fun runFetchSafeword(impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var status: Safeword? = null
            var message = ""

            try {
                status = management.safeword
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get safeword due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get safeword due to network issue.", e)
                message = e.errorMessage
            }

            // A missing or failed result is replaced by an empty Safeword, so the event never
            // carries null.
            val event = GetSafewordEvent(status ?: Safeword())
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runFetchAlertStatus(impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var status: ProMonitoringAlertStatus? = null
            var message = ""

            try {
                status = management.proMonitoringAlertStatus
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get Pro Monitoring Alert status due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get Pro Monitoring Alert status due to network issue.", e)
                message = e.errorMessage
            }

            // The flag is written even when the call fails, and then defaults to true. For
            // example, an IOException leaves status null, so "isProMonitoringEnabled" becomes
            // true.
            impl.setMonitoringEnabled(status?.enabled ?: true)

            val event = GetAlertStatusEvent(status)
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runFetchEmergencyTriggers(impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val web = ServiceManager.getInstance().getManager("web") as WebApiManager
            val modes = ServiceManager.getInstance().getManager("modes") as IModesManager

            var message = ""
            // Can be null, because the modes manager's and web API's mode lists are read as
            // nullable.
            var modeList: List<Mode>? = modes.modes
            var triggers: List<ModeTriggers> = emptyList()

            try {
                // Load the modes from the server when none are cached yet
                if (modeList.isNullOrEmpty()) {
                    // A non-empty server result is also stored back into the modes manager, so the
                    // next call skips this request.
                    modeList = web.modes
                    if (!modeList.isNullOrEmpty()) {
                        modes.setModes(modeList)
                    }
                }

                // Triggers are requested only when modes exist. If modes load but this call
                // throws, the event still carries the modes with an empty trigger list.
                if (!modeList.isNullOrEmpty()) triggers = web.modeTriggerList
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get emergency triggers due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get emergency triggers due to network issue.", e)
                message = e.errorMessage
            }

            // Null modes become an empty list, so the event always carries two non-null lists.
            val event = GetEmergencyTriggersResponseEvent(modeList ?: emptyList(), triggers)
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runSaveAgreement(agreement: Agreement, impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""

            try {
                management.saveAgreement(agreement)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to save agreement due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to save agreement due to network issue.", e)
                message = e.errorMessage
            }

            val event = SaveAgreementEvent()
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runSaveConfirmedHomeLocation(location: HomeLocationConfirmed,
                                                 impl: ProMonitoringManagerImpl,
                                                 listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var tokenDto: TokenDTO? = null
            var message = ""

            try {
                tokenDto = management.confirmHomeLocation(location)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to save confirmed home location due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to save confirmed home location due to network issue.", e)
                message = e.errorMessage
            }

            val event = SaveConfirmedHomeLocationEvent(tokenDto?.token)
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runSaveEnteredHomeLocation(location: HomeLocationEntered,
                                               impl: ProMonitoringManagerImpl,
                                               listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var tokenDto: TokenDTO? = null
            var message = ""

            try {
                tokenDto = management.enterHomeLocation(location)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to save entered home location due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to save entered home location due to network issue.", e)
                message = e.errorMessage
            }

            val event = SaveEnteredHomeLocationEvent(tokenDto?.token)
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runValidateHomeLocation(location: HomeLocationIn,
                                                 impl: ProMonitoringManagerImpl,
                                                 listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var validation: HomeLocationValidation? = null
            var message = ""

            try {
                validation = management.validateHomeLocation(location)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to validate home location due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to validate home location due to network issue.", e)
                message = e.errorMessage
            }

            val event = ValidateHomeLocationEvent(validation)
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runSaveSafeword(safeword: Safeword, impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""

            try {
                management.saveSafeword(safeword)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to save safeword due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to save safeword due to network issue.", e)
                message = e.errorMessage
            }

            val event = SaveSafewordEvent()
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runSetEnabledProMonitoring(listener: ProMonitoringEventListener?, enabled: Boolean, impl: ProMonitoringManagerImpl) {
            listener?.let {
                impl.postResponseEvent(it, SetEnabledProMonitoringLoadingEvent())
            }

            val management = ServiceManager.getInstance().getManager("web") as WebApiManager
            val geofencing = ServiceManager.getInstance().getManager("geofencing") as GeofencingManager
            // Read before the try, so a null location name reaches the non-null assertion inside
            // it.
            val deviceName = geofencing.locationName

            var message = ""

            try {
                val enableBody = ProMonitoringEnabled(enabled, deviceName!!)
                management.setProMonitoringEnabled(enableBody)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to set Pro Monitoring enabled/disabled due to connection issue.", e)
            } catch (e: Network402Exception) {
                HMLog.errorWithCause(TAG, "Unable to set Pro Monitoring enabled/disabled due to network issue.", e)
                message = e.errorMessage
                impl.setProMonitoringActivated(false)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to set Pro Monitoring enabled/disabled due to network issue.", e)
                message = e.errorMessage
            }

            // The local enabled flag is set to the requested value whatever the server call did,
            // including after a connection failure.
            impl.setMonitoringEnabled(enabled)

            val event = SetEnabledProMonitoringResponseEvent()
            event.message = message

            // A non-null listener gets the event on the main thread; otherwise it is posted on the
            // bus.
            listener?.let { impl.postResponseEvent(it, event) } ?: impl.service.post(event)
        }

        @JvmStatic
        private fun runAddPermit(agencyId: Int, permit: Permit, impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""

            try {
                management.savePermit(agencyId, permit)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to add permit due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to add permit due to network issue.", e)
                message = e.errorMessage
            }

            val event = AddPermitEvent()
            event.message = message

            impl.postResponseEvent(listener, event)
        }


        @JvmStatic
        private fun runUpdatePracticeMode(enabled: Boolean,
                                          impl: ProMonitoringManagerImpl,
                                          listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""

            try {
                management.updatePracticeMode(PracticeModeIn(enabled))
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to update Pro Monitoring practice mode due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to update Pro Monitoring practice mode due to network issue.", e)
                message = e.errorMessage
            }

            val event = UpdatePracticeModeEvent()
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runCancelAlert(impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val geofencing = ServiceManager.getInstance().getManager("geofencing") as GeofencingManager
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""

            try {
                management.removeProMonitoringEntry(geofencing.locationName)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to cancel Pro Monitoring alert due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to cancel Pro Monitoring alert due to network issue.", e)
                message = e.errorMessage
            }

            val event = CancelAlertEvent()
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runSaveEmergencyTriggers(triggers: List<Trigger>, modeId: Long,
                                             impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""

            try {
                // The list is wrapped in a CommonArray body before being sent for the given mode
                // ID.
                val saveBody = CommonArray<Trigger>().apply { setArray(triggers) }
                management.updateTriggers(modeId, saveBody)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to save emergency trigger due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to save emergency trigger due to network issue.", e)
                message = e.errorMessage
            }

            val event = SaveEmergencyTriggersResponseEvent()
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runDistressSignal(impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val geofencing = ServiceManager.getInstance().getManager("geofencing") as GeofencingManager
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""

            try {
                val distress = Distress(geofencing.locationName)
                management.sendDistress(distress)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to distress Pro Monitoring signal due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to distress Pro Monitoring signal due to network issue.", e)
                message = e.errorMessage
            }

            val event = DistressSignalEvent()
            event.message = message

            impl.postResponseEvent(listener, event)
        }


        @JvmStatic
        private fun runFetchEmergencyContacts(impl: ProMonitoringManagerImpl, listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            // Starts as an empty list, so a failed call still delivers a non-null, empty list.
            var data: List<EmergencyContact> = ArrayList()
            var message = ""

            try {
                data = management.emergencyContacts
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to get emergency contacts due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to get emergency contacts due to network issue.", e)
                message = e.errorMessage
            }

            val event = GetEmergencyContactsResponseEvent(data)
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runAddEmergencyContact(entry: EmergencyContact,
                                          impl: ProMonitoringManagerImpl,
                                          listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""
            // Stays 0 on success and on a connection failure; only a NetworkException sets it. A
            // listener can therefore compare against 0 to spot server rejections.
            var code = 0

            try {
                management.addEmergencyContact(entry)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to add emergency contact due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to add emergency contact due to network issue.", e)
                message = e.errorMessage
                code = e.statusCode
            }

            val event = AddEmergencyContactResponseEvent()
            event.message = message
            event.code = code

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runUpdateEmergencyContactList(list: List<EmergencyContact>,
                                           impl: ProMonitoringManagerImpl,
                                           listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""

            try {
                management.updateEmergencyContacts(EmergencyContactList(list))
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to update emergency contact due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to update emergency contact due to network issue.", e)
                message = e.errorMessage
            }

            val event = UpdateEmergencyContactListResponseEvent()
            event.message = message

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runUpdateEmergencyContact(entry: EmergencyContact,
                                              impl: ProMonitoringManagerImpl,
                                              listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""
            var code = 0

            try {
                management.addEmergencyContactEntry(entry)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to update emergency contact due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to update emergency contact due to network issue.", e)
                message = e.errorMessage
                code = e.statusCode
            }

            val event = UpdateEmergencyContactResponseEvent()
            event.message = message
            event.code = code

            impl.postResponseEvent(listener, event)
        }

        @JvmStatic
        private fun runDeleteEmergencyContact(entry: EmergencyContact,
                                              impl: ProMonitoringManagerImpl,
                                              listener: ProMonitoringEventListener) {
            val management = ServiceManager.getInstance().getManager("web") as WebApiManager

            var message = ""

            try {
                management.deleteEmergencyContact(entry)
            } catch (e: IOException) {
                HMLog.errorWithCause(TAG, "Unable to delete emergency contact due to connection issue.", e)
            } catch (e: NetworkException) {
                HMLog.errorWithCause(TAG, "Unable to delete emergency contact due to network issue.", e)
                message = e.errorMessage
            }

            val event = DeleteEmergencyContactResponseEvent()
            event.message = message

            impl.postResponseEvent(listener, event)
        }
    }

    /**
     * Last status returned by a successful status fetch. It is written and read only by
     * runFetchProMonitoringStatus.
     */
    private var cachedStatus: ProMonitoringStatus? = null

    /**
     * Registered while constructing so the tier-change push is received; releaseDependencies then
     * unregisters it.
     */
    init {
        service.register(this)
    }

    /**
     * Pairs with the registration in init; after this, tier-change pushes no longer trigger a
     * status fetch.
     */
    override fun releaseDependencies() {
        service.unregister(this)
    }

    /**
     * /////////////////////////////////////////////
     * ProMonitoringManager Methods:
     * /////////////////////////////////////////////
     */

    override fun fetchEmergencyContacts(listener: ProMonitoringEventListener?) {
        // Queues the Pro Monitoring status fetch at priority 0. A null listener, as passed by
        // onTierChangedPushEvent, sends the result to the bus.
        postWithPriority(0, Runnable {
            runFetchProMonitoringStatus(listener, this)
        })
    }

    override fun fetchSafeword(listener: ProMonitoringEventListener) {
        // Queues the alert-status fetch at priority 14. That fetch also rewrites the local
        // monitoring-enabled flag.
        postWithPriority(14, Runnable {
            runFetchAlertStatus(this, listener)
        })
    }

    override fun fetchSafewordStatus(listener: ProMonitoringEventListener) {
        // Queues the modes-and-triggers fetch at priority 5.
        postWithPriority(5, Runnable {
            runFetchEmergencyTriggers(this, listener)
        })
    }

    override fun acceptAgreement(agreement: Agreement, listener: ProMonitoringEventListener) {
        // Queues the agreement save at priority 25.
        postWithPriority(25, Runnable {
            runSaveAgreement(agreement, this, listener)
        })
    }

    override fun fetchAgreement(listener: ProMonitoringEventListener) {
        // Queues the safeword fetch at priority 8.
        postWithPriority(8, Runnable {
            runFetchSafeword(this, listener)
        })
    }

    override fun verifySafeword(safeword: Safeword,
                                listener: ProMonitoringEventListener) {
        // Queues the safeword save at priority 9.
        postWithPriority(9, Runnable {
            runSaveSafeword(safeword, this, listener)
        })
    }

    override fun sendTriggerEvent(
        modeId: Long,
        triggers: List<Trigger>,
        listener: ProMonitoringEventListener
    ) {
        // Queues the trigger save for modeId at priority 7. The arguments reach the worker as
        // (triggers, modeId).
        postWithPriority(7, Runnable {
            runSaveEmergencyTriggers(triggers, modeId, this, listener)
        })
    }

    override fun saveHomeLocation(location: HomeLocationIn,
                                  listener: ProMonitoringEventListener) {
        // Queues home-location validation at priority 11; nothing is stored by this path.
        postWithPriority(11, Runnable {
            runValidateHomeLocation(location, this, listener)
        })
    }

    override fun submitHomeLocation(location: HomeLocationEntered, listener: ProMonitoringEventListener) {
        // Queues the entered-home-location save at priority 13.
        postWithPriority(13, Runnable {
            runSaveEnteredHomeLocation(location, this, listener)
        })
    }

    override fun confirmHomeLocation(location: HomeLocationConfirmed,
                                     listener: ProMonitoringEventListener) {
        // Queues the confirmed-home-location save at priority 12.
        postWithPriority(12, Runnable {
            runSaveConfirmedHomeLocation(location, this, listener)
        })
    }

    override fun addEmergencyContact(emergencyContact: EmergencyContact,
                                     listener: ProMonitoringEventListener) {
        // Queues the add-contact call at priority 2.
        postWithPriority(2, Runnable {
            runAddEmergencyContact(emergencyContact, this, listener)
        })
    }

    override fun updateEmergencyContact(emergencyContact: EmergencyContact,
                                        listener: ProMonitoringEventListener) {
        // Queues the single-contact update at priority 4.
        postWithPriority(4, Runnable {
            runUpdateEmergencyContact(emergencyContact, this, listener)
        })
    }

    override fun saveEmergencyContacts(emergencyContact: List<EmergencyContact>,
                                      listener: ProMonitoringEventListener) {
        // Queues the full contact-list replacement at priority 23.
        postWithPriority(23, Runnable {
            runUpdateEmergencyContactList(emergencyContact, this, listener)
        })
    }

    override fun deleteEmergencyContact(emergencyContact: EmergencyContact,
                                        listener: ProMonitoringEventListener) {
        // Queues the contact delete at priority 3.
        postWithPriority(3, Runnable {
            runDeleteEmergencyContact(emergencyContact, this, listener)
        })
    }

    override fun refreshStatus(listener: ProMonitoringEventListener) {
        // Queues removal of the device's Pro Monitoring entry at priority 15.
        postWithPriority(15, Runnable {
            runCancelAlert(this, listener)
        })
    }

    override fun cancelAgreement(listener: ProMonitoringEventListener) {
        // Queues the home-location fetch at priority 10.
        postWithPriority(10, Runnable {
            runFetchHomeLocation(this, listener)
        })
    }

    override fun getStatus(listener: ProMonitoringEventListener?) {
        // Queues the region-availability check at priority 20. A null listener gets no event.
        postWithPriority(20, Runnable {
            runFetchRegionAvailability(listener, this)
        })
    }

    override fun fetchSettings(listener: ProMonitoringEventListener) {
        // Queues a distress signal at priority 16.
        postWithPriority(16, Runnable {
            runDistressSignal(this, listener)
        })
    }

    override fun updatePermit(agencyId: Int, permit: Permit,
                                  listener: ProMonitoringEventListener) {
        // Queues the permit save for agencyId at priority 21.
        postWithPriority(21, Runnable {
            runAddPermit(agencyId, permit, this, listener)
        })
    }

    override fun fetchPermits(listener: ProMonitoringEventListener) {
        // Queues the emergency-contact fetch at priority 1.
        postWithPriority(1, Runnable {
            runFetchEmergencyContacts(this, listener)
        })
    }

    override fun fetchHomeLocation(listener: ProMonitoringEventListener?) {
        // Queues the agency fetch at priority 19. This refreshes the need-permit flag, and a null
        // listener gets no event.
        postWithPriority(19, Runnable {
            runFetchAgencies(this, listener)
        })
    }

    override fun fetchAddressFallback(listener: ProMonitoringAddressFallbackListener) {
        // Queues the server address lookup at priority 24, delivered through the address-fallback
        // listener.
        postWithPriority(24, Runnable {
            runFetchAddressFallback(this, listener)
        })
    }

    override fun setEnrolled(enabled: Boolean, listener: ProMonitoringEventListener) {
        // Queues the practice-mode update at priority 18 with the given flag.
        postWithPriority(18, Runnable {
            runUpdatePracticeMode(enabled, this, listener)
        })
    }

    override fun setNotificationsEnabled(enabled: Boolean, listener: ProMonitoringEventListener?) {
        // Queues the server-side enable/disable at priority 26. That call also sets the local
        // monitoring-enabled flag.
        postWithPriority(26, Runnable {
            runSetEnabledProMonitoring(listener, enabled, this)
        })
    }

    /**
     * Returns the fixed value 2, independent of any stored or fetched state.
     */
    override fun getStatusCode(): Int = 2

    /**
     * Returns the fixed value 3, independent of any stored or fetched state.
     */
    override fun getPermitCount(): Int = 3

    /**
     * Reads the need-permit flag that runFetchAgencies stores. It is false until a successful
     * agency fetch finds an agency needing a permit.
     */
    override fun isAgreementSigned(): Boolean {
        return (ServiceManager.getInstance().getManager("storage") as StorageManager)
            .preferenceHelper
            .getBoolean("key_pm_need_permit", false)
    }

    /**
     * Reads the monitoring-enabled flag, which defaults to true when never written. It is written
     * by setMonitoringEnabled from the status, alert-status and enable workers.
     */
    override fun isActive(): Boolean {
        return (ServiceManager.getInstance().getManager("storage") as StorageManager)
            .preferenceHelper
            .getBoolean("isProMonitoringEnabled", true)
    }

    /**
     * Reads the activated flag, false by default. The status fetch sets it from the server, and a
     * 402 from the status or enable call clears it.
     */
    override fun isSubscribed(): Boolean {
        return (ServiceManager.getInstance().getManager("storage") as StorageManager)
            .preferenceHelper
            .getBoolean("key_pm_activated", false)
    }

    /**
     * Writes the flag that isActive reads.
     */
    override fun setMonitoringEnabled(enabled: Boolean) {
        (ServiceManager.getInstance().getManager("storage") as StorageManager)
            .preferenceHelper
            .putBoolean("isProMonitoringEnabled", enabled)
    }

    /**
     * Writes the flag that isAgreementSigned reads; only runFetchAgencies calls this.
     */
    private fun storeNeedPermit(needPermit: Boolean): Boolean {
        return (ServiceManager.getInstance().getManager("storage") as StorageManager)
            .preferenceHelper
            .putBoolean("key_pm_need_permit", needPermit)
    }

    /**
     * Writes the flag that isSubscribed reads.
     */
    fun setProMonitoringActivated(value: Boolean) {
        (ServiceManager.getInstance().getManager("storage") as StorageManager)
            .preferenceHelper
            .putBoolean("key_pm_activated", value)
    }

    private fun postResponseEvent(listener: ProMonitoringEventListener, event: ProMonitoringResponseEvent): Boolean {
        // Builds a new main-looper Handler on each call, so listeners always run on the UI thread,
        // whatever thread the worker uses. Handler.post returns false when the main looper is
        // quitting, and then the listener is not called.
        return Handler(Looper.getMainLooper()).post(Runnable { deliverResponseEvent(listener, event) })
    }

    private fun postAddressFallbackEvent(listener: ProMonitoringAddressFallbackListener, event: AccountUserAddressGetEvent): Boolean {
        // Same main-thread hand-off as postResponseEvent, for the address-fallback listener.
        return Handler(Looper.getMainLooper()).post(Runnable { deliverAddressFallbackEvent(listener, event) })
    }

    @Subscribe
    fun onTierChangedPushEvent(event: TierChangedPushMessage) {
        fetchEmergencyContacts(null)
    }

}
