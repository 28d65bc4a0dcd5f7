/*
 * Runs the home-address flow for professional monitoring. A typed address is validated, then
 * offered back as suggestions, saved as a verified location or saved as entered; the stored
 * address can also be reloaded. Public methods keep the working location in a field and pass it to
 * the interactor with one shared listener. Interactor callbacks and bus messages carry tokens,
 * which handleValidationToken polls by rerunning the same validate or save step every 30 seconds
 * until the token is ready or three retries are used up. Results reach the UI through one LiveData
 * for the loaded address and three single-shot events.
 */
package com.dortevik.hm.ui.promonitoring

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.dortevik.hm.core.managers.AnalyticsManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.push.messages.ProMonitoringAddressSaveEnteredMessage
import com.dortevik.hm.core.managers.push.messages.ProMonitoringAddressSaveVerifiedMessage
import com.dortevik.hm.core.managers.push.messages.ProMonitoringAddressValidationMessage
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringHomeLocationInteractor
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringHomeLocationInteractorImpl
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringHomeLocationListener
import com.dortevik.hm.core.promonitoring.models.HomeLocationConfirmed
import com.dortevik.hm.core.promonitoring.models.HomeLocationEntered
import com.dortevik.hm.core.promonitoring.models.HomeLocationIn
import com.dortevik.hm.core.promonitoring.models.HomeLocationOut
import com.dortevik.hm.core.promonitoring.models.HomeLocationValidation
import com.dortevik.hm.core.promonitoring.models.Token
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringAddressVO
import com.dortevik.hm.ui.promonitoring.vo.fromConfirmed
import com.dortevik.hm.ui.promonitoring.vo.fromEntered
import com.dortevik.hm.ui.promonitoring.vo.fromOut
import com.dortevik.hm.ui.promonitoring.vo.fromSuggestions
import com.dortevik.hm.utils.Resource
import com.dortevik.hm.utils.SingleLiveEvent
import com.dortevik.hm2.ui.common.AnalyticsViewModel
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Must be constructed on a thread that has a Looper, because the Handler field binds to it. The
 * registration made in init is undone in onCleared.
 */
