/*
 * Turns a device's status into display labels and simple predicates. Each get...StatusText method
 * picks a localized string for one status aspect. It appends a last-known suffix when
 * TeloUtils.isTeloOnline() is false or the device itself is OFFLINE. It then colors the whole text
 * red or green with a single foreground span. The boolean helpers read the same DeviceStatus
 * fields, so they need a non-null status and, where equals is called, a non-null field value.
 * Every method is static and reads the device anew on each call.
 */
package com.dortevik.hm.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.core.models.DeviceStatus;
import com.dortevik.hm.core.nest.models.NestDevice;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.core.utils.TeloUtils;

import java.util.List;

public class DeviceUtils {

    /**
     * Six sensor-like types whose notifications obey per-device settings; NEST_SMOKE and KEYPAD
     * are not among them.
     */
    private static boolean isSensorType(Device.Type type) {
        return type == Device.Type.DOOR_SENSOR ||
                type == Device.Type.WINDOW_SENSOR ||
                type == Device.Type.WATER_LEAKAGE ||
                type == Device.Type.GARAGE_DOOR ||
                type == Device.Type.MOTION_DETECTOR ||
                type == Device.Type.MOTION_DETECTOR_SERCOMM;
    }

    public static void localizeDeviceLogs(Context context, List<DeviceLog> deviceLogs) {
        // A null list is a no-op; each log is updated in place, its mode replaced by the one
        // ModeUtils resolves from the stored mode name.
        if (deviceLogs != null) {
            for (DeviceLog eventLog : deviceLogs) {
                eventLog.setMode(ModeUtils.getModeType(context, eventLog.getModeName()));
            }
        }
    }

