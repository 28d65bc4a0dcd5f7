/*
 * Supplies the crash reporting library with details for each report: device data enabled, a fixed
 * contact, a user id built from the stored account, and recent logs as the description. When new
 * crashes are found, it saves a CrashData record through the logger manager. Managers are looked
 * up by name from ServiceManager on each call, so they must be registered before a crash is
 * reported.
 */
package com.dortevik.hm.core.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Account;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Crash listener that attaches recent logs and account info to crash reports
 */
public class CrashListener extends CrashManagerListener {

    @Override
    public boolean includeDeviceData() {
        return true;
    }

    @Override
    public String getContact() {
        return "N/A";
    }

    @Override
    public String getUserID() {
        // Falls back to "N/A" when no account is stored; otherwise the account email is passed
        // through the phone number formatter.
        final IAccountManager accMgr = (IAccountManager) ServiceManager.getInstance().getManager("account");
        Account account = accMgr.getAccount();
        return (null == account) ? "N/A" : PhoneUtils.formatPhoneNumber(account.getEmail());
    }

    @Override
    public String getDescription() {
        final ILoggerManager loggerMgr = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        // Asks the logger for its logs with a limit argument of 100, and the returned text becomes
        // the report description.
        return loggerMgr.getLogs(100);
    }

    @Override
    public void onNewCrashesFound() {
        final ILoggerManager loggerMgr = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        CrashData d = createCrashData();
        loggerMgr.saveCrashData(d, true);
    }

    /**
     * Subclasses may override this to change the record saved by onNewCrashesFound; the timestamp
     * is wall-clock milliseconds held in a double.
     */
    protected CrashData createCrashData() {
        CrashData d = new CrashData();
        d.contact = "";
        d.message = "Crash occurred";
        d.extra = "";
        d.timestamp = System.currentTimeMillis();
        return d;
    }

    public static class CrashData implements Parcelable {
        public String contact = null;
        public double timestamp;
        public String extra = "";
        public String message = "";

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes contact, timestamp, extra and message in the order createFromParcel reads
            // them; changing one order without the other mixes up the fields.
            dest.writeString(contact);
            dest.writeDouble(timestamp);
            dest.writeString(extra);
            dest.writeString(message);
        }

        public static final Parcelable.Creator<CrashData> CREATOR = new Parcelable.Creator<CrashData>() {
            @Override
            public CrashData createFromParcel(Parcel source) {
                CrashData crash = new CrashData();
                crash.contact = source.readString();
                crash.timestamp = source.readDouble();
                crash.extra = source.readString();
                crash.message = source.readString();
                return crash;
            }

            @Override
            public CrashData[] newArray(int size) {
                return new CrashData[size];
            }
        };
    }
}