class ProMonitoringHomeLocationViewModel(analyticsManager: AnalyticsManager) :
    AnalyticsViewModel(analyticsManager) {

    companion object {
        /**
         * 30 000 ms between reruns of a pending step, so three retries span about 90 seconds
         * before the caller is told of failure.
         */
        private val retryDelayMillis = TimeUnit.SECONDS.toMillis(30)
    }

    /**
     * Built on first use, so constructing the view model does no interactor work; createInteractor
     * is the one place the implementation is chosen.
     */
    private val interactor: ProMonitoringHomeLocationInteractor by lazy { createInteractor() }

    /**
     * Holds the stored address or its load error. It is written with postValue, so load callbacks
     * may arrive on any thread, and a new observer still sees the last value.
     */
    val addressLive: MutableLiveData<Resource<ProMonitoringAddressVO>> by lazy { MutableLiveData<Resource<ProMonitoringAddressVO>>() }
    /**
     * Single-shot result of saving a confirmed or entered location, including loading and error
     * states. It is set through value, so writers must be on the main thread.
     */
    val addressEvent: SingleLiveEvent<Resource<ProMonitoringAddressVO>> by lazy { SingleLiveEvent<Resource<ProMonitoringAddressVO>>() }
    /**
     * Single-shot result of validating the typed address. An error with an empty message means
     * there was no input or the token failed or timed out.
     */
    val validationEvent: SingleLiveEvent<Resource<HomeLocationValidation>> by lazy { SingleLiveEvent<Resource<HomeLocationValidation>>() }
    val suggestionsEvent: SingleLiveEvent<SuggestionsList> by lazy { SingleLiveEvent<SuggestionsList>() }

    /**
     * Bound to the looper of the constructing thread; it holds the delayed reruns that
     * handleValidationToken posts.
     */
    private val handler = Handler()
    /**
     * Each step has one fixed Runnable instance, so removeCallbacks in cancelRetry can find and
     * drop that step's pending post.
     */
    private val validateRunnable = Runnable { validateInput() }
    private val enteredRunnable = Runnable { saveEntered() }
    private val confirmedRunnable = Runnable { saveConfirmed() }

    /**
     * One counter shared by all three retrying steps; cancelRetry resets it to 0 whichever step
     * finishes.
     */
    private var retryCount = 0

    /**
     * The last validation whose token came back ready with error code 0; confirmSuggestion reads
     * its suggestions by index.
     */
    private var lastValidation: HomeLocationValidation? = null
    /**
     * Working copies kept between calls, so the retry runnables can resend the same request
     * without arguments.
     */
    private var enteredLocation: HomeLocationEntered? = null
    private var confirmedLocation: HomeLocationConfirmed? = null
    private var inputLocation: HomeLocationIn? = null

    /**
     * Shared callback for every interactor call; each error callback becomes a Resource error on
     * the matching stream. The property is private, so its anonymous type stays visible, which
     * lets the bus handlers call the extra onValidationToken, onConfirmedToken and onEnteredToken
     * functions.
     */
    private val homeLocationListener = object : ProMonitoringHomeLocationListener {
        override fun onValidationError(message: String?) {
            addressEvent.value = Resource.error(message, null)
        }

        override fun onConfirmError(message: String?) {
            addressEvent.value = Resource.error(message, null)
        }

        override fun onSubmitError(message: String?) {
            validationEvent.value = Resource.error(message, null)
        }

        // Posted like the loaded result, so both reach addressLive from any thread.
        override fun onLoadError(message: String?) {
            addressLive.postValue(Resource.error(message, null))
        }

        // Nothing is emitted when the result or its token is null. The result is kept as
        // lastValidation only once its token is ready without error; a token that is not ready
        // reruns validateInput.
        override fun onValidationResult(result: HomeLocationValidation?) {
            val token = result?.tokenDTO
            if (token != null) {
                handleValidationToken(token, validateRunnable,
                    onReady = {
                        lastValidation = result
                        validationEvent.value = Resource.success(result)
                    },
                    onFailure = {
                        validationEvent.value = Resource.error("", null)
                    })
            }
        }

        override fun onHomeLocationLoaded(homeLocationOut: HomeLocationOut) {
            addressLive.postValue(Resource.success(homeLocationOut.fromOut()))
        }

        // Token for a confirmed-location save. While it is not ready, saveConfirmed is rerun with
        // the stored confirmedLocation; when done, that location is reported.
        override fun onTokenReceived(token: Token?) {
            if (token != null) {
                handleValidationToken(token, confirmedRunnable,
                    onReady = {
                        addressEvent.value = Resource.success(confirmedLocation.fromConfirmed())
                    },
                    onFailure = {
                        addressEvent.value = Resource.error("", null)
                    })
            }
        }

        // Token for an entered-location save. It reruns saveEntered while not ready and reports
        // enteredLocation when done.
        override fun onTokenRefreshed(token: Token?) {
            if (token != null) {
                handleValidationToken(token, enteredRunnable,
                    onReady = {
                        addressEvent.value = Resource.success(enteredLocation.fromEntered())
                    },
                    onFailure = {
                        addressEvent.value = Resource.error("", null)
                    })
            }
        }

        // Reached only from the bus handler. When the token is ready with error code 0, it sends
        // validateInput again rather than emitting a result.
        fun onValidationToken(token: Token?) {
            if (token != null) {
                handleValidationToken(token, validateRunnable,
                    onReady = {
                        validateInput()
                    },
                    onFailure = {
                        validationEvent.value = Resource.error("", null)
                    })
            }
        }

        // Same pattern for confirmed saves: a ready, error-free token reruns saveConfirmed.
        fun onConfirmedToken(token: Token?) {
            if (token != null) {
                handleValidationToken(token, confirmedRunnable,
                    onReady = {
                        saveConfirmed()
                    },
                    onFailure = {
                        addressEvent.value = Resource.error("", null)
                    })
            }
        }

        // Same pattern for entered saves, rerunning saveEntered once the token is ready.
        fun onEnteredToken(token: Token?) {
            if (token != null) {
                handleValidationToken(token, enteredRunnable,
                    onReady = {
                        saveEntered()
                    },
                    onFailure = {
                        addressEvent.value = Resource.error("", null)
                    })
            }
        }
    }

    init {
        // Registers this instance with ServiceManager; this is paired with the unregister call in
        // onCleared.
        ServiceManager.register(this)
    }

    private fun createInteractor(): ProMonitoringHomeLocationInteractor =
        ProMonitoringHomeLocationInteractorImpl()

    /**
     * Routes a validation result. Any suggestions take priority and go to suggestionsEvent;
     * otherwise a verified address is confirmed as returned, and an unverified one is submitted as
     * the user typed it. A null result does nothing, and so does the entered branch when there is
     * no stored input.
     */
    fun onValidationResult(result: HomeLocationValidation?) {
        result?.apply {
            when {
                suggestions.isNotEmpty() -> {
                    val suggestions = suggestions.fromSuggestions()
                    suggestionsEvent.value = SuggestionsList(suggestions)
                }
                verified -> {
                    val confirmed = this.toConfirmedLocation()
                    confirmedLocation = confirmed
                    interactor.confirmHomeLocation(confirmed, homeLocationListener)
                }
                else -> {
                    val entered = buildEnteredLocation()
                    if (entered != null) {
                        enteredLocation = entered
                        interactor.submitHomeLocation(entered, homeLocationListener)
                    }
                }
            }
        }
    }

    fun cancelValidation() {
        // Shows loading on addressLive and reloads the stored address; the result or load error
        // arrives on addressLive through the listener.
        addressLive.postValue(Resource.loading(null))
        interactor.loadHomeLocation(homeLocationListener)
    }

    /**
     * position must index into lastValidation's suggestions. If no validation has succeeded yet,
     * confirmedLocation becomes null and saveConfirmed reports an error.
     */
    fun confirmSuggestion(position: Int) {
        addressEvent.value = Resource.loading(null)
        confirmedLocation = suggestionToConfirmed(position)
        saveConfirmed()
    }

    /**
     * Also the body of confirmedRunnable, so a retry resends whatever confirmedLocation holds at
     * that moment.
     */
    private fun saveConfirmed() {
        val confirmed = confirmedLocation
        if (confirmed != null) {
            interactor.confirmHomeLocation(confirmed, homeLocationListener)
        } else {
            addressEvent.value = Resource.error("", null)
        }
    }

    /**
     * Rebuilds the entered location from inputLocation on each call, so it reflects the last
     * address passed to submitAddress.
     */
    fun submitEnteredLocation() {
        addressEvent.value = Resource.loading(null)
        enteredLocation = buildEnteredLocation()
        saveEntered()
    }

    /**
     * Also run by enteredRunnable. A null enteredLocation, as after submitEnteredLocation with no
     * earlier submitAddress, gives an error with an empty message.
     */
    private fun saveEntered() {
        val entered = enteredLocation
        if (entered != null) {
            interactor.submitHomeLocation(entered, homeLocationListener)
        } else {
            addressEvent.value = Resource.error("", null)
        }
    }

    /**
     * Entry point for a typed address; it stores the converted input so validateRunnable can
     * resend it on retry.
     */
    fun submitAddress(address: ProMonitoringAddressVO) {
        validationEvent.value = Resource.loading(null)
        inputLocation = address.toInputLocation()
        validateInput()
    }

    /**
     * Shared by submitAddress, the validation retry runnable and a ready validation token.
     */
    private fun validateInput() {
        val input = inputLocation
        if (input != null) {
            interactor.validateHomeLocation(input, homeLocationListener)
        } else {
            validationEvent.value = Resource.error("", null)
        }
    }

    // The ZIP+4 part is appended to the zipcode as "-xxxx" when present.
    private fun ProMonitoringAddressVO.toInputLocation() =
        HomeLocationIn(
            state,
            city,
            address1,
            address2,
            zip + if (zip4.isNotEmpty()) "-$zip4" else ""
        )

    /**
     * Copies every field of the chosen suggestion; returns null when there is no lastValidation.
     */
    private fun suggestionToConfirmed(position: Int): HomeLocationConfirmed? {
        return lastValidation?.suggestions?.get(position)?.let { suggestion ->
            HomeLocationConfirmed(
                state = suggestion.state,
                city = suggestion.city,
                address = suggestion.address,
                address2 = suggestion.address2,
                streetName = suggestion.streetName,
                streetNumber = suggestion.streetNumber,
                zipcode = suggestion.zipcode,
                zipplus4 = suggestion.zipplus4,
                streetPreDirection = suggestion.streetPreDirection,
                streetPostDirection = suggestion.streetPostDirection,
                streetSuffix = suggestion.streetSuffix,
                latitude = suggestion.latitude,
                longitude = suggestion.longitude,
                township = suggestion.township,
                county = suggestion.county,
                suite = suggestion.suite,
                suiteName = suggestion.suiteName,
                suiteNumber = suggestion.suiteNumber
            )
        }
    }

    // Splits a "zipcode-zipplus4" value back into its two parts.
    private fun buildEnteredLocation(): HomeLocationEntered? {
        // Example: "12345-6789" splits into zipcode 12345 and zipplus4 6789. "12345" gives one
        // part, so the whole string is the zipcode and zipplus4 is empty.
        var list = inputLocation?.zipcode?.split("-").orEmpty()
        // Any other part count, such as a value with two hyphens, also keeps the full string as
        // the zipcode.
        val zipcode = if (list.size == 2) list[0] else inputLocation?.zipcode.orEmpty()
        val zipplus4 = if (list.size == 2) list[1] else ""
        // Null when no address has been submitted yet.
        return inputLocation?.toEnteredLocation(zipcode, zipplus4)
    }

    /**
     * A missing street name or number becomes an empty string, and the last two fields are always
     * passed as null here.
     */
    private fun HomeLocationIn.toEnteredLocation(zipcodeOut: String, zipplus4Out: String) =
        HomeLocationEntered(
            state,
            city,
            address,
            address2,
            streetName.orEmpty(),
            streetNumber.orEmpty(),
            zipcodeOut,
            zipplus4Out,
            streetPreDirection,
            streetPostDirection,
            streetSuffix,
            latitude,
            longitude,
            township,
            county,
            suite,
            null,
            null
        )

    /**
     * Copies the validated address field for field; onValidationResult uses it when the result is
     * marked verified.
     */
    private fun HomeLocationValidation.toConfirmedLocation() =
        HomeLocationConfirmed(
            state = state,
            city = city,
            address = address,
            address2 = address2,
            streetName = streetName,
            streetNumber = streetNumber,
            zipcode = zipcode,
            zipplus4 = zipplus4,
            streetPreDirection = streetPreDirection,
            streetPostDirection = streetPostDirection,
            streetSuffix = streetSuffix,
            latitude = latitude,
            longitude = longitude,
            township = township,
            county = county,
            suite = suite,
            suiteName = suiteName,
            suiteNumber = suiteNumber
        )

    // Reruns the task up to three times while the token is not ready yet.
    private fun handleValidationToken(
        token: Token,
        task: Runnable,
        onReady: () -> Unit,
        onFailure: () -> Unit
    ) {
        // A ready flag of null counts as not ready. Once the token is ready, any pending rerun is
        // dropped and the counter reset; only error code 0 counts as success.
        if (token.ready == true) {
            cancelRetry(task)
            if (token.errorCode == 0) {
                onReady()
            } else {
                onFailure()
            }
        } else if (retryCount < 3) {
            // Trace: counts 0, 1 and 2 each schedule a rerun 30 s later; the next not-ready token
            // finds 3 and fails.
            retryCount += 1
            handler.postDelayed(task, retryDelayMillis)
        } else {
            // Giving up also clears the counter, so the next flow starts with three fresh retries.
            cancelRetry(task)
            onFailure()
        }
    }

    private fun cancelRetry(task: Runnable) {
        // Removes only the pending posts of this runnable, but resets the counter shared by all
        // three steps.
        handler.removeCallbacks(task)
        retryCount = 0
    }

    override fun onCleared() {
        // Undoes the registration made in init before the parent's own cleanup runs.
        ServiceManager.unregister(this)
        super.onCleared()
    }

    /**
     * Delivered on the main thread, which the value writes to the single-shot events downstream
     * require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProMonitoringAddressSaveEnteredEvent(event: ProMonitoringAddressSaveEnteredMessage) {
        homeLocationListener.onEnteredToken(event.token)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProMonitoringAddressSaveVerifiedEvent(event: ProMonitoringAddressSaveVerifiedMessage) {
        homeLocationListener.onConfirmedToken(event.token)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProMonitoringAddressValidationEvent(event: ProMonitoringAddressValidationMessage) {
        homeLocationListener.onValidationToken(event.token)
    }

    /**
     * Wraps the suggestion list so it can be sent as one event value.
     */
    data class SuggestionsList(val suggestions: List<ProMonitoringAddressVO>)
}
