/*
 * Reads device and app facts straight from Build and the Context on every access, with no caching.
 * SystemServiceInteractor formats these values.
 */
package com.dortevik.hm.utils.system

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager

class SystemServiceProvider(private val context: Context) {

    val osRelease: String
        get() = Build.VERSION.RELEASE

    val manufacturer: String
        get() = Build.MANUFACTURER

    val model: String
        get() = Build.MODEL

    /**
     * Looks up this app's own package with no flags; the getter is declared to throw
     * NameNotFoundException.
     */
    @get:Throws(PackageManager.NameNotFoundException::class)
    val packageInfo2: PackageInfo
        get() = context.packageManager.getPackageInfo(context.packageName, 0)

    val telephonyManager: TelephonyManager
        get() = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

}
