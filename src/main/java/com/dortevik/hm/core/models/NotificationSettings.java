/*
 * Models the per-mode notification preferences for one device; Gson maps it to JSON through the
 * field names, and Android passes it between components as a Parcel. Each channel status is stored
 * as its raw JSON string and each condition as its raw integer. The typed getters decode these
 * through Status.fromString and Condition.fromInteger, and the setters encode them back. Unknown
 * values therefore read as UNDEFINED or DISABLED, while the stored raw value stays as received
 * until a setter runs. The Mode-and-device-type constructor builds defaults by branching on mode
 * type and device type, and reuses the siren and action lists of the mode's existing settings.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettings extends BaseModel implements Parcelable {
    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Fields are written in exactly the order the Parcel constructor reads them: mode id, five
        // channel strings, siren list, promonitoring, the two conditions, then actions. Adding or
        // moving a write here without the matching read shifts every later field.
        dest.writeLong(this.modeId);
        dest.writeString(this.pushStatus);
        dest.writeString(this.teloStatus);
        dest.writeString(this.emailStatus);
        dest.writeString(this.phoneStatus);
        dest.writeString(this.smsStatus);
        // writeTypedList writes each SirenSettings through its own writeToParcel; a null list is
        // read back as null by createTypedArrayList.
        dest.writeTypedList(this.sirenSettings);
        dest.writeString(this.promonitoringStatus);
        dest.writeInt(this.conditionRaised);
        dest.writeInt(this.conditionCeased);
        dest.writeTypedList(this.actions);
    }

    /** Copy constructor. */
    public NotificationSettings(final NotificationSettings notificationSettings) {
        this.modeId = notificationSettings.getModeId();
        // Statuses are copied through the typed getters, so they are normalized: a null or
        // unrecognized string becomes "undefined". For example, a source whose pushStatus is null
        // gives "undefined" here.
        this.pushStatus = notificationSettings.getPush().getValue();
        this.teloStatus = notificationSettings.getTelo().getValue();
        this.emailStatus = notificationSettings.getEmail().getValue();
        this.phoneStatus = notificationSettings.getPhone().getValue();
        this.smsStatus = notificationSettings.getSms().getValue();
        // This is a new ArrayList holding the same SirenSettings objects as the source, so
        // changing a siren's status through either instance affects both. getSirenSettings never
        // returns null, so the copy always has a list even when the source's field was null.
        this.sirenSettings = new ArrayList<>(notificationSettings.getSirenSettings());
        this.promonitoringStatus = notificationSettings.getPromonitoring().getValue();
        // Conditions are also normalized: any source code outside 0..18 is copied as 0, the value
        // of DISABLED.
        this.conditionRaised = notificationSettings.getConditionRaised().getValue();
        this.conditionCeased = notificationSettings.getConditionCeased().getValue();
        // Same shallow copy for actions; the Action elements are shared with the source.
        this.actions = new ArrayList<>(notificationSettings.getActions());
    }

    /**
     * Builds default settings for a device of the given type in the given mode. Every channel
     * starts off, the raised condition is IMMEDIATELY and the ceased condition DISABLED, then
     * selected channels are switched on by mode and device type. The mode must not be null, since
     * its id is read first.
     */
    public NotificationSettings(final Mode mode, final Device.Type deviceType) {
        this.modeId = mode.getId();

        this.pushStatus = Status.OFF.getValue();
        this.teloStatus = Status.OFF.getValue();
        this.emailStatus = Status.OFF.getValue();
        this.phoneStatus = Status.OFF.getValue();
        this.smsStatus = Status.OFF.getValue();
        this.promonitoringStatus = Status.OFF.getValue();

        this.conditionRaised = Condition.IMMEDIATELY.getValue();
        this.conditionCeased = Condition.DISABLED.getValue();

        // The siren and action lists are taken from the mode's current settings without copying,
        // so this instance and the mode's settings refer to the same list objects.
        final NotificationSettings originalSettings = mode.getNotificationSettings();
        if (originalSettings != null) {
            this.sirenSettings = originalSettings.sirenSettings != null ? originalSettings.sirenSettings : new ArrayList<>();
            // getActions hands back the mode's own list when it is set, or a fresh empty list when
            // it is null, so actions is never null here.
            this.actions = originalSettings.getActions();
        } else {
            this.sirenSettings = new ArrayList<>();
            this.actions = new ArrayList<>();
        }

        // A mode id of 0 takes the else branch, which turns on push and telo whatever the device
        // type.
        if (this.modeId != 0) {
            // Door, window and garage-door sensors: HOME and OFF turn on telo only; AWAY, NIGHT
            // and VACATION turn on push only; any other mode type leaves every channel off.
            if (deviceType == Device.Type.DOOR_SENSOR || deviceType == Device.Type.WINDOW_SENSOR
                    || deviceType == Device.Type.GARAGE_DOOR) {
                if (mode.getType() == Mode.Type.HOME) {
                    this.teloStatus = Status.ON.getValue();
                } else if (mode.getType() == Mode.Type.AWAY) {
                    this.pushStatus = Status.ON.getValue();
                } else if (mode.getType() == Mode.Type.NIGHT) {
                    this.pushStatus = Status.ON.getValue();
                } else if (mode.getType() == Mode.Type.VACATION) {
                    this.pushStatus = Status.ON.getValue();
                } else if (mode.getType() == Mode.Type.OFF) {
                    this.teloStatus = Status.ON.getValue();
                }
            } else if (deviceType == Device.Type.MOTION_DETECTOR || deviceType == Device.Type.MOTION_DETECTOR_SERCOMM) {
                if (mode.getType() == Mode.Type.AWAY) {
                    this.pushStatus = Status.ON.getValue();
                } else if (mode.getType() == Mode.Type.VACATION) {
                    this.pushStatus = Status.ON.getValue();
                }

                this.conditionRaised = Condition.IMMEDIATELY.getValue();
            } else if (deviceType == Device.Type.WATER_LEAKAGE) {
                this.pushStatus = Status.ON.getValue();
            } else if (deviceType == Device.Type.SMOKE_DETECTOR) {
                this.pushStatus = Status.ON.getValue();

                this.conditionRaised = Condition.IMMEDIATELY.getValue();
            } else if (deviceType == Device.Type.NEST_SMOKE) {
                this.pushStatus = Status.ON.getValue();

                this.conditionRaised = Condition.IMMEDIATELY.getValue();
                this.conditionCeased = Condition.IMMEDIATELY.getValue();
            } else if (deviceType == Device.Type.SIREN) {
                if (mode.getType() == Mode.Type.AWAY) {
                    this.pushStatus = Status.ON.getValue();
                } else if (mode.getType() == Mode.Type.NIGHT) {
                    this.pushStatus = Status.ON.getValue();
                } else {
                    this.pushStatus = Status.ON.getValue();
                    this.teloStatus = Status.ON.getValue();
                }

                this.conditionRaised = Condition.IMMEDIATELY.getValue();
            } else {
                this.pushStatus = Status.ON.getValue();
                this.teloStatus = Status.ON.getValue();
            }
        } else {
            // Email, phone and SMS are already off from the defaults set above; only push and telo
            // actually change in this branch.
            this.pushStatus = Status.ON.getValue();
            this.teloStatus = Status.ON.getValue();
            this.emailStatus = Status.OFF.getValue();
            this.phoneStatus = Status.OFF.getValue();
            this.smsStatus = Status.OFF.getValue();
        }

    }

    /**
     * Channel state as carried in JSON; each constant maps to a fixed lowercase string.
     */
    public enum Status {
        ON("on"),
        OFF("off"),
        UNDEFINED("undefined");

        /** Value of the status in JSON representation */
        private final String value;

        Status(final String value) {
            this.value = value;
        }

        /** Get status from JSON string */
        public static Status fromString(String raw) {
            // A switch on a null String throws NullPointerException, so null is first replaced by
            // "undefined" and decodes to UNDEFINED.
            raw = raw == null ? Status.UNDEFINED.value : raw;

            Status status;

            switch (raw) {
                // default shares the "undefined" case, so any unrecognized string decodes to
                // UNDEFINED. Matching is case-sensitive, so "ON" in uppercase also gives
                // UNDEFINED.
                default:
                case "undefined":
                    status = Status.UNDEFINED;
                    break;
                case "on":
                    status = ON;
                    break;
                case "off":
                    status = OFF;
                    break;
            }

            return status;
        }

        /** Get JSON representation */
        public String getValue() {
            return this.value;
        }
    }

    /**
     * Delay before a notification fires, encoded as an integer code in JSON. The codes follow
     * declaration order, not duration: AFTER_2_MIN is 16 while AFTER_5_MIN is 3, so sorting by
     * value does not sort by delay.
     */
    public enum Condition {
        DISABLED(0),
        IMMEDIATELY(1),
        AFTER_1_MIN(2),
        AFTER_5_MIN(3),
        AFTER_10_MIN(4),
        AFTER_15_MIN(5),
        AFTER_20_MIN(6),
        AFTER_30_MIN(7),
        AFTER_1_HOUR(8),
        AFTER_2_HOURS(9),
        AFTER_3_HOURS(10),
        AFTER_6_HOURS(11),
        AFTER_12_HOURS(12),
        AFTER_24_HOURS(13),
        AFTER_48_HOURS(14),
        AFTER_72_HOURS(15),
        AFTER_2_MIN(16),
        AFTER_3_MIN(17),
        AFTER_4_MIN(18);

        /** Value of the condition in JSON representation */
        private final int value;

        Condition(final int value) {
            this.value = value;
        }

        /** Get condition from JSON integer */
        public static Condition fromInteger(final int rawValue) {
            Condition condition;

            switch (rawValue) {
                // default shares case 0, so any code outside 0..18, negative ones included,
                // decodes to DISABLED. For example, 42 returns DISABLED, whose getValue is 0.
                default:
                case 0:
                    condition = Condition.DISABLED;
                    break;
                case 1:
                    condition = Condition.IMMEDIATELY;
                    break;
                case 2:
                    condition = Condition.AFTER_1_MIN;
                    break;
                case 3:
                    condition = Condition.AFTER_5_MIN;
                    break;
                case 4:
                    condition = Condition.AFTER_10_MIN;
                    break;
                case 5:
                    condition = Condition.AFTER_15_MIN;
                    break;
                case 6:
                    condition = Condition.AFTER_20_MIN;
                    break;
                case 7:
                    condition = Condition.AFTER_30_MIN;
                    break;
                case 8:
                    condition = Condition.AFTER_1_HOUR;
                    break;
                case 9:
                    condition = Condition.AFTER_2_HOURS;
                    break;
                case 10:
                    condition = Condition.AFTER_3_HOURS;
                    break;
                case 11:
                    condition = Condition.AFTER_6_HOURS;
                    break;
                case 12:
                    condition = Condition.AFTER_12_HOURS;
                    break;
                case 13:
                    condition = Condition.AFTER_24_HOURS;
                    break;
                case 14:
                    condition = Condition.AFTER_48_HOURS;
                    break;
                case 15:
                    condition = Condition.AFTER_72_HOURS;
                    break;
                case 16:
                    condition = Condition.AFTER_2_MIN;
                    break;
                case 17:
                    condition = Condition.AFTER_3_MIN;
                    break;
                case 18:
                    condition = Condition.AFTER_4_MIN;
                    break;
            }

            return condition;
        }

        /** Get JSON representation */
        public int getValue() {
            return this.value;
        }
    }

    /**
     * Parcelable creator.
     *
     * @hide
     */
    public static final Parcelable.Creator<NotificationSettings> CREATOR = new Parcelable.Creator<NotificationSettings>() {
        @Override
        public NotificationSettings createFromParcel(final Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields back in the order
            // writeToParcel wrote them.
            return new NotificationSettings(in);
        }

        @Override
        public NotificationSettings[] newArray(final int size) {
            return new NotificationSettings[size];
        }
    };

    /**
     * Mode id.
     */
    @SerializedName("modeId")
    private long modeId;

    /**
     * Push notification status.
     */
    @SerializedName("push")
    private String pushStatus;

    /**
     * Telo notification status.
     */
    @SerializedName("telo")
    private String teloStatus;

    /**
     * Email notification status.
     */
    @SerializedName("email")
    private String emailStatus;

    /**
     * Phone notification status.
     */
    @SerializedName("phone")
    private String phoneStatus;

    /**
     * SMS notification status.
     */
    @SerializedName("sms")
    private String smsStatus;

    /**
     * Siren notification status and device info.
     */
    @SerializedName("siren")
    private List<SirenSettings> sirenSettings;


    /**
     * Promonitoring notification status.
     */
    @SerializedName("promonitoring")
    private String promonitoringStatus;

    /**
     * Condition to enable.
     */
    @SerializedName("conditionRaised")
    private int conditionRaised;

    /**
     * Condition to disable.
     */
    @SerializedName("conditionCeased")
    private int conditionCeased;

    /**
     * Per-device actions. The field can be null, for example after reading a list parcelled as
     * null; getActions hides that from callers.
     */
    @SerializedName("actions")
    private List<Action> actions;

    /**
     * Parcelable pair of a DeviceInfo and a raw status string. getStatus decodes the string like
     * the outer channel statuses, so a null or unknown string reads as UNDEFINED.
     */
    public static class Action implements Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // deviceInfo is written first and status second, the order in which the Parcel
            // constructor reads them.
            dest.writeParcelable(this.deviceInfo, flags);
            dest.writeString(this.status);
        }

        public Action() {}

        protected Action(Parcel in) {
            // The DeviceInfo class loader is passed so that readParcelable can locate DeviceInfo's
            // CREATOR.
            this.deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
            this.status = in.readString();
        }

        public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel source) {
                return new Action(source);
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };

        @SerializedName("deviceInfo")
        private DeviceInfo deviceInfo;

        @SerializedName("status")
        private String status;

        public DeviceInfo getDeviceInfo() { return deviceInfo; }

        public Status getStatus() {
            return Status.fromString(status);
        }

        public void setStatus(Status status) {
            this.status = status.getValue();
        }
    }

    /**
     * Identifies a device by id, name and type string. It does not override equals or hashCode, so
     * comparisons that use it go by instance identity.
     */
    public static class DeviceInfo implements Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as id, name, type; the Parcel constructor below reads them in that order.
            dest.writeLong(this.id);
            dest.writeString(this.name);
            dest.writeString(this.type);
        }

        public DeviceInfo() {}

        protected DeviceInfo(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
            this.type = in.readString();
        }

        public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
            @Override
            public DeviceInfo createFromParcel(Parcel source) {
                return new DeviceInfo(source);
            }

            @Override
            public DeviceInfo[] newArray(int size) {
                return new DeviceInfo[size];
            }
        };

        @SerializedName("id")
        private long id;

        @SerializedName("name")
        private String name;

        @SerializedName("type")
        private String type;

        public long getId() {
            return id;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Decodes the stored telo string on every call; the raw string itself is kept as received.
     */
    public Status getTelo() {
        return Status.fromString(this.teloStatus);
    }

    public void setTelo(final Status status) {
        this.teloStatus = status.getValue();
    }

    /**
     * Decodes the stored integer on every call. An unknown code reads as DISABLED but stays stored
     * unchanged until setConditionCeased runs.
     */
    public Condition getConditionCeased() {
        return Condition.fromInteger(this.conditionCeased);
    }

    public void setConditionCeased(final Condition condition) {
        this.conditionCeased = condition.getValue();
    }

    public Condition getConditionRaised() {
        return Condition.fromInteger(this.conditionRaised);
    }

    public void setConditionRaised(final Condition condition) {
        this.conditionRaised = condition.getValue();
    }

    public Status getPromonitoring() {
        return Status.fromString(this.promonitoringStatus);
    }

    public void setPromonitoring(final Status status) {
        this.promonitoringStatus = status.getValue();
    }

    /**
     * Returns the live list when one is present, so callers can modify it in place. When the field
     * is null, a new empty list is returned and changes to it are not kept.
     */
    public List<SirenSettings> getSirenSettings() {
        return this.sirenSettings != null ? this.sirenSettings : new ArrayList<>();
    }

    /** Get siren notification status. */
    public Status getSirenStatus() {
        // Only the first siren's status is reported: with sirens [on, off] this returns ON. No
        // sirens, whether null or empty, reads as OFF rather than UNDEFINED.
        return this.sirenSettings == null || this.sirenSettings.isEmpty() ?
                Status.OFF : Status.fromString(this.sirenSettings.get(0).getStatus());
    }

    /** Check if setting contains at least one siren device. */
    public boolean hasSirenSettings() {
        return this.sirenSettings != null && !this.sirenSettings.isEmpty();
    }

    /**
     * Writes the same status to every siren in the list. With a null or empty list nothing is
     * stored, so getSirenStatus still reads OFF afterwards.
     */
    public void setSirenStatus(final Status status) {
        if (this.sirenSettings != null) {
            for (final SirenSettings settings : this.sirenSettings) {
                settings.setStatus(status.getValue());
            }
        }
    }

    public long getModeId() {
        return this.modeId;
    }

    public void setModeId(final long modeId) {
        this.modeId = modeId;
    }

    public Status getPhone() {
        return Status.fromString(this.phoneStatus);
    }

    public void setPhone(final Status status) {
        this.phoneStatus = status.getValue();
    }

    /** Get email notification status. */
    public Status getEmail() {
        return Status.fromString(this.emailStatus);
    }

    /** Set email notification status. */
    public void setEmail(final Status status) {
        this.emailStatus = status.getValue();
    }

    /** Get push notification status. */
    public Status getPush() {
        return Status.fromString(this.pushStatus);
    }

    /** Set push notification status. */
    public void setPushStatus(final Status status) {
        this.pushStatus = status.getValue();
    }

    /** Get sms notification status. */
    public Status getSms() {
        return Status.fromString(this.smsStatus);
    }

    /**
     * Same null handling as getSirenSettings: it returns the live list, or a throwaway empty list
     * when the field is null.
     */
    public List<Action> getActions() {
        return this.actions != null ? this.actions : new ArrayList<>();
    }

    /**
     * Stores the given list itself, not a copy; a null list is accepted and reads back as empty
     * through getActions.
     */
    public void setActions(final List<Action> actions) {
        this.actions = actions;
    }

    /** Set sms notification status. */
    public void setSmsStatus(final Status status) {
        this.smsStatus = status.getValue();
    }

    /**
     * Internal constructor
     *
     * @param in such parcel
     */
    protected NotificationSettings(final Parcel in) {
        // Reads in the exact order writeToParcel writes. createTypedArrayList rebuilds each list
        // element through the element class's CREATOR.
        this.modeId = in.readLong();
        this.pushStatus = in.readString();
        this.teloStatus = in.readString();
        this.emailStatus = in.readString();
        this.phoneStatus = in.readString();
        this.smsStatus = in.readString();
        this.sirenSettings = in.createTypedArrayList(SirenSettings.CREATOR);
        this.promonitoringStatus = in.readString();
        this.conditionRaised = in.readInt();
        this.conditionCeased = in.readInt();
        this.actions = in.createTypedArrayList(Action.CREATOR);
    }
}
