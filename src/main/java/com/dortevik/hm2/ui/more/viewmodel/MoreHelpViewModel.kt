/*
 * Backs a help screen with one-shot events that the view reads through the observe methods; each
 * action method sets a value on its event, and every event is created lazily on first use. Most
 * actions set their event straight away, but buildEmail launches a feature lookup on
 * Dispatchers.IO, turns the result into a diagnostic support email and delivers it with postValue.
 * Account and phone details come from the login and account managers, and only when the user is
 * authenticated.
 */
package com.dortevik.hm2.ui.more.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.hm.R
import com.dortevik.hm.core.enforcement.interactor.SubscriptionInteractor
import com.dortevik.hm.core.enforcement.interactor.SubscriptionInteractorImpl
import com.dortevik.hm.core.enforcement.interactor.SubscriptionListener
import com.dortevik.hm.core.enforcement.models.FeatureList
import com.dortevik.hm.core.enforcement.models.UpgradeOptions
import com.dortevik.hm.core.interfaces.IAccountManager
import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.interfaces.ILoginManager
import com.dortevik.hm.utils.SingleLiveEvent
import com.dortevik.hm.utils.system.ResourceProvider
import com.dortevik.hm.utils.system.SystemServiceInteractor
import com.dortevik.hm2.ui.common.SimpleViewModel
import com.dortevik.hm2.ui.more.viewstate.Email
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoreHelpViewModel(
    private val systemInteractor: SystemServiceInteractor,
    private val loginManager: ILoginManager,
    private val accountManager: IAccountManager,
    private val loggerManager: ILoggerManager,
    private val resourceProvider: ResourceProvider
) : SimpleViewModel() {

    /**
     * The single %s takes the account username in requestAccountDeletion, and the username is
     * placed inside the quoted JSON fragment unescaped; for username abc the fragment becomes
     * {"field_7":"abc"}.
     */
    private val cancelAccountUrlFormat = "https://forms.example/cancel-account-request#account-deletion-smart-security/?view_4_vars={\"field_7\":\"%s\"}"

    /**
     * These labels are public and are what buildEmail writes as the tier line; any tier code it
     * does not recognise maps to the Unknown label.
     */
    val unknownTier = "Unknown"
    val secureTier = "Secure"
    val monitorTier = "Monitor"
    val proSecureTier = "Pro Secure"

    /**
     * Built on the first buildEmail call and then reused for later calls, so each email request
     * goes through the same interactor instance.
     */
    private val subscriptionInteractor: SubscriptionInteractor by lazy { createSubscriptionInteractor() }
    private val mailtoEvent by lazy { createMailtoEvent() }
    private val emailEvent by lazy { createEmailEvent() }
    private val supportUrlEvent by lazy { createSupportUrlEvent() }
    private val logEvent by lazy { createLogEvent() }
    private val upgradeEvent by lazy { createUpgradeEvent() }
    private val subscribedEvent by lazy { createSubscribedEvent() }

    private fun createSubscriptionInteractor() = SubscriptionInteractorImpl()
    private fun createMailtoEvent() = SingleLiveEvent<String>()
    private fun createEmailEvent() = SingleLiveEvent<Email>()
    private fun createSubscribedEvent() = SingleLiveEvent<Boolean>()
    private fun createLogEvent() = SingleLiveEvent<String>()
    private fun createUpgradeEvent() = SingleLiveEvent<Boolean>()
    private fun createSupportUrlEvent() = SingleLiveEvent<String>()


    fun observeSupportUrl() = supportUrlEvent
    fun observeSendingLogs() = logEvent
    fun observeMailto() = mailtoEvent
    fun observeUpgrade() = upgradeEvent
    fun observeSubscribed() = subscribedEvent
    fun observeEmail() = emailEvent

    /**
     * The log is closed before the event fires, so the observer that sends the logs gets a
     * finished log rather than one still being written.
     */
    fun sendLogs() {
        loggerManager.closeLog()
        logEvent.value = resourceProvider.getString(R.string.more_help_sending_logs)
    }

    /**
     * The first state the help screen shows.
     */
    fun load() {
        checkSubscribed()
    }

    /**
     * Subscribed is true exactly when the device reports itself as a phone; any other device type
     * gets false.
     */
    fun checkSubscribed() {
        if (systemInteractor.isPhoneDevice) {
            subscribedEvent.value = true
        } else {
            subscribedEvent.value = false
        }
    }

    fun showUpgrade() {
        upgradeEvent.value = true
    }

    /**
     * The phone value is chosen once, before the coroutine starts, and both callbacks below
     * capture that same string.
     */
    fun buildEmail() {
        // Unauthenticated users get a bracketed prompt in place of a phone number; the &#12296;
        // and &#12297; entities render as angle brackets in the HTML body.
        val phone = if (loginManager.isAuthenticated()) {
            accountManager.getAccount().username
        } else {
            "&#12296;${resourceProvider.getString(R.string.more_help_enter_your_ooma_phone)}&#12297;"
        }
        // Dispatchers.IO keeps the feature load off the main thread, which is why the callbacks
        // deliver the email with postValue instead of the value setter.
        viewModelScope.launch(Dispatchers.IO) {
            subscriptionInteractor.loadFeatures(object : SubscriptionListener {
                override fun onFeaturesLoaded(featureList: FeatureList) {
                    // Maps the raw tier code to a label: for example PRO_SECURITY becomes Pro
                    // Secure, and any other code becomes Unknown.
                    val tier = when (featureList.tier) {
                        "DIY_SECURITY" -> secureTier
                        "PRO_SECURITY" -> proSecureTier
                        "DIY_MONITORING" -> monitorTier
                        else -> unknownTier
                    }
                    // Each label and value pair ends in a br tag, and the closing prompt is
                    // followed by two breaks so the user writes the problem description below the
                    // prompt.
                    val text =  "${resourceProvider.getString(R.string.more_help_app_version_number)}: ${systemInteractor.getAppVersionInfo(true)}<br/>" +
                                "${resourceProvider.getString(R.string.more_help_os_version)}: ${systemInteractor.osVersion}<br/>" +
                                "${resourceProvider.getString(R.string.more_help_user_phone)}: $phone<br/>" +
                                "${resourceProvider.getString(R.string.more_help_user_tier)}: $tier<br/>" +
                                "${resourceProvider.getString(R.string.more_help_device_model)}: ${systemInteractor.deviceName}<br/>" +
                                "${resourceProvider.getString(R.string.more_help_prompt_to_describe_the_problem)}: <br/><br/>"
                    val email = resourceProvider.getString(R.string.more_help_email_support)
                    val sbj = resourceProvider.getString(R.string.more_help_sbj_support)
                    // The recipient gets the mailto: scheme prefix, and the subject and HTML body
                    // are bundled with it for the view to open.
                    val data = Email("mailto:$email", sbj, text)
                    emailEvent.postValue(data)
                }

                override fun onError(error: String) {
                    // The feature list is unavailable on this path, so the body is the same as on
                    // success except that it leaves out the tier line.
                    val text =  "${resourceProvider.getString(R.string.more_help_app_version_number)}: ${systemInteractor.getAppVersionInfo(true)}<br/>" +
                                "${resourceProvider.getString(R.string.more_help_os_version)}: ${systemInteractor.osVersion}<br/>" +
                                "${resourceProvider.getString(R.string.more_help_user_phone)}: $phone<br/>" +
                                "${resourceProvider.getString(R.string.more_help_device_model)}: ${systemInteractor.deviceName}<br/>" +
                                "${resourceProvider.getString(R.string.more_help_prompt_to_describe_the_problem)}: <br/><br/>"
                    val email = resourceProvider.getString(R.string.more_help_email_support)
                    val sbj = resourceProvider.getString(R.string.more_help_sbj_support)
                    val data = Email(email, sbj, text)
                    emailEvent.postValue(data)
                }

                override fun onUpgradeRequired(upgradeOptions: UpgradeOptions) {
                    TODO("Not yet implemented")
                }

                override fun onSubscribed() {
                    TODO("Not yet implemented")
                }
            })
        }
    }

    fun requestSupportUrl() {
        supportUrlEvent.value = resourceProvider.getString(R.string.more_help_support_url)
    }

    /**
     * Unauthenticated users get no event at all, so the view sees nothing happen when it calls
     * this.
     */
    fun requestAccountDeletion() {
        if (loginManager.isAuthenticated()) {
            mailtoEvent.value = String.format(cancelAccountUrlFormat, accountManager.getAccount().username)
        }
    }
}
