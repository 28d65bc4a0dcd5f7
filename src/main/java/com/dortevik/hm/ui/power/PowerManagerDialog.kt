/*
 * Decides when to ask the user to exempt the app from battery optimization while geofencing is on,
 * and shows that request as a dialog. Three preference values carry state across runs: a show
 * count, an enable flag and the time of the last showing. Callers are expected to call shouldShow
 * first and then show. Each show call saves the time and raises the count, and on the fourth
 * showing it turns the prompt off. The positive button opens the system screen for this package.
 */
package com.dortevik.hm.ui.power

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dortevik.hm.R
import com.dortevik.hm.core.interfaces.IGeofencingManager
import com.dortevik.hm.core.interfaces.IPreferenceHelper
import com.dortevik.hm.core.interfaces.IStorageManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.GeofencingInfo
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.utils.SystemUtils
import java.util.Calendar
import java.util.concurrent.TimeUnit

class PowerManagerDialog(private val context: Context) {

    private val intervalMillis: Long
    private val prefs: IPreferenceHelper
    private lateinit var alertDialog: MaterialDialogFragment

    init {
        // Minimum gap between two showings of the dialog.
        intervalMillis = TimeUnit.DAYS.toMillis(2)
        // The cast assumes the manager registered as "storage" implements IStorageManager; any
        // other type throws here.
        prefs = (ServiceManager.getInstance().getManager("storage")
                as IStorageManager).preferenceHelper
    }

    fun shouldShow(): Boolean {
        // The count is checked with >, not >=, against MAX_COUNT_SHOW.
        if (prefs.getInt(
                POWER_MANAGER_COUNT_SHOW,
                0
            ) > Companion.MAX_COUNT_SHOW
        ) {
            return false
        }
        val enablePowerManager = prefs.getBoolean(
            POWER_MANAGER_ENABLE, true
        )
        val time = currentTimeMillis
        // When no date is stored, this defaults to now, so lifeTime is 0 and the interval check
        // below lets the first showing through. For example, a showing one day ago gives lifeTime
        // of one day, which is under two days, so the method returns false; a showing three days
        // ago passes.
        val oldTime = prefs.getLong(POWER_MANAGER_DATE, time)
        val lifeTime = time - oldTime
        if (!hasGeofencing() || !enablePowerManager
            || lifeTime < intervalMillis && lifeTime != 0L
        ) {
            return false
        }
        val packageName = context.packageName
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Returns true only when the app is not already exempt from battery optimizations.
        return !pm.isIgnoringBatteryOptimizations(packageName)
    }

    private val currentTimeMillis: Long
        get() = Calendar.getInstance().timeInMillis

    private fun hasGeofencing(): Boolean {
        // A null info falls back to a default GeofencingInfo, and its isEnabled value decides.
        return ((ServiceManager.getInstance().getManager("geofencing")
                as IGeofencingManager).getGeofencingInfo() ?: GeofencingInfo()).isEnabled
    }

    fun show(fragmentManager: FragmentManager) {
        val countShow = prefs.getInt(
            POWER_MANAGER_COUNT_SHOW,
            0
        )
        val btnId: Int
        // At a count of 3 (the fourth showing), the negative button reads "don't show again" and
        // the enable flag is cleared, so shouldShow returns false afterwards whichever button is
        // pressed.
        if (countShow >= MAX_COUNT_SHOW) {
            btnId = R.string.dont_show_again
            disablePowerManager()
        } else {
            btnId = R.string.not_now
        }
        // The date and count are saved before the dialog is built, so a showing counts even if the
        // user just dismisses it.
        saveLastShownDate()
        prefs.putInt(POWER_MANAGER_COUNT_SHOW, countShow + 1)
        val title =
            context.getString(R.string.geofencing_disabling_power_monitoring_title)
        val message = context.getString(R.string.geofencing_disabling_power_monitoring)
        val yesPlease = context.getString(R.string.yes_please)
        val notNow = context.getString(btnId)
        // The lateinit field is set here, before either click callback can run and read it.
        alertDialog = MaterialDialogFragment.createDialogWithListener(
            title,
            message,
            yesPlease,
            notNow,
            object : MaterialDialogFragment.OnClickDialogListener {
                override fun onPositiveClick(dialog: DialogFragment) {
                    openBatterySettings()
                    alertDialog.dismiss()
                }

                override fun onNegativeClick(dialog: DialogFragment) {
                    alertDialog.dismiss()
                }
            })
        alertDialog.showDialog(fragmentManager)
    }

    private fun saveLastShownDate() {
        val time = currentTimeMillis
        prefs.putLong(POWER_MANAGER_DATE, time)
    }

    private fun disablePowerManager() {
        prefs.putBoolean(POWER_MANAGER_ENABLE, false)
    }

    private fun openBatterySettings() {
        val intent = Intent()
        val packageName = context.packageName
        // This system action asks the user to exempt the package in the data URI from battery
        // optimizations.
        intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
        intent.data = Uri.parse("package:$packageName")
        SystemUtils.startActivitySafely(context, intent)
    }

    companion object {
        private const val POWER_MANAGER_COUNT_SHOW = "power_manager_count_show"
        private const val POWER_MANAGER_ENABLE = "power_manager_enable"
        private const val POWER_MANAGER_DATE = "power_manager_date"
        private const val MAX_COUNT_SHOW = 3
    }
}
