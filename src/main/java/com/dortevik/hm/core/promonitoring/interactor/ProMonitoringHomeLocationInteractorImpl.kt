/*
 * Connects home-location callers to ProMonitoringManager. Each public method sends one request
 * with a one-off listener that reacts only to its expected event type, and a null or blank message
 * means success. Loading has a second stage: if the returned location lacks a street address,
 * city, state or zip code, getHomeLocationFallback requests the account user address and maps it
 * into an unverified HomeLocationOut. Either way the result reaches the same onHomeLocationLoaded
 * or onLoadError callbacks. No state is kept between calls.
 */
package com.dortevik.hm.core.promonitoring.interactor

import com.dortevik.hm.core.events.AccountUserAddressGetEvent
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.promonitoring.ProMonitoringAddressFallbackListener
import com.dortevik.hm.core.promonitoring.ProMonitoringEventListener
import com.dortevik.hm.core.promonitoring.ProMonitoringManager
import com.dortevik.hm.core.promonitoring.models.HomeLocationConfirmed
import com.dortevik.hm.core.promonitoring.models.HomeLocationEntered
import com.dortevik.hm.core.promonitoring.models.HomeLocationIn
import com.dortevik.hm.core.promonitoring.models.HomeLocationOut
import com.dortevik.hm.core.promonitoring.net.events.GetHomeLocationEvent
import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent
import com.dortevik.hm.core.promonitoring.net.events.SaveConfirmedHomeLocationEvent
import com.dortevik.hm.core.promonitoring.net.events.SaveEnteredHomeLocationEvent
import com.dortevik.hm.core.promonitoring.net.events.ValidateHomeLocationEvent

class ProMonitoringHomeLocationInteractorImpl : ProMonitoringHomeLocationInteractor {
    /**
     * Success needs both a blank message and a non-null validation payload. A success event
     * without a payload goes to onSubmitError with an empty string, and a non-blank message goes
     * to onSubmitError as it is.
     */
    override fun validateHomeLocation(address: HomeLocationIn, listener: ProMonitoringHomeLocationListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager).saveHomeLocation(address,
            object : ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    if (event is ValidateHomeLocationEvent) {
                        if (event.message.isNullOrBlank()) {
                            val validationResult = event.validation
                            if (validationResult != null) {
                                listener.onValidationResult(validationResult)
                            } else {
                                listener.onSubmitError("")
                            }
                        } else {
                            listener.onSubmitError(event.message)
                        }
                    }
                }
            })
    }

    override fun loadHomeLocation(listener: ProMonitoringHomeLocationListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager).cancelAgreement(
            object : ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    if (event is GetHomeLocationEvent) {
                        if (event.message.isNullOrBlank()) {
                            val homeLocation = event.homeLocation
                            if (homeLocation != null) {
                                // An incomplete stored location is replaced by the account address
                                if (isAddressIncomplete(homeLocation)) {
                                    // The caller's listener is passed on, so the fallback result
                                    // comes back through the same callbacks. The second request is
                                    // started from inside the first one's callback.
                                    getHomeLocationFallback(listener)
                                } else {
                                    listener.onHomeLocationLoaded(homeLocation)
                                }
                            } else {
                                // A success event with no location is reported as a load error
                                // with an empty message and does not trigger the fallback.
                                listener.onLoadError("")
                            }
                        } else {
                            listener.onLoadError(event.message)
                        }
                    }
                }
            })
    }

    override fun confirmHomeLocation(address: HomeLocationConfirmed, listener: ProMonitoringHomeLocationListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager).confirmHomeLocation(address,
            object : ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    if (event is SaveConfirmedHomeLocationEvent) {
                        if (event.message.isNullOrBlank()) {
                            // event.token is forwarded unchanged; no null check is made here.
                            listener.onTokenReceived(event.token)
                        } else {
                            listener.onConfirmError(event.message)
                        }
                    }
                }
            })
    }

    override fun submitHomeLocation(address: HomeLocationEntered, listener: ProMonitoringHomeLocationListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager).submitHomeLocation(address,
            object : ProMonitoringEventListener {
                override fun onEvent(event: ProMonitoringResponseEvent) {
                    if (event is SaveEnteredHomeLocationEvent) {
                        if (event.message.isNullOrBlank()) {
                            // Success on submit is reported through onTokenRefreshed, while
                            // confirmation success uses onTokenReceived.
                            listener.onTokenRefreshed(event.token)
                        } else {
                            listener.onValidationError(event.message)
                        }
                    }
                }
            })
    }

    /**
     * Success needs a blank message and a non-null userAddress. Fields are mapped by position:
     * streetAddress to address, zip to zipcode and zip4 to zipplus4. verified is always false,
     * whatever the account data holds. A null address gives onLoadError with an empty string.
     */
    fun getHomeLocationFallback(listener: ProMonitoringHomeLocationListener) {
        (ServiceManager.getInstance().getManager("pro_monitoring") as ProMonitoringManager).fetchAddressFallback(
            object : ProMonitoringAddressFallbackListener {
                override fun onEvent(event: AccountUserAddressGetEvent) {
                    if (event.message.isNullOrBlank()) {
                        val fallback = event.userAddress
                        if (fallback != null) {
                            listener.onHomeLocationLoaded(
                                HomeLocationOut(
                                    state = fallback.state,
                                    city = fallback.city,
                                    address = fallback.streetAddress,
                                    zipcode = fallback.zip,
                                    zipplus4 = fallback.zip4,
                                    verified = false
                                )
                            )
                        } else {
                            listener.onLoadError("")
                        }
                    } else {
                        listener.onLoadError(event.message)
                    }
                }
            })
    }

    /**
     * Returns true if any of the four required fields is null or empty, and zipplus4 is not
     * checked. For example, city "" gives true, so the fallback runs. isNullOrEmpty treats a
     * whitespace-only value such as " " as present, unlike the isNullOrBlank test used on
     * messages.
     */
    fun isAddressIncomplete(homeLocation: HomeLocationOut) =
        homeLocation.address.isNullOrEmpty()
                || homeLocation.city.isNullOrEmpty()
                || homeLocation.state.isNullOrEmpty()
                || homeLocation.zipcode.isNullOrEmpty()
}
