/*
 * Drives a dialog that asks the user to upgrade. The host view calls onScreenShown and the click
 * handlers, which write a local log line and send an analytics event. It then observes LiveData
 * for closing, for the upgrade page address and for the result of checkUpgradeDeadline. The
 * address comes from a bundled JSON asset of user records matched on the current customer pk.
 * Values are posted with .value, so the public methods must run on the main thread.
 */
package com.dortevik.hm.ui.home

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dortevik.hm.core.analytics.firebase.FirebaseEvent
import com.dortevik.hm.core.interfaces.IAccountManager
import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.managers.AnalyticsManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.managers.net.WebApiHelper
import com.dortevik.hm.core.models.internal.DarwinUserInfo
import com.dortevik.hm.utils.SystemUtils
import com.dortevik.hm.utils.system.ResourceProvider
import com.dortevik.hm2.ui.common.AnalyticsViewModel
import com.dortevik.jcc.types.CLTypes
import java.io.BufferedReader
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DarwinUpgradeRequiredDialogViewModel(
    analyticsManager: AnalyticsManager,
    private val logger: ILoggerManager,
    private val resources: ResourceProvider
) : AnalyticsViewModel(analyticsManager) {

    /**
     * One-shot signal with no payload; setting Unit again on each close still dispatches to
     * observers.
     */
    private val closeEvent = MutableLiveData<Unit>()
    private val upgradeUrl = MutableLiveData<String>()
    private val deadlinePassed = MutableLiveData<Boolean>()

    fun onScreenShown() {
        logger.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "DarwinUpgradeRequiredDialog dialog darwin_upgrade_required shown")
        logEvent(FirebaseEvent("open_screen", Bundle().apply {
            putString("screen_label", "darwin_upgrade_required")
        }))
    }

    fun onCloseClicked() {
        logger.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_DEBUG, "DarwinUpgradeRequiredDialog dialog darwin_upgrade_required closed")
        logEvent(FirebaseEvent("button_click", Bundle().apply {
            putString("button_label", "darwin_upgrade_close")
        }))
        closeEvent.value = Unit
    }

    fun onUpgradeClicked() {
        // In debug builds the click does nothing: no log line, no analytics event and no URL is
        // posted.
        if (!SystemUtils.isDebugBuild()) {
            logger.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "DarwinUpgradeRequiredDialog button darwin_upgrade_now clicked")
            logEvent(FirebaseEvent("button_click", Bundle().apply {
                putString("button_label", "darwin_upgrade_now")
            }))
            // Requires a known customer pk; the !! throws NullPointerException if WebApiHelper
            // returns none.
            val customerPk = WebApiHelper.getCustomerPk()!!
            upgradeUrl.value = buildUrl(customerPk)
        }
    }

    fun checkUpgradeDeadline() {
        // Compares the device clock with DEADLINE at each call, so the posted value can change
        // between calls, while DEADLINE is fixed once at class load.
        deadlinePassed.value = Date().before(DEADLINE)
    }

    private fun buildUrl(customerPk: String): String {
        val usersInfo: String? = readUsersInfoJson()
        // The TypeToken keeps the generic List<DarwinUserInfo> element type that a plain class
        // literal would lose.
        val darwinUserInfoList = Gson().fromJson<List<DarwinUserInfo>>(usersInfo, object : TypeToken<List<DarwinUserInfo>>() {}.type)
        // The first record whose customerPk matches wins; later records with the same pk are
        // ignored.
        var user = darwinUserInfoList.firstOrNull { it.customerPk == customerPk }
        // Both branches URL-encode the email as UTF-8 before placing it in the query string.
        return if (user != null) {
            // Only a user type with exactly one underscore yields its second part: "X_A" gives
            // "A", while "X" or "X_A_B" give "B".
            val userTypeSplit: List<String> = user.userType.split("_")
            val userType = if (userTypeSplit.size == 2) {
                userTypeSplit[1]
            } else {
                "B"
            }
            "https://www.vendor.example/home-security/upgrade/?email=%s&customer_pk=%s&type=%s".format(URLEncoder.encode(user.email, "UTF-8"), customerPk, userType)
        } else {
            // Customers missing from the bundled list fall back to the account profile and type "B"
            val iAccountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
            "https://www.vendor.example/home-security/upgrade/?email=%s&customer_pk=%s&type=%s".format(URLEncoder.encode(iAccountManager.profile.email, "UTF-8"), customerPk, "B")
        }
    }

    /**
     * Returns the whole asset as one string, or null after printing the stack trace of an
     * IOException; use closes the reader, and with it the stream.
     */
    private fun readUsersInfoJson(): String? {
        return try {
            val inputStream = resources.openAsset("darwin_users_info.json")
            val reader = inputStream.bufferedReader()
            reader.use(BufferedReader::readText)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Observers get read-only views; only this class posts values.
     */
    fun getCloseEvent(): LiveData<Unit> = closeEvent
    fun getUpgradeUrl(): LiveData<String> = upgradeUrl
    fun getDeadlinePassed(): LiveData<Boolean> = deadlinePassed

    companion object {
        /**
         * Locale.US keeps the numeric pattern independent of the device locale; the default time
         * zone applies, so DEADLINE is midnight in the device's zone.
         */
        private val DATE_FORMAT = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        private val DEADLINE: Date = DATE_FORMAT.parse("02/07/2021")
    }
}
