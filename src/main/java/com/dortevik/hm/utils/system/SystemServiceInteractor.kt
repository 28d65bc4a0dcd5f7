/*
 * Turns raw values from SystemServiceProvider into display strings: OS release, app version text,
 * device name, and whether the device has phone radio.
 */
package com.dortevik.hm.utils.system

import android.telephony.TelephonyManager
import androidx.core.content.pm.PackageInfoCompat
import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm2.interactor.common.SimpleInteractor

class SystemServiceInteractor(private val provider: SystemServiceProvider) : SimpleInteractor() {

    val osVersion: String
        get() = provider.osRelease

    /**
     * Example: versionName "2.3.1" with code 451 gives "2.3.1 (451)", and randomId adds ", SL "
     * plus the logger's logPath. A null versionName returns an empty string.
     */
    fun getAppVersionInfo(randomId: Boolean): String {
        val info = provider.packageInfo2
        val builder = StringBuilder()
        if (info.versionName != null) {
            // Truncates versionName to at most 25 characters.
            val len = Math.min(info.versionName!!.length, 25)
            builder.append(info.versionName!!.substring(0, len))
                .append(" (")
                .append(PackageInfoCompat.getLongVersionCode(info))
                .append(")")

            if (randomId) {
                val loggerManager = ServiceManager.getInstance().getManager("logger")
                builder.append(", SL ").append((loggerManager as ILoggerManager).logPath)
            }
        }
        return builder.toString()
    }

    val deviceName: String
        get() {
            val manufacturer = provider.manufacturer
            val model = provider.model
            // startsWith is case-sensitive. For example, manufacturer "abc" with model "abc x1"
            // gives "Abc x1", while model "X1" gives "Abc X1".
            return if (model.startsWith(manufacturer)) {
                model.capitalize()
            } else manufacturer.capitalize() + " " + model
        }

    /**
     * PHONE_TYPE_NONE means the device has no voice radio.
     */
    val isPhoneDevice: Boolean
        get() = provider.telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_NONE

    companion object

}
