/*
 * Stores and reads the account's time-zone data through the preference helper of the "storage"
 * manager, fetched afresh on every call. saveAccountInfo writes three keys: offset, designator and
 * zone name. The getters read them back with fallbacks of 0, "" and the device zone.
 */
package com.dortevik.hm.utils;

import android.text.TextUtils;

import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm2.core.model.AccountInfo;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeZoneUtils {

    /**
     * Captured once when the class loads, so later changes to the device zone are not reflected in
     * the fallback.
     */
    private static TimeZone defaultTimeZone = Calendar.getInstance().getTimeZone();

    private static IPreferenceHelper getPreferenceHelper() {
        return ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper();
    }

    public static TimeZone getAccountTimeZone() {
        String timezone = getPreferenceHelper().getString("account_timezone_name", "");

        if (!TextUtils.isEmpty(timezone)) {
            // Only the "account_timezone_name" key feeds this; TimeZone.getTimeZone maps an
            // unrecognised ID to GMT rather than failing.
            return TimeZone.getTimeZone(timezone);
        }

        return defaultTimeZone;
    }

    public static int getAccountOffset() {
        return getPreferenceHelper().getInt("account_offset", 0);
    }

    public static String getAccountTimeZoneId() {
        return getPreferenceHelper().getString("account_timezone", "");
    }

    public static void saveAccountInfo(AccountInfo accountInfo) {
        // The designator goes under "account_timezone" and the zone name under
        // "account_timezone_name", which is the key getAccountTimeZone resolves.
        getPreferenceHelper().putInt("account_offset", accountInfo.getOffsetFromUtc());
        getPreferenceHelper().putString("account_timezone", accountInfo.getDesignator());
        getPreferenceHelper().putString("account_timezone_name", accountInfo.getTimezone());
    }
}
