/*
 * Models one device event log entry that Gson fills from JSON and that moves between Android
 * components as a Parcelable. The event type and device type are kept as the raw int and string
 * from the payload, and the getters turn them into enums on each call, so a code with no matching
 * constant is never lost. writeToParcel and the Parcel constructor write and read the same
 * fourteen fields in the same order, and they embed a DeviceStatus and the nested Notification
 * recipient lists as their own Parcelables. The mode value lives only in memory.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class DeviceLog extends BaseModel implements Parcelable {

    /**
     * Gson matches each field to the JSON key in its annotation, so renaming a Java field leaves
     * the wire format unchanged, while changing the key string does change it.
     */
    @SerializedName("time")
    private long time;
    /**
     * Kept as a string so any value from the payload can be stored; getDeviceType converts it on
     * every call, and setDeviceType writes the enum constant's name().
     */
    @SerializedName("deviceType")
    private String deviceType;
    /**
     * Raw event code; EventType.fromInteger turns it into a constant only when getEventType is
     * called.
     */
    @SerializedName("eventType")
    private int eventType;
    @SerializedName("modeName")
    private String modeName;
    @SerializedName("message")
    private String message;
    @SerializedName("status")
    private DeviceStatus status;
    @SerializedName("notifications")
    private Notification notifications;
    @SerializedName("alert")
    private boolean alert;
    @SerializedName("serviceLink")
    private String serviceLink;
    @SerializedName("videoLink")
    private String videoLink;
    @SerializedName("thumbnailLink")
    private String thumbnailLink;
    @SerializedName("cameraId")
    private String cameraId;
    @SerializedName("videoId")
    private String videoId;

    /**
     * There is no annotation here, so Gson uses the field name as the key. The map starts empty
     * and is sent through the Parcel as a Serializable HashMap.
     */
    private HashMap<String, String> properties = new HashMap<>();
    /**
     * transient keeps Gson from reading or writing mode, and writeToParcel skips it, so after
     * either round trip it is null until setMode is called; it is still part of equals and
     * hashCode.
     */
    private transient Mode.Type mode;

    /**
     * Codes run 0 to 29, then 40 and 41, 62 to 65 and 72 to 85; fromInteger returns UNDEFINED (-1)
     * for any other number.
     */
    public enum EventType {
        UNDEFINED(-1),
        GENERAL(0),
        DEVICE_STATUS_CHANGED(1),
        DEVICE_STATUS_CHANGED_WITH_NOTIFICATIONS(2),
        BATTERY_LOW(3),
        BATTERY_GOOD(4),
        DISCONNECTED(5),
        RECONNECTED(6),
        TAMPERED(7),
        NO_TAMPERED(8),
        UNREGISTER(9),
        REGISTER(10),
        DEVICE_SUCCESSFULLY_PAIRED(11),
        UNPAIRING_DEVICE_FAILED(12),
        PAGING(13),
        DEVICE_LIST_UPDATED(14),
        CURRENT_MODE_CHANGED(15),
        BASE_STATION_STATUS_CHANGED(16),
        DEVICE_DISCONNECTED(17),
        DEVICE_RECONNECTED(18),
        DEVICE_FAILED_TO_PAIR(19),
        CUSTOM_EVENT(20),
        BASE_STATION_REGISTRATION_STARTED(21),
        BASE_STATION_REGISTRATION_STOPPED(22),
        BASE_STATION_NO_NEW_DEVICE_FOUND(23),
        PHONE_CONTACT_ADDED(24),
        PHONE_CONTACT_REMOVED(25),
        EMAIL_CONTACT_ADDED(26),
        EMAIL_CONTACT_REMOVED(27),
        SMS_CONTACT_ADDED(28),
        SMS_CONTACT_REMOVED(29),
        VIDEO_RECORDED(40),
        GEO_MODE_CHANGED(41),
        PRO_MONITORING_SENSOR_ALERT(62),
        PRO_MONITORING_SENSOR_ALERT_SIREN_PAIRED(63),
        PRO_MONITORING_ALERT_STATE_CHANGED(64),
        PRO_MONITORING_DISTRESS_PRACTICE_MODE(65),
        PRO_MONITORING_USER_CANCELLED_ALERT(72),
        PRO_MONITORING_OPERATOR_CANCELLED_ALERT(73),
        PRO_MONITORING_DISTRESS_SIGNAL(74),
        PRO_MONITORING_EMERGENCY_CONTACT_ANSWERED_CALL_DID_NOT_ANSWER(75),
        PRO_MONITORING_EMERGENCY_CONTACT_ANSWERED_CALL_DID_NOT_CONFIRM_EMERGENCY(76),
        PRO_MONITORING_EMERGENCY_CONTACT_ANSWERED_CALL_DID_NOT_PROVIDE_CORRECT_SAFE_WORD(77),
        PRO_MONITORING_EMERGENCY_CONTACT_ANSWERED_CALL_VERIFIED_EMERGENCY(78),
        PRO_MONITORING_EMERGENCY_CONTACT_ANSWERED_CALL_VERIFIED_FALSE_EMERGENCY(79),
        PRO_MONITORING_GRACE_PERIOD_EXPIRED(80),
        PRO_MONITORING_GRACE_PERIOD_EXPIRED_PRACTICE_MODE(81),
        PRO_MONITORING_OPERATOR_CALLED_EMERGENCY_CONTACT(82),
        PRO_MONITORING_OPERATOR_CALLING_911(83),
        PRO_MONITORING_SENSOR_ALERT_PRACTICE_MODE(84),
        PRO_MONITORING_SENSOR_ALERT_PRACTICE_MODE_SIREN_PAIRED(85);

        private final int value;

        /**
         * Maps a wire code to its constant through an explicit switch rather than by scanning
         * values(), so a new constant needs its own case here or its code still comes back as
         * UNDEFINED. Any code without a case, including -1 itself and gaps such as 30 or 50,
         * yields UNDEFINED; for example 40 gives VIDEO_RECORDED and 62 gives
         * PRO_MONITORING_SENSOR_ALERT.
         */
        public static EventType fromInteger(int value) {
            EventType type = UNDEFINED;
            switch (value) {
                case 0:
                    type = GENERAL;
                    break;
                case 1:
                    type = DEVICE_STATUS_CHANGED;
                    break;
                case 2:
                    type = DEVICE_STATUS_CHANGED_WITH_NOTIFICATIONS;
                    break;
                case 3:
                    type = BATTERY_LOW;
                    break;
                case 4:
                    type = BATTERY_GOOD;
                    break;
                case 5:
                    type = DISCONNECTED;
                    break;
                case 6:
                    type = RECONNECTED;
                    break;
                case 7:
                    type = TAMPERED;
                    break;
                case 8:
                    type = NO_TAMPERED;
                    break;
                case 9:
                    type = UNREGISTER;
                    break;
                case 10:
                    type = REGISTER;
                    break;
                case 11:
                    type = DEVICE_SUCCESSFULLY_PAIRED;
                    break;
                case 12:
                    type = UNPAIRING_DEVICE_FAILED;
                    break;
                case 13:
                    type = PAGING;
                    break;
                case 14:
                    type = DEVICE_LIST_UPDATED;
                    break;
                case 15:
                    type = CURRENT_MODE_CHANGED;
                    break;
                case 16:
                    type = BASE_STATION_STATUS_CHANGED;
                    break;
                case 17:
                    type = DEVICE_DISCONNECTED;
                    break;
                case 18:
                    type = DEVICE_RECONNECTED;
                    break;
                case 19:
                    type = DEVICE_FAILED_TO_PAIR;
                    break;
                case 20:
                    type = CUSTOM_EVENT;
                    break;
                case 21:
                    type = BASE_STATION_REGISTRATION_STARTED;
                    break;
                case 22:
                    type = BASE_STATION_REGISTRATION_STOPPED;
                    break;
                case 23:
                    type = BASE_STATION_NO_NEW_DEVICE_FOUND;
                    break;
                case 24:
                    type = PHONE_CONTACT_ADDED;
                    break;
                case 25:
                    type = PHONE_CONTACT_REMOVED;
                    break;
                case 26:
                    type = EMAIL_CONTACT_ADDED;
                    break;
                case 27:
                    type = EMAIL_CONTACT_REMOVED;
                    break;
                case 28:
                    type = SMS_CONTACT_ADDED;
                    break;
                case 29:
                    type = SMS_CONTACT_REMOVED;
                    break;
                case 40:
                    type = VIDEO_RECORDED;
                    break;
                case 41:
                    type = GEO_MODE_CHANGED;
                    break;
                case 62:
                    type = PRO_MONITORING_SENSOR_ALERT;
                    break;
                case 63:
                    type = PRO_MONITORING_SENSOR_ALERT_SIREN_PAIRED;
                    break;
                case 64:
                    type = PRO_MONITORING_ALERT_STATE_CHANGED;
                    break;
                case 65:
                    type = PRO_MONITORING_DISTRESS_PRACTICE_MODE;
                    break;
                case 72:
                    type = PRO_MONITORING_USER_CANCELLED_ALERT;
                    break;
                case 73:
                    type = PRO_MONITORING_OPERATOR_CANCELLED_ALERT;
                    break;
                case 74:
                    type = PRO_MONITORING_DISTRESS_SIGNAL;
                    break;
                case 75:
                    type = PRO_MONITORING_EMERGENCY_CONTACT_ANSWERED_CALL_DID_NOT_ANSWER;
                    break;
                case 76:
                    type = PRO_MONITORING_EMERGENCY_CONTACT_ANSWERED_CALL_DID_NOT_CONFIRM_EMERGENCY;
                    break;
                case 77:
                    type = PRO_MONITORING_EMERGENCY_CONTACT_ANSWERED_CALL_DID_NOT_PROVIDE_CORRECT_SAFE_WORD;
                    break;
                case 78:
                    type = PRO_MONITORING_EMERGENCY_CONTACT_ANSWERED_CALL_VERIFIED_EMERGENCY;
                    break;
                case 79:
                    type = PRO_MONITORING_EMERGENCY_CONTACT_ANSWERED_CALL_VERIFIED_FALSE_EMERGENCY;
                    break;
                case 80:
                    type = PRO_MONITORING_GRACE_PERIOD_EXPIRED;
                    break;
                case 81:
                    type = PRO_MONITORING_GRACE_PERIOD_EXPIRED_PRACTICE_MODE;
                    break;
                case 82:
                    type = PRO_MONITORING_OPERATOR_CALLED_EMERGENCY_CONTACT;
                    break;
                case 83:
                    type = PRO_MONITORING_OPERATOR_CALLING_911;
                    break;
                case 84:
                    type = PRO_MONITORING_SENSOR_ALERT_PRACTICE_MODE;
                    break;
                case 85:
                    type = PRO_MONITORING_SENSOR_ALERT_PRACTICE_MODE_SIREN_PAIRED;
                    break;
            }

            return type;
        }

        EventType(int value) {
            this.value = value;
        }

        /**
         * This is the number setEventType stores in the outer log's eventType field.
         */
        public int getValue() {
            return value;
        }
    }


    /**
     * Gson can build instances through this no-argument constructor, which lets the field
     * initializer give properties an empty map.
     */
    public DeviceLog() {
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public void setMode(Mode.Type mode) {
        this.mode = mode;
    }

    public void setNotifications(Notification notifications) {
        this.notifications = notifications;
    }

    public void setServiceLink(String serviceLink) {
        this.serviceLink = serviceLink;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    /**
     * Hashes the same fifteen fields that equals compares, so equal logs give equal hashes;
     * properties and the Notification lists can be changed through their getters, which changes
     * the hash of a log already placed in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                time,
                deviceType,
                eventType,
                modeName,
                message,
                status,
                notifications,
                alert,
                serviceLink,
                videoLink,
                thumbnailLink,
                cameraId,
                videoId,
                properties,
                mode
        );
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // The getClass comparison means an instance of a subclass never equals a plain DeviceLog,
        // even with identical fields.
        if (object == null || getClass() != object.getClass()) return false;
        DeviceLog deviceLog = (DeviceLog) object;

        // Primitives compare with ==, and object fields compare with Objects.equals so two nulls
        // count as equal; mode is compared by reference.
        return time == deviceLog.time &&
                eventType == deviceLog.eventType &&
                alert == deviceLog.alert &&
                Objects.equals(deviceType, deviceLog.deviceType) &&
                Objects.equals(modeName, deviceLog.modeName) &&
                Objects.equals(message, deviceLog.message) &&
                Objects.equals(status, deviceLog.status) &&
                Objects.equals(notifications, deviceLog.notifications) &&
                Objects.equals(serviceLink, deviceLog.serviceLink) &&
                Objects.equals(videoLink, deviceLog.videoLink) &&
                Objects.equals(thumbnailLink, deviceLog.thumbnailLink) &&
                Objects.equals(cameraId, deviceLog.cameraId) &&
                Objects.equals(videoId, deviceLog.videoId) &&
                Objects.equals(properties, deviceLog.properties) &&
                mode == deviceLog.mode;
    }

    public String getCameraId() {
        return cameraId;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers alter this log, its equality
     * and its hash.
     */
    public HashMap<String, String> getProperties() {
        return properties;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    /**
     * Converts on every call through Device.Type.fromString; the stored string is whatever the
     * JSON, the Parcel or setDeviceType supplied.
     */
    public Device.Type getDeviceType() {
        return Device.Type.fromString(deviceType);
    }

    /**
     * Decodes on every call, so an unknown code comes back as UNDEFINED, while getEventTypeValue
     * still exposes the raw number.
     */
    public EventType getEventType() {
        return EventType.fromInteger(eventType);
    }

    public int getEventTypeValue() {
        return this.eventType;
    }

    public String getMessage() {
        return message;
    }

    public String getModeName() {
        return modeName;
    }

    public Mode.Type getMode() {
        return mode;
    }

    public Notification getNotifications() {
        return notifications;
    }

    public String getServiceLink() {
        return serviceLink;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public long getTime() {
        return time;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public void setStatus(DeviceStatus status) {
        this.status = status;
    }

    /**
     * Stores name(), the form that getDeviceType passes back to fromString; a null argument throws
     * NullPointerException.
     */
    public void setDeviceType(Device.Type deviceType) {
        this.deviceType = deviceType.name();
    }

    /**
     * Stores the constant's code, so setting UNDEFINED stores -1; a null argument throws
     * NullPointerException.
     */
    public void setEventType(EventType eventType) {
        this.eventType = eventType.getValue();
    }

    /**
     * Android rebuilds logs from a Parcel through this CREATOR, which calls the protected
     * constructor below.
     */
    public static final Creator<DeviceLog> CREATOR = new Creator<DeviceLog>() {
        @Override
        public DeviceLog createFromParcel(Parcel in) {
            return new DeviceLog(in);
        }

        @Override
        public DeviceLog[] newArray(int size) {
            return new DeviceLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeString(deviceType);
        dest.writeInt(eventType);
        dest.writeString(modeName);
        dest.writeString(message);
        // status and notifications are written as Parcelables tagged with their class name; a null
        // one is written as null and reads back as null.
        dest.writeParcelable(status, flags);
        dest.writeParcelable(notifications, flags);
        // alert goes as one byte, 1 for true and 0 for false; the constructor treats any nonzero
        // byte as true.
        dest.writeByte((byte) (alert ? 1 : 0));
        dest.writeString(serviceLink);
        dest.writeString(videoLink);
        dest.writeString(thumbnailLink);
        dest.writeString(cameraId);
        dest.writeString(videoId);
        // properties goes through Java serialization; the reader casts the result back to
        // HashMap<String, String> without checking element types.
        dest.writeSerializable(properties);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; mode is not in the stream
     * and stays null.
     */
    protected DeviceLog(Parcel in) {
        time = in.readLong();
        deviceType = in.readString();
        eventType = in.readInt();
        modeName = in.readString();
        message = in.readString();
        // Each nested object is read with its own class's loader so the Parcel can locate that
        // class and its CREATOR.
        status = in.readParcelable(DeviceStatus.class.getClassLoader());
        notifications = in.readParcelable(Notification.class.getClassLoader());
        alert = in.readByte() != 0;
        serviceLink = in.readString();
        videoLink = in.readString();
        thumbnailLink = in.readString();
        cameraId = in.readString();
        videoId = in.readString();
        // This is an unchecked cast: a properties map written as null comes back null, not as an
        // empty map.
        properties = (HashMap<String, String>) in.readSerializable();
    }



    /**
     * Holds the recipient lists attached to a log. Like the outer class, it maps JSON keys through
     * Gson and parcels its four lists in a fixed order.
     */
    public static class Notification extends BaseModel implements Parcelable {
        @SerializedName("phones")
        private List<String> phones = new ArrayList<>();
        @SerializedName("emails")
        private List<String> emails = new ArrayList<>();
        @SerializedName("numbers")
        private List<String> numbers = new ArrayList<>();
        /**
         * Unlike the other three lists, smsRecipients has no initializer, so it is null until a
         * constructor sets it.
         */
        @SerializedName("smsRecipients")
        private List<String> smsRecipients;

        @Override
        public int hashCode() {
            return Objects.hash(phones, emails, numbers, smsRecipients);
        }

        /**
         * Replaces all four lists with the given references without copying them; any of them may
         * be null.
         */
        public Notification(List<String> phones, List<String> emails, List<String> numbers, List<String> smsRecipients) {
            this.phones = phones;
            this.emails = emails;
            this.numbers = numbers;
            this.smsRecipients = smsRecipients;
        }

        /**
         * Field initializers run before this body, so phones, emails and numbers are already fresh
         * empty lists and only smsRecipients needs creating. readList then appends the stored
         * elements into each list, in the order writeToParcel wrote them.
         */
        private Notification(Parcel parcel) {
            smsRecipients = new ArrayList<>();
            parcel.readList(phones, String.class.getClassLoader());
            parcel.readList(emails, String.class.getClassLoader());
            parcel.readList(numbers, String.class.getClassLoader());
            parcel.readList(smsRecipients, String.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order phones, emails, numbers, smsRecipients must match the reads in the Parcel
            // constructor.
            dest.writeList(phones);
            dest.writeList(emails);
            dest.writeList(numbers);
            dest.writeList(smsRecipients);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Notification that = (Notification) o;
            // Lists are compared with List.equals, so element order matters: [a, b] and [b, a]
            // make the two Notifications unequal.
            return Objects.equals(phones, that.phones) &&
                    Objects.equals(emails, that.emails) &&
                    Objects.equals(numbers, that.numbers) &&
                    Objects.equals(smsRecipients, that.smsRecipients);
        }

        /**
         * These getters return the live lists, so callers can change this object's contents and
         * its hash.
         */
        public List<String> getEmails() {
            return emails;
        }

        public List<String> getNumbers() {
            return numbers;
        }

        public List<String> getPhones() {
            return phones;
        }

        public List<String> getSmsRecipients() {
            return smsRecipients;
        }

        /**
         * DeviceLog's Parcel constructor reaches this CREATOR through readParcelable to rebuild
         * the nested recipients.
         */
        public static final Creator<Notification> CREATOR = new Creator<Notification>() {
            @Override
            public Notification createFromParcel(Parcel in) {
                return new Notification(in);
            }

            @Override
            public Notification[] newArray(int size) {
                return new Notification[size];
            }
        };
    }
}
