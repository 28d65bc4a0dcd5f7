/*
 * Holds one device as received from the server through Gson field names, and lets it cross Android
 * component boundaries as a Parcelable. Type and state arrive as a raw string and a raw int.
 * getType and getState resolve them on every call through the nested Type and State enums, which
 * fall back to MAGNET_CONTACT and INACTIVE for values they do not recognise. Each Type constant
 * bundles the string and drawable resource ids the UI uses for that kind of sensor in its normal
 * and alarm forms, together with the server names it matches. DeviceFactory wraps devices in
 * dashboard Container objects and swaps a container's device for another device with the same id.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.R;
import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm.ui.dashboard.Container;

import com.google.gson.annotations.SerializedName;

public class Device extends BaseModel implements Parcelable {
    /**
     * Server-assigned id. The no-argument constructor sets it to -1, and
     * DeviceFactory.replaceIfSameId matches containers on this value.
     */
    @SerializedName("id")
    private long deviceId;

    @SerializedName("name")
    private String deviceName;

    @SerializedName("beehiveName")
    private String beehiveName;

    @SerializedName("model")
    private String model;

    @SerializedName("vendor")
    private String vendor;

    /**
     * Raw server type string, kept as sent and resolved to a Type on each getType or
     * isContactSensor call. setType writes back a constant name, which fromString matches because
     * every constant lists its own name among its internal names.
     */
    @SerializedName("type")
    private String typeName;

    /**
     * Raw state number. getState maps 0, 1 and 2 to State constants and any other number to
     * INACTIVE.
     */
    @SerializedName("state")
    private int state;

    @SerializedName("status")
    private DeviceStatus status;

    @SerializedName("activeNotificationSettings")
    private NotificationSettings activeNotificationSettings;

    @SerializedName("notificationSettings")
    private NotificationSettings notificationSettings;

    @SerializedName("deviceNotifications")
    private TamperNotifications deviceNotifications;

    public String getBeehiveName() {
        return beehiveName;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getModel() {
        return model;
    }
    
    public String getDeviceName() {
        return deviceName;
    }
    
    public State getState() {
        return State.fromInteger(state);
    }

    public DeviceStatus getStatus() {
        return status;
    }

    // Sercomm motion detectors report the generic motion type and are told apart by vendor
    public Type getType() {
        Type type = Type.fromString(typeName);
        // Example: typeName "motion_detector" with vendor "SerComm" gives MOTION_DETECTOR_SERCOMM,
        // while the same type with any other vendor stays MOTION_DETECTOR. The literal is the
        // receiver, so a null vendor yields false rather than throwing.
        return type == Type.MOTION_DETECTOR && "sercomm".equalsIgnoreCase(vendor) ? Type.MOTION_DETECTOR_SERCOMM : type;
    }

    public String getVendor() {
        return vendor;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public NotificationSettings getActiveNotificationSettings() {
        return activeNotificationSettings;
    }

    public TamperNotifications getDeviceNotifications() {
        return deviceNotifications;
    }

    public boolean isContactSensor() {
        // Resolves typeName directly rather than through getType, so the vendor rule does not
        // apply here. Unmatched strings fall back to MAGNET_CONTACT, so an empty or unrecognised
        // type counts as a contact sensor.
        Type type = Type.fromString(typeName);
        return type == Type.MAGNET_CONTACT || type == Type.DOOR_SENSOR || type == Type.WINDOW_SENSOR;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setState(State state) {
        // Stores only the numeric value. A null state throws NullPointerException.
        this.state = state.getValue();
    }

    public void setStatus(DeviceStatus status) {
        this.status = status;
    }

    public void setType(Type type) {
        // Stores the constant name, for example MOTION_DETECTOR_SERCOMM, which getType resolves
        // back to the same constant.
        this.typeName = type.name();
    }

    public void setNotificationSettings(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    /**
     * Each constant carries UI resource ids and server names for one kind of sensor. Its ordinal
     * doubles as its numeric value through getValue and fromInteger, so reordering or inserting
     * constants changes which number maps to which type.
     */
    public enum Type {
        /**
         * Arguments follow the constructor order: title, device icon, pairing details text,
         * pairing sensor icon and its blink variant, dashboard normal and alarm icons, log normal
         * and alarm icons, next-step text, next icon and its blink variant, details normal and
         * alert icons, details normal and alert texts, looking-for-sensor title and icon,
         * notification normal and alert texts, number of init dialogs, device type id and server
         * names. 0 is passed wherever a type has no resource for that slot.
         */
        MAGNET_CONTACT(
                R.string.sensor_magnet,
                R.drawable.device_magnet,
                R.string.pairing_sensor_details,
                R.drawable.pairing_sensor_door_window,

                0,
                R.drawable.dashboard_door,
                R.drawable.dashboard_door_alarm,
                R.drawable.dashboard_door,
                R.drawable.dashboard_door_alarm,

                0,
                0,
                0,

                R.drawable.ic_details_door_closed,
                R.drawable.ic_details_door_open,
                R.string.device_details_closed,
                R.string.device_details_open,

                R.string.pairing_sensor_details_title,
                0,

                R.string.notify_door_closed,
                R.string.notify_door_opened,

                0,
                1,
                new String[]{"MAGNET_CONTACT"}),

        DOOR_SENSOR(
                R.string.sensor_door,
                R.drawable.device_magnet,
                R.string.pairing_sensor_details,
                R.drawable.pairing_sensor_door_window,

                0,
                R.drawable.dashboard_door,
                R.drawable.dashboard_door_alarm,
                R.drawable.dashboard_door,
                R.drawable.dashboard_door_alarm,

                0,
                0,
                0,

                R.drawable.ic_details_door_closed,
                R.drawable.ic_details_door_open,
                R.string.device_details_closed,
                R.string.device_details_open,

                R.string.pairing_sensor_details_title,
                0,

                R.string.notify_door_closed,
                R.string.notify_door_opened,

                0,
                1,
                new String[]{"DOOR_SENSOR"}),

        WINDOW_SENSOR(
                R.string.sensor_window,
                R.drawable.device_magnet,
                R.string.pairing_sensor_details,
                R.drawable.pairing_sensor_door_window,

                0,
                R.drawable.dashboard_window,
                R.drawable.dashboard_window_alarm,
                R.drawable.dashboard_window,
                R.drawable.dashboard_window_alarm,

                0,
                0,
                0,

                R.drawable.ic_details_window_closed,
                R.drawable.ic_details_window_open,
                R.string.device_details_closed,
                R.string.device_details_open,

                R.string.pairing_sensor_details_title,
                0,

                R.string.notify_window_closed,
                R.string.notify_window_opened,

                0,
                1,
                new String[]{"WINDOW_SENSOR"}),

        WATER_LEAKAGE(
                R.string.sensor_water,
                R.drawable.device_water,
                R.string.pairing_sensor_details,
                R.drawable.pairing_sensor_water,

                0,
                R.drawable.dashboard_flood,
                R.drawable.dashboard_flood_alarm,
                R.drawable.dashboard_flood,
                R.drawable.dashboard_flood_alarm,

                0,
                0,
                0,

                R.drawable.ic_details_water_dry,
                R.drawable.ic_details_water_wet,
                R.string.device_details_dry,
                R.string.device_details_wet,

                0,
                0,

                R.string.notify_no_water_sensed,
                R.string.notify_water_sensed,

                0,
                3,
                new String[]{"WATER_LEAKAGE"}),

        GARAGE_DOOR(
                R.string.sensor_garage_door,
                R.drawable.device_garage_door,
                R.string.pairing_sensor_details_garage_door,
                R.drawable.garage_looking_for_your_sensor,

                0,
                R.drawable.dashboard_garage_door,
                R.drawable.ic_garage_door_alert_red,
                R.drawable.dashboard_garage_door,
                R.drawable.ic_garage_door_alert_red,

                0,
                0,
                0,

                R.drawable.ic_garage_door_normal,
                R.drawable.ic_garage_door_alert_red,
                R.string.device_details_closed,
                R.string.device_details_open,

                0,
                0,

                R.string.notify_door_garage_closed,
                R.string.notify_door_garage_opened,

                0,
                5,
                new String[]{"GARAGE_DOOR"}),

        /**
         * One of only two constants with a nonzero init dialog count (one here), with a blink
         * pairing icon, an initialize text and a next-step icon.
         */
        MOTION_DETECTOR(
                R.string.sensor_motion,
                R.drawable.device_motion,
                R.string.pairing_sensor_details_motion,
                R.drawable.pairing_motion_sensor_off,
                R.drawable.pairing_motion_sensor_on,
                R.drawable.dashboard_motion,
                R.drawable.dashboard_motion_alarm,
                R.drawable.dashboard_motion,
                R.drawable.dashboard_motion_alarm,

                R.string.pairing_sensor_initialize,
                R.drawable.pairing_motion_sensor,
                0,

                R.drawable.ic_details_no_motion,
                R.drawable.ic_details_motion,
                R.string.device_details_no_motion,
                R.string.device_details_motion,

                R.string.pairing_sensor_details_title,
                0,

                R.string.notify_no_motion_sensed,
                R.string.notify_motion_sensed,

                1,
                2,
                new String[]{"MOTION_DETECTOR"}),

        /**
         * Listed under two server names, so both "MOTION_DETECTOR_2" and its own name resolve
         * here. A plain MOTION_DETECTOR string reaches it only through the vendor check in
         * getType. It shares device type id 2 with MOTION_DETECTOR.
         */
        MOTION_DETECTOR_SERCOMM(
                R.string.sensor_motion_2,
                R.drawable.device_motion_2,
                R.string.pairing_sensor_details_motion_2,
                R.drawable.pairing_motion_sensor_2,

                0,
                R.drawable.dashboard_motion,
                R.drawable.dashboard_motion_alarm,
                R.drawable.dashboard_motion,
                R.drawable.dashboard_motion_alarm,

                0,
                0,
                0,

                R.drawable.ic_details_no_motion,
                R.drawable.ic_details_motion,
                R.string.device_details_no_motion,
                R.string.device_details_motion,

                R.string.pairing_sensor_details_title,
                0,

                R.string.notify_no_motion_sensed,
                R.string.notify_motion_sensed,

                0,
                2,
                new String[]{"MOTION_DETECTOR_2", "MOTION_DETECTOR_SERCOMM"}),

        BASE(
                R.string.sensor_magnet,
                R.drawable.device_magnet,
                R.string.pairing_sensor_details,
                R.drawable.pairing_sensor_door_window,

                0,
                R.drawable.dashboard_base,
                R.drawable.dashboard_base_alarm,
                R.drawable.dashboard_base,
                R.drawable.dashboard_base_alarm,

                0,
                0,
                0,

                0,
                0,
                R.string.device_details_closed,
                R.string.device_details_open,

                0,
                0,

                R.string.notify_door_closed,
                R.string.notify_door_opened,

                0,
                1,
                new String[]{"BASE"}),

        SMOKE_DETECTOR(
                R.string.sensor_smoke_alarm,
                R.drawable.device_smoke_detector,
                R.string.pairing_sensor_details_smoke_detector,
                R.drawable.pairing_sensor_smoke_detector,

                R.drawable.pairing_smoke_detector_green,
                R.drawable.dashboard_smoke_detector,
                R.drawable.ic_smoke_detector_alert_red,
                R.drawable.dashboard_smoke_detector,
                R.drawable.ic_smoke_detector_alert_red,

                R.string.pairing_sensor_details_smoke_detector_next,
                R.drawable.ic_pairing_smoke_detector_next,
                R.drawable.ic_pairing_smoke_detector_next_green_blink,

                R.drawable.ic_smoke_detector_normal,
                R.drawable.ic_smoke_detector_alert_red,
                R.string.device_details_no_smoke,
                R.string.device_details_smoke,

                R.string.pairing_sensor_details_title,
                R.drawable.pairing_smoke_detector_green,

                R.string.notify_no_smoke_detected,
                R.string.notify_smoke_detected,

                2,
                4,
                new String[]{"SMOKE_DETECTOR"}),

        /**
         * Has no pairing text or pairing image and has device type id 0. Its details texts are 0,
         * so getDetailsTextId returns 0 in both states.
         */
        NEST_SMOKE(
                R.string.sensor_nest_protect,
                R.drawable.ic_nest_add,
                0,
                0,

                0,
                R.drawable.dashboard_nest,
                R.drawable.ic_nest_alert,
                R.drawable.dashboard_nest,
                R.drawable.ic_nest_alert,

                R.string.nest_sync,
                0,
                0,

                R.drawable.ic_nest_normal,
                R.drawable.ic_nest_alert,
                0,
                0,

                0,
                0,

                R.string.notify_no_smoke_detected,
                R.string.notify_smoke_detected,

                0,
                0,
                new String[]{"NEST_SMOKE"}),

        /**
         * Also matched by the server name "ACTIONCENTER".
         */
        SIREN(
                R.string.sensor_siren,
                R.drawable.device_siren,
                R.string.pairing_sensor_details_siren,
                R.drawable.siren,

                0,
                R.drawable.dashboard_siren,
                R.drawable.ic_siren_details_alert,
                R.drawable.dashboard_siren,
                R.drawable.ic_siren_details_alert,

                0,
                0,
                0,

                R.drawable.ic_siren_details_normal,
                R.drawable.ic_siren_details_alert,
                R.string.device_details_siren_standing_by,
                R.string.device_details_siren_activated,

                R.string.pairing_siren_details_title,
                0,

                R.string.notify_siren_standing_by,
                R.string.notify_siren_activated,

                0,
                6,
                new String[]{"SIREN", "ACTIONCENTER"}),

        /**
         * Has no dashboard alarm icon, alert details icon, details texts or notification texts, so
         * those getters return 0 for this type.
         */
        KEYPAD(
                R.string.sensor_keypad,
                R.drawable.device_keypad,
                R.string.pairing_sensor_details_keypad,
                R.drawable.device_keypad_large,

                0,
                R.drawable.dashboard_keypad,
                0,
                R.drawable.ic_log_device_keypad,
                R.drawable.ic_log_device_keypad_alarm,

                0,
                0,
                0,

                R.drawable.ic_keypad_details_normal,
                0,
                0,
                0,

                R.string.pairing_sensor_progress_title,
                0,

                0,
                0,

                0,
                7,
                new String[]{"KEYPAD"}),

        /**
         * Only its title and log event icons are set. It shares device type id 7 with KEYPAD, so
         * that id alone does not identify a constant.
         */
        PROMONITORING(
                R.string.sensor_promonitoring,

                0,
                0,
                0,

                0,
                0,
                0,
                R.drawable.ic_log_ok,
                R.drawable.ic_log_pro_alert,

                0,
                0,
                0,

                0,
                0,
                0,
                0,

                0,
                0,

                0,
                0,

                0,
                7,
                new String[]{"PROMONITORING"}),

        /**
         * fromString reaches this constant only for the literal name "UNKNOWN", and fromInteger
         * reaches it for 13. Unrecognised strings resolve to MAGNET_CONTACT instead. Its resource
         * ids and numbers equal those of MAGNET_CONTACT.
         */
        UNKNOWN(
                R.string.sensor_magnet,
                R.drawable.device_magnet,
                R.string.pairing_sensor_details,
                R.drawable.pairing_sensor_door_window,

                0,
                R.drawable.dashboard_door,
                R.drawable.dashboard_door_alarm,
                R.drawable.dashboard_door,
                R.drawable.dashboard_door_alarm,

                0,
                0,
                0,

                R.drawable.ic_details_door_closed,
                R.drawable.ic_details_door_open,
                R.string.device_details_closed,
                R.string.device_details_open,

                R.string.pairing_sensor_details_title,
                0,

                R.string.notify_door_closed,
                R.string.notify_door_opened,

                0,
                1,
                new String[]{"UNKNOWN"});

        private final int deviceIconId;
        private final int detailsInitTextId;
        private final int initSensorIconId;
        private final int initSensorIconIdBlink;
        private final int dashboardNormalIconId;
        private final int dashboardAlarmIconId;
        private final int logEventIconId;
        private final int logEventAlarmIconId;
        private final int textDetailsNextId;
        private final int initSensorIconNextId;
        private final int initSensorIconNextIdBlink;

        private final int icDetailsNormalIconId;
        private final int icDetailsAlertIconId;
        private final int detailsNormalTextId;
        private final int detailsAlertTextId;
        private       int titleId;
        private final int lookingForSensorTitleId;
        private final int lookingForSensorIconId;
        private final int notifySensorNormalTextId;
        private final int notifySensorAlertTextId;
        /**
         * Count of pairing init dialogs: 1 for MOTION_DETECTOR, 2 for SMOKE_DETECTOR and 0 for
         * every other constant.
         */
        private       int mNumberOfInitDialogs;
        /**
         * Shared by related constants, for example 1 for MAGNET_CONTACT, DOOR_SENSOR,
         * WINDOW_SENSOR, BASE and UNKNOWN, so it groups types rather than naming one.
         */
        private       int deviceTypeId;
        /**
         * Server type strings that fromString compares ignoring case. No element may be null,
         * since isContainInList calls equalsIgnoreCase on each element.
         */
        private String[]  internalNames;


        /**
         * Stores each argument in the field of the same name. See MAGNET_CONTACT for the argument
         * order.
         */
        Type(int titleId,
             int deviceIconId,
             int detailsInitTextId,
             int initSensorIconId,

             int initSensorIconIdBlink,
             int dashboardNormalIconId,
             int dashboardAlarmIconId,
             int logEventIconId,
             int logEventAlarmIconId,

             int textDetailsNextId,
             int initSensorIconNextId,
             int initSensorIconNextIdBlink,

             int icDetailsNormalIconId,
             int icDetailsAlertIconId,
             int detailsNormalTextId,
             int detailsAlertTextId,

             int lookingForSensorTitleId,
             int lookingForSensorIconId,

             int notifySensorNormalTextId,
             int notifySensorAlertTextId,

             int mNumberOfInitDialogs,
             int deviceTypeId,
             String[] internalNames) {
            this.titleId = titleId;
            this.deviceIconId = deviceIconId;
            this.detailsInitTextId = detailsInitTextId;
            this.initSensorIconId = initSensorIconId;

            this.initSensorIconIdBlink = initSensorIconIdBlink;
            this.dashboardNormalIconId = dashboardNormalIconId;
            this.dashboardAlarmIconId = dashboardAlarmIconId;
            this.logEventIconId = logEventIconId;
            this.logEventAlarmIconId = logEventAlarmIconId;

            this.textDetailsNextId = textDetailsNextId;
            this.initSensorIconNextId = initSensorIconNextId;
            this.initSensorIconNextIdBlink = initSensorIconNextIdBlink;

            this.icDetailsNormalIconId = icDetailsNormalIconId;
            this.icDetailsAlertIconId = icDetailsAlertIconId;
            this.detailsNormalTextId = detailsNormalTextId;
            this.detailsAlertTextId = detailsAlertTextId;

            this.lookingForSensorTitleId = lookingForSensorTitleId;
            this.lookingForSensorIconId = lookingForSensorIconId;

            this.notifySensorNormalTextId = notifySensorNormalTextId;
            this.notifySensorAlertTextId = notifySensorAlertTextId;

            this.mNumberOfInitDialogs = mNumberOfInitDialogs;
            this.deviceTypeId = deviceTypeId;
            this.internalNames = internalNames;
        }

        public static Type fromInteger(int value) {
            // Indexes by ordinal: 0 is MAGNET_CONTACT, 5 is MOTION_DETECTOR and 13 is UNKNOWN. A
            // negative value, or 14 and above, falls back to MAGNET_CONTACT.
            if (value >= MAGNET_CONTACT.ordinal() && value < Type.values().length) {
                return Type.values()[value];
            } else {
                return MAGNET_CONTACT;
            }
        }

        /**
         * Scans constants in declaration order and returns the first whose names contain the input
         * ignoring case; for example, "actioncenter" gives SIREN. Null, empty or unmatched input
         * gives MAGNET_CONTACT.
         */
        public static Type fromString(String input) {
            Type type = MAGNET_CONTACT;
            Type[] values = values();

            for (Type aType : values) {
                if (isContainInList(input, aType.internalNames)) {
                    type = aType;
                    break;
                }
            }

            return type;
        }

        private static boolean isContainInList(String input, String[] list) {
            for (String string : list) {
                // The list element is the receiver, so a null input simply fails to match instead
                // of throwing.
                if (string.equalsIgnoreCase(input)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * True only when exactly one flag is passed and it is true. Both getDashboardIconId() and
         * getDashboardIconId(true, true) pick the normal resource.
         */
        private boolean isAlert(boolean... isAlert) {
            return isAlert.length == 1 && isAlert[0];
        }

        public int getDashboardIconId(boolean... isAlert) {
            return isAlert(isAlert) ? dashboardAlarmIconId : dashboardNormalIconId;
        }

        public int getDetailsInitTextId() {
            return detailsInitTextId;
        }

        public int getDetailsTextId(boolean... isAlert) {
            return isAlert(isAlert) ? detailsAlertTextId : detailsNormalTextId;
        }

        public int getDeviceIconId() {
            return deviceIconId;
        }

        public int getDeviceTypeId() {
            return deviceTypeId;
        }

        public int getIcDetailsIconId(boolean... isAlert) {
            return isAlert(isAlert) ? icDetailsAlertIconId : icDetailsNormalIconId;
        }

        public int getInitSensorIconId() {
            return initSensorIconId;
        }

        public int getInitSensorIconIdBlink() {
            return initSensorIconIdBlink;
        }

        public int getInitSensorIconNextId() {
            return initSensorIconNextId;
        }

        public int getInitSensorIconNextIdBlink() {
            return initSensorIconNextIdBlink;
        }

        /**
         * Ordinal-based, so it is the inverse of fromInteger for 0 to 13.
         */
        public int getValue() {
            return this.ordinal();
        }

        public int getLogEventIconId(boolean isAlarm) {
            // The single boolean becomes a one-element array, so isAlarm set to true selects the
            // alarm icon.
            return isAlert(isAlarm) ? logEventAlarmIconId : logEventIconId;
        }

        public int getLookingForSensorIconId() {
            return lookingForSensorIconId;
        }

        public int getLookingForSensorTitleId() {
            return lookingForSensorTitleId;
        }

        public int getNotifySensorTextId(boolean... isAlert) {
            return isAlert(isAlert) ? notifySensorAlertTextId : notifySensorNormalTextId;
        }

        public int getNumberOfInitDialogs() {
            return mNumberOfInitDialogs;
        }

        public int getTextDetailsNextId() {
            return textDetailsNextId;
        }

        public int getTitleId() {
            return titleId;
        }

    }

    /**
     * Numeric values equal the ordinals and are what the device's state field holds.
     */
    public enum State {
        INACTIVE(0),
        ACTIVE(1),
        UNPAIRING(2);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public static State fromInteger(int mode) {
            // Any number other than 0, 1 or 2, including negatives, maps to INACTIVE.
            State state = INACTIVE;
            switch(mode) {
                case 0:
                    state = INACTIVE;
                    break;
                case 1:
                    state = ACTIVE;
                    break;
                case 2:
                    state = UNPAIRING;
                    break;
            }
            return state;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Rebuilds a Device through the private Parcel constructor, which reads the fields back in
     * write order.
     */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Device(Parcel) field for field.
        // writeParcelable also accepts null, so nested objects left null by the no-argument
        // constructor come back as null.
        dest.writeLong(deviceId);
        dest.writeString(deviceName);
        dest.writeString(beehiveName);
        dest.writeString(model);
        dest.writeString(vendor);
        dest.writeString(typeName);
        dest.writeInt(state);
        dest.writeParcelable(status, 0);
        dest.writeParcelable(activeNotificationSettings, 0);
        dest.writeParcelable(notificationSettings, 0);
        dest.writeParcelable(deviceNotifications, 0);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them. Each nested object is read with
     * its own class's loader.
     */
    private Device(Parcel in) {
        this.deviceId = in.readLong();
        this.deviceName = in.readString();
        this.beehiveName = in.readString();
        this.model = in.readString();
        this.vendor = in.readString();
        this.typeName = in.readString();
        this.state = in.readInt();
        this.status = in.readParcelable(DeviceStatus.class.getClassLoader());
        this.activeNotificationSettings = in.readParcelable(NotificationSettings.class.getClassLoader());
        this.notificationSettings = in.readParcelable(NotificationSettings.class.getClassLoader());
        this.deviceNotifications = in.readParcelable(TamperNotifications.class.getClassLoader());
    }


    /**
     * Builds a placeholder device: id -1 stands for no server id, and the empty typeName resolves
     * to MAGNET_CONTACT. notificationSettings and deviceNotifications stay null.
     */
    public Device() {
        this.deviceId = -1;
        this.deviceName = "";
        this.beehiveName = "";
        this.model = "";
        this.vendor = "";
        this.typeName = "";
        this.state = 0;
        this.status = new DeviceStatus(0, 1, 1, 1);
        // fromString("") yields MAGNET_CONTACT, so these default settings are built for that type.
        this.activeNotificationSettings = new NotificationSettings(new Mode(0L), Device.Type.fromString(""));
    }

    /**
     * Stateless helper reached through INSTANCE. The private constructor prevents other instances.
     */
    public static class DeviceFactory {
        public static final DeviceFactory INSTANCE = new DeviceFactory();

        private DeviceFactory() {/*NO-OP*/}

        public Container toContainer(Device device) {
            return Container.of(device, Device.class);
        }

        public Device fromContainer(Container container) {
            // The cast throws ClassCastException if the container holds something other than a
            // Device.
            return (Device)container.getValue();
        }

        public void storeInContainer(Container container, Device device) {
            container.setValue(device);
        }

        /**
         * Replaces the stored device only when both ids are equal, and reports whether it did. Two
         * placeholder devices both carry id -1 and so match each other.
         */
        public boolean replaceIfSameId(Container container, Device device) {
            if (fromContainer(container).getDeviceId() == device.getDeviceId()) {
                storeInContainer(container, device);
                return true;
            }

            return false;
        }
    }

    /**
     * Copies through the getters, which normalises two fields. typeName becomes a constant name,
     * so a sercomm MOTION_DETECTOR is stored as MOTION_DETECTOR_SERCOMM and an unknown string as
     * MAGNET_CONTACT. An out-of-range state becomes 0.
     */
    public Device(Device device) {
        this.deviceId = device.getDeviceId();
        this.deviceName = device.getDeviceName();
        this.beehiveName = device.getBeehiveName();
        this.model = device.getModel();
        this.vendor = device.getVendor();
        this.typeName = device.getType().name();
        this.state = device.getState().getValue();
        // Status, both settings objects and deviceNotifications are shared by reference with the
        // source device, because the getters return the fields themselves. Changing them in place
        // affects both devices.
        this.status = device.getStatus();
        this.activeNotificationSettings = device.getActiveNotificationSettings();
        this.notificationSettings = device.getNotificationSettings();
        this.deviceNotifications = device.getDeviceNotifications();
    }

}
