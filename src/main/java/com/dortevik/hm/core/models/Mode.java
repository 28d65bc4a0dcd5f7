/*
 * Models a security mode: id, name, mobile name, exit-delay flag, a Type, its run settings and its
 * notification settings. Type converts between enum constants and API strings, and falls back to
 * CUSTOM for unknown or empty text. RunSettings holds whether the mode is current or paused, plus
 * its list of ModeSchedule entries. Each ModeSchedule holds one start time and a days value. All
 * three classes are Parcelable and write and read their fields in one fixed order, and Mode nests
 * RunSettings and NotificationSettings as parcelables of their own.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm.utils.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Mode extends BaseModel implements Parcelable {

    @SerializedName("id")
    private long id = 0;

    @SerializedName("name")
    private String name;

    @SerializedName("mobileName")
    private String mobileName;

    @SerializedName("exitDelayEnabled")
    private boolean exitDelayEnabled;

    /**
     * Has no Gson name. The constructors that are not Parcel-based set it to CUSTOM through
     * this(), and the Parcel constructor rebuilds it from its API string.
     */
    private Type type;

    @SerializedName("runSettings")
    private RunSettings runSettings;

    @SerializedName("deviceNotificationSettings")
    private NotificationSettings notificationSettings;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public RunSettings getRunSettings() {
        return runSettings;
    }

    /**
     * Delegates to runSettings, so this method and setRunCurrent both need runSettings to be
     * non-null.
     */
    public boolean isRunCurrent() {
        return runSettings.isCurrent();
    }

    public void setRunCurrent(boolean enable) {
        runSettings.setCurrent(enable);
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public void setNotificationSettings(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    public boolean isExitDelayEnabled() {
        return exitDelayEnabled;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public void setExitDelayEnabled(boolean exitDelayEnabled) {
        this.exitDelayEnabled = exitDelayEnabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        // The type is written as its API string, such as Home for HOME, and Type.fromString parses
        // it back.
        dest.writeString(Type.toApiString(this.type));
        dest.writeParcelable(this.runSettings, flags);
        dest.writeParcelable(this.notificationSettings, flags);
        dest.writeString(this.mobileName);
        dest.writeByte(this.exitDelayEnabled ? (byte) 1 : (byte) 0);
    }

    protected Mode(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        String typeString =in.readString();
        // A null or empty string gives CUSTOM, and so does any text that fromString does not know.
        this.type = TextUtils.isEmpty(typeString) ? Type.CUSTOM : Type.fromString(typeString);
        // Each nested object is read with its own class loader, in the same order it was written.
        this.runSettings = in.readParcelable(RunSettings.class.getClassLoader());
        this.notificationSettings = in.readParcelable(NotificationSettings.class.getClassLoader());
        this.mobileName = in.readString();
        this.exitDelayEnabled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Mode> CREATOR = new Parcelable.Creator<Mode>() {
        @Override
        public Mode createFromParcel(Parcel source) {
            return new Mode(source);
        }

        @Override
        public Mode[] newArray(int size) {
            return new Mode[size];
        }
    };

    /**
     * Private base constructor that the public constructors chain to through this(), so type
     * starts as CUSTOM.
     */
    private Mode() {
        this.type = Type.CUSTOM;
    }

    public Mode(long id) {
        this();
        this.id = id;
    }

    public Mode(long id, String name, RunSettings runSettings) {
        this();
        this.id = id;
        this.name = name;
        this.runSettings = runSettings;
    }

    /**
     * Each constant carries the exact string the API uses, and fromString reverses the mapping.
     */
    public enum Type {
        HOME("Home"),
        AWAY("Away"),
        NIGHT("Night"),
        VACATION("Vacation"),
        OFF("Off"),
        CUSTOM("Custom");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        static String toApiString(Type type) {
            return type.value;
        }

        /**
         * Matching is exact and case-sensitive, so "home" gives CUSTOM. A null text throws
         * NullPointerException from the String switch.
         */
        public static Type fromString(String text) {
            switch (text) {
                case "Home":
                    return HOME;
                case "Away":
                    return AWAY;
                case "Night":
                    return NIGHT;
                case "Vacation":
                    return VACATION;
                case "Off":
                    return OFF;
                case "Custom":
                    return CUSTOM;
                default:
                    return CUSTOM;
            }
        }
    }


    public static class RunSettings extends BaseModel implements Parcelable {
        @SerializedName("current")
        private boolean current;

        @SerializedName("paused")
        private boolean paused;

        /**
         * Starts as an empty list so the Parcel constructor has a list for readList to fill. The
         * public constructor replaces it with the caller's list reference.
         */
        @SerializedName("modeSchedules")
        private List<ModeSchedule> modeSchedules = new ArrayList<>();


        public List<ModeSchedule> getModeSchedules() {
            return modeSchedules;
        }

        /**
         * Package-private; code outside the package goes through Mode.isRunCurrent and
         * Mode.setRunCurrent.
         */
        boolean isCurrent() {
            return current;
        }

        void setCurrent(boolean enable) {
            current = enable;
        }

        // Parcelable
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Booleans are written as ints, and only 1 reads back as true.
            dest.writeInt(current ? 1 : 0);
            dest.writeInt(paused ? 1 : 0);
            dest.writeList(modeSchedules);
        }

        private RunSettings(Parcel in) {
            current = in.readInt() == 1;
            paused = in.readInt() == 1;
            // readList appends into the list made by the field initializer, which runs before this
            // constructor body.
            in.readList(modeSchedules, ModeSchedule.class.getClassLoader());
        }

        public static final Creator<RunSettings> CREATOR = new Creator<RunSettings>() {
            @Override
            public RunSettings createFromParcel(Parcel source) {
                return new RunSettings(source);
            }

            @Override
            public RunSettings[] newArray(int size) {
                return new RunSettings[size];
            }
        };

        public RunSettings(boolean current, boolean paused, List<ModeSchedule> modeSchedules) {
            this.current = current;
            this.paused = paused;
            this.modeSchedules = modeSchedules;
        }
    }

    public static class ModeSchedule extends BaseModel implements Parcelable{
        @SerializedName("id")
        private long scheduleId;

        @SerializedName("startTime")
        private String startTime;

        @SerializedName("days")
        private int days;

        /**
         * Has no Gson name; it is filled through setModeId, the copy constructor or the parcel.
         */
        private long modeId;
        private DateUtils.DaysOfWeek closestDay;

        public long getScheduleId() {
            return scheduleId;
        }

        public String getStartTime() {
            // A null start time is replaced by "0:00" and stored, so this getter also changes the
            // object.
            if (startTime == null) {
                startTime = "0:00";
            }
            return startTime;
        }

        public int getDays() {
            return days;
        }

        public long getModeId() {
            return modeId;
        }

        public void setScheduleId(long scheduleId) {
            this.scheduleId = scheduleId;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setModeId(long modeId) {
            this.modeId = modeId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ModeSchedule that = (ModeSchedule) o;
            // closestDay takes part in equality, but writeToParcel does not write it, so it comes
            // back null after a parcel round trip.
            return scheduleId == that.scheduleId &&
                    days == that.days &&
                    modeId == that.modeId &&
                    Objects.equals(startTime, that.startTime) &&
                    closestDay == that.closestDay;
        }

        @Override
        public int hashCode() {
            return Objects.hash(scheduleId, startTime, days, modeId, closestDay);
        }

        @Override
        public String toString() {
            return "ModeSchedule{" +
                    "mScheduleId=" + scheduleId +
                    ", mStartTime='" + startTime + '\'' +
                    ", mDays=" + days +
                    ", mModeId=" + modeId +
                    ", mClosestDay=" + closestDay +
                    '}';
        }

        // Parcelable
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.scheduleId);
            dest.writeString(this.startTime);
            dest.writeInt(this.days);
            dest.writeLong(this.modeId);
        }

        public ModeSchedule() {
            // Defaults: schedule id 0, start time "0:00" and days 0.
            this(0, "0:00", 0);
        }

        public ModeSchedule(long scheduleId, String startTime, int days) {
            this.scheduleId = scheduleId;
            this.startTime = startTime;
            this.days = days;
        }

        /**
         * Copies the start time through getStartTime, so a null start time becomes "0:00" in both
         * the copy and the source. closestDay is not copied.
         */
        public ModeSchedule(ModeSchedule modeSchedule) {
            this.scheduleId = modeSchedule.getScheduleId();
            this.startTime = modeSchedule.getStartTime();
            this.days = modeSchedule.getDays();
            this.modeId = modeSchedule.getModeId();
        }

        private ModeSchedule(Parcel in) {
            this.scheduleId = in.readLong();
            this.startTime = in.readString();
            this.days = in.readInt();
            this.modeId = in.readLong();
        }

        public static final Creator<ModeSchedule> CREATOR = new Creator<ModeSchedule>() {
            @Override
            public ModeSchedule createFromParcel(Parcel source) {
                return new ModeSchedule(source);
            }

            @Override
            public ModeSchedule[] newArray(int size) {
                return new ModeSchedule[size];
            }
        };
    }
}