    public static Spannable getBatteryStatusText(Context context, Device device) {
        DeviceStatus status = device.getStatus();
        DeviceStatus.BatteryStatus batteryStatus = status.getBatteryStatus();
        // Only GOOD, LOW and UNDEFINED get a label here.
        String statusString = "";
        if (batteryStatus == DeviceStatus.BatteryStatus.GOOD) {
            statusString = context.getString(R.string.device_details_good);
        } else if (batteryStatus == DeviceStatus.BatteryStatus.LOW) {
            statusString = context.getString(R.string.device_details_bad);
        } else if (batteryStatus == DeviceStatus.BatteryStatus.UNDEFINED) {
            statusString = context.getString(R.string.device_details_unknown);
        }
        boolean isDeviceOffline = status.getConnectionStatus() == DeviceStatus.ConnectionStatus.OFFLINE;
        // UNDEFINED is never suffixed. Example: GOOD with the device OFFLINE yields the good label
        // followed by the last-known suffix, colored red below.
        if (batteryStatus != DeviceStatus.BatteryStatus.UNDEFINED && (!TeloUtils.isTeloOnline() || isDeviceOffline)) {
            statusString = statusString + context.getString(R.string.device_details_last_known);
        }
        SpannableString spannable = new SpannableString(statusString);
        int color;
        if (!statusString.isEmpty()) {
            // Red for LOW or an OFFLINE device, otherwise green; a false TeloUtils.isTeloOnline()
            // alone never turns battery text red.
            color = batteryStatus == DeviceStatus.BatteryStatus.LOW || isDeviceOffline ? R.color.colorRed : R.color.colorTextGreen;
            // The span covers the whole string, and the exclusive flags keep text later inserted
            // at either edge uncolored.
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), 0, statusString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static Spannable getConnectionStatusText(Context context, Device device) {
        DeviceStatus status = device.getStatus();
        DeviceStatus.ConnectionStatus connectionStatus = status.getConnectionStatus();
        String statusString;
        int color;

        // Green comes only from this branch, GOOD with TeloUtils.isTeloOnline() true; KEYPAD
        // devices read as online instead of good.
        if (connectionStatus == DeviceStatus.ConnectionStatus.GOOD && TeloUtils.isTeloOnline()) {
            statusString = device.getType() == Device.Type.KEYPAD ? context.getString(R.string.online) : context.getString(R.string.device_details_good);
        } else if (connectionStatus == DeviceStatus.ConnectionStatus.OFFLINE || !TeloUtils.isTeloOnline()) {
            statusString = context.getString(R.string.device_details_disconnected);
        } else if (connectionStatus == DeviceStatus.ConnectionStatus.UNDEFINED) {
            statusString = context.getString(R.string.device_details_unknown);
        } else {
            statusString = "";
        }

        SpannableString spannable = new SpannableString(statusString);
        if (!statusString.isEmpty()) {
            // Mirrors the first branch: anything but GOOD-and-online is red, including the unknown
            // label.
            color = connectionStatus != DeviceStatus.ConnectionStatus.GOOD || !TeloUtils.isTeloOnline() ? R.color.colorRed : R.color.colorTextGreen;
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), 0, statusString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static Spannable getSensorStatusText(Context context, Device device) {
        Device.Type deviceType = device.getType();
        DeviceStatus status = device.getStatus();
        DeviceStatus.SensorStatus sensorStatus = status.getSensorStatus();
        // NEST_SMOKE devices take their label from NestDevice rather than from the sensor status.
        boolean nestDevice = deviceType == Device.Type.NEST_SMOKE;
        boolean deviceOffline = status.getConnectionStatus() == DeviceStatus.ConnectionStatus.OFFLINE;
        String statusString;
        // Default color; the Nest emergency branches switch it to red before the offline and alarm
        // checks below.
        int color = R.color.colorTextGreen;
        if (nestDevice) {
            NestDevice nest = new NestDevice(device);
            NestDevice.Status s = nest.getStatus();
            if (s == NestDevice.Status.BOTH_NORMAL) {
                statusString = context.getString(R.string.nest_state_normal);
            } else if (s == NestDevice.Status.CO_EMERGENCY) {
                statusString = context.getString(R.string.nest_state_co_emergency);
                color = R.color.colorRed;
            } else if (s == NestDevice.Status.SMOKE_EMERGENCY) {
                statusString = context.getString(R.string.nest_state_smoke_emergency);
                color = R.color.colorRed;
            } else if (s == NestDevice.Status.BOTH_EMERGENCY) {
                statusString = context.getString(R.string.nest_state_both_emergency);
                color = R.color.colorRed;
            } else {
                statusString = "";
            }
        } else if (sensorStatus == DeviceStatus.SensorStatus.UNDEFINED) {
            statusString = context.getString(R.string.device_details_unknown);
        } else {
            boolean isInAlarm = sensorStatus == DeviceStatus.SensorStatus.ALARM;
            // The device type supplies the label resource, choosing its alarm variant when the
            // status is ALARM; e.g. an ALARM door sensor gets its type's alarm text, shown red
            // below.
            int resId = deviceType.getDetailsTextId(isInAlarm);
            statusString = context.getString(resId);
        }

        // Nest labels are suffixed even when the sensor status is UNDEFINED, unlike other devices.
        if ((sensorStatus != DeviceStatus.SensorStatus.UNDEFINED || nestDevice) && (!TeloUtils.isTeloOnline() || deviceOffline)) {
            statusString = statusString + context.getString(R.string.device_details_last_known);
        }

        SpannableString spannable = new SpannableString(statusString);
        if (!statusString.isEmpty()) {
            // ALARM or an OFFLINE device forces red, overriding a green Nest normal label.
            if (sensorStatus == DeviceStatus.SensorStatus.ALARM || deviceOffline) {
                color = R.color.colorRed;
            }
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), 0, statusString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static Spannable getTamperStatusText(Context context, Device device) {
        DeviceStatus status = device.getStatus();
        DeviceStatus.TamperStatus tamperStatus = status.getTamperStatus();
        String statusString = "";
        if (tamperStatus == DeviceStatus.TamperStatus.TAMPERED) {
            statusString = context.getString(R.string.device_details_tamper_yes);
        } else if (tamperStatus == DeviceStatus.TamperStatus.NORMAL) {
            statusString = context.getString(R.string.device_details_tamper_no);
        } else if (tamperStatus == DeviceStatus.TamperStatus.UNDEFINED) {
            statusString = context.getString(R.string.device_details_unknown);
        }
        boolean deviceOffline = device.getStatus().getConnectionStatus() == DeviceStatus.ConnectionStatus.OFFLINE;
        if (tamperStatus != DeviceStatus.TamperStatus.UNDEFINED && (!TeloUtils.isTeloOnline() || deviceOffline)) {
            statusString = statusString + context.getString(R.string.device_details_last_known);
        }
        SpannableString spannable = new SpannableString(statusString);
        int color;
        if (!statusString.isEmpty()) {
            color = tamperStatus == DeviceStatus.TamperStatus.TAMPERED || deviceOffline ? R.color.colorRed : R.color.colorTextGreen;
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), 0, statusString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static boolean isInAlarm(Device device) {
        // && binds tighter than ||: a NEST_SMOKE device in any Nest status other than BOTH_NORMAL
        // counts, and so does any device whose sensor status is ALARM; equals needs a non-null
        // sensor status.
        return device.getType() == Device.Type.NEST_SMOKE && new NestDevice(device).getStatus() != NestDevice.Status.BOTH_NORMAL
                || device.getStatus().getSensorStatus().equals(DeviceStatus.SensorStatus.ALARM);
    }

    public static boolean shouldNotifyDevice(Device device) {
        //Notification settings are relevant only to sensor types
        if (isSensorType(device.getType())) {
            // Sensors notify only if their active settings enable a raised or ceased condition;
            // every other type always notifies.
            return NotificationSettingsUtils.isNotificationEnabled(device.getActiveNotificationSettings());
        }
        return true;
    }

    public static boolean isOffline(Device device) {
        // equals is called on the connection status, so it must not be null.
        return device.getStatus().getConnectionStatus().equals(DeviceStatus.ConnectionStatus.OFFLINE);
    }

    public static boolean isBatteryLow(Device device) {
        return device.getStatus().getBatteryStatus() == DeviceStatus.BatteryStatus.LOW;
    }

    /**
     * A fault is a tampered or offline device.
     */
    public static boolean hasFault(Device device) {
        // Tamper is checked first, so a tampered device reports a fault without its connection
        // status being read.
        return device.getStatus().getTamperStatus() == DeviceStatus.TamperStatus.TAMPERED || isOffline(device);
    }
}
