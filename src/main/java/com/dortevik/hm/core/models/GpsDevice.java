/*
 * Models a tracked phone as the server reports it: identifier, name, a three-way geofencing flag,
 * presence state, permission state, time of last change, current mode and location. Getters turn
 * nulls into defaults (empty identifier, Unknown state, false flag). The state-text methods build
 * a localized label from the state's string resource and a relative date, and both go through
 * formatState. Equality and hashing rest on the identifier alone. The nested factory moves devices
 * in and out of dashboard Container objects, and the State enum carries the icon, text and color
 * resources for each state.
 */
package com.dortevik.hm.core.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.R;
import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm.ui.dashboard.Container;
import com.dortevik.hm.utils.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GpsDevice extends BaseModel implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("identificator")
    private String identificator;

    @SerializedName("name")
    private String name;

    /**
     * Boxed: null means the server sent no setting, which hasGeofencingSetting tells apart from
     * false.
     */
    @SerializedName("geofencingEnabled")
    private Boolean geofencingEnabled;

    @SerializedName("currentState")
    private State state;

    /**
     * The value 1 means granted; see isGeoPermissionGranted.
     */
    @SerializedName("geoPermissionState")
    private int geoPermissionState;

    /**
     * Epoch milliseconds of the last state change; formatState reads 0 as no time known.
     */
    @SerializedName("stateChangeTimestamp")
    private long stateChangeTimestamp;

    @SerializedName("currentMode")
    private Mode mode;

    @SerializedName("location")
    private String location;

    public String getIdentificator() {
        // Null becomes an empty string, so callers can compare the result without a null check.
        return identificator == null ? "" : identificator;
    }

    public boolean isGeofencingEnabled() {
        return geofencingEnabled != null && geofencingEnabled;
    }

    public boolean hasGeofencingSetting() {
        return geofencingEnabled != null;
    }

    public boolean isGeoPermissionGranted() {
        return geoPermissionState == 1;
    }

    public int getGeoPermissionState() {
        return geoPermissionState;
    }

    public State getState() {
        return state == null ? State.Unknown : state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Date getStateChangeDate() {
        return new Date(stateChangeTimestamp);
    }

    public long getLastUpdate() {
        return stateChangeTimestamp;
    }

    public void setLastUpdate(long lastUpdate) {
        this.stateChangeTimestamp = lastUpdate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * When the change happened today, a comma separates the state text and the date text, as in
     * "Home, <date text>"; on other days a space joins them. This method passes false to
     * getRelativeDateTime, while getLastChangeText passes true.
     */
    public String getStateChangeText(Context context) {
        Date date = getStateChangeDate();
        String pattern = DateUtils.isToday(date) ? "%s, %s" : "%s %s";
        return formatState(context, pattern, DateUtils.getRelativeDateTime(context, date, false));
    }

    public String getLastChangeText(Context context) {
        return formatState(context, "%s %s", DateUtils.getRelativeDateTime(context, getStateChangeDate(), true));
    }

    public void setGeoPermissionState(int geoPermissionState) {
        this.geoPermissionState = geoPermissionState;
    }

    public void setGeofencingEnabled(boolean geofencingEnabled) {
        this.geofencingEnabled = geofencingEnabled;
    }

    public void setIdentificator(String identificator) {
        this.identificator = identificator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Two devices are equal when their identificators match, whatever their id, name or state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GpsDevice that = (GpsDevice) o;

        return identificator.equals(that.identificator);

    }

    @Override
    public int hashCode() {
        // Hashes only the identificator, to agree with equals.
        return identificator.hashCode();
    }

    /**
     * An Unknown state gives an empty string. A zero timestamp gives the state text alone.
     * Otherwise the format receives the state text first and dateText second.
     */
    private String formatState(Context context, String format, String dateText) {
        if (getState() == State.Unknown)
            return "";

        if (stateChangeTimestamp == 0) {
            return context.getString(getState().getDeviceStateTextId());
        }

        return String.format(format, context.getString(getState().getDeviceStateTextId()), dateText);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly.
        dest.writeInt(this.id);
        dest.writeString(this.identificator);
        dest.writeString(this.name);
        dest.writeValue(this.geofencingEnabled);
        // The state is written as its ordinal, or -1 for null, so the order of the State constants
        // must stay the same on both sides.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        dest.writeInt(this.geoPermissionState);
        dest.writeLong(this.stateChangeTimestamp);
        dest.writeParcelable(this.mode, flags);
        dest.writeString(this.location);
    }

    public GpsDevice() {
    }

    protected GpsDevice(Parcel in) {
        this.id = in.readInt();
        this.identificator = in.readString();
        this.name = in.readString();
        // readValue brings back the Boolean including null, which keeps the three-way flag intact.
        this.geofencingEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        int tmpState = in.readInt();
        // -1 brings back null, which getState still reports as Unknown.
        this.state = tmpState == -1 ? null : State.values()[tmpState];
        this.geoPermissionState = in.readInt();
        this.stateChangeTimestamp = in.readLong();
        this.mode = in.readParcelable(Mode.class.getClassLoader());
        this.location = in.readString();
    }

    public static final Parcelable.Creator<GpsDevice> CREATOR = new Parcelable.Creator<GpsDevice>() {
        @Override
        public GpsDevice createFromParcel(Parcel source) {
            return new GpsDevice(source);
        }

        @Override
        public GpsDevice[] newArray(int size) {
            return new GpsDevice[size];
        }
    };

    /**
     * Each constant holds resource ids for a small icon, a large icon, its state text and its text
     * color. Gson maps the JSON strings Home, Away and Unknown onto these constants.
     */
    public enum State {
        @SerializedName("Home")
        Home(R.drawable.ic_smartphone_18dp, R.drawable.ic_gps_device, R.string.homeGpsDevice, R.color.colorTextGreen),
        @SerializedName("Away")
        Away(R.drawable.ic_smartphone_18dp, R.drawable.ic_gps_device, R.string.awayGpsDevice, R.color.colorTextBlue),
        @SerializedName("Unknown")
        Unknown(R.drawable.ic_smartphone_18dp, R.drawable.ic_gps_device, R.string.emptyGpsDevice, R.color.colorTextBlue);

        private int deviceIconId, deviceLargeIconId, deviceStateTextId, deviceStateTextColorId;

        State(int iconId, int largeIconId, int stateTextId, int stateTextColorId) {
            deviceIconId = iconId;
            deviceLargeIconId = largeIconId;
            deviceStateTextId = stateTextId;
            deviceStateTextColorId = stateTextColorId;
        }

        public int getDeviceIconId() {
            return deviceIconId;
        }

        public int getDeviceLargeIconId() {
            return deviceLargeIconId;
        }

        public int getDeviceStateTextId() {
            return deviceStateTextId;
        }

        public int getDeviceStateTextColorId() {
            return deviceStateTextColorId;
        }
    }

    /**
     * Stateless singleton that wraps devices in Container objects and unwraps them; the private
     * constructor keeps INSTANCE as the only instance.
     */
    public static class GpsDeviceFactory {

        public static final GpsDeviceFactory INSTANCE = new GpsDeviceFactory();

        private GpsDeviceFactory() {
        }

        public Container toContainer(GpsDevice device) {
            return Container.of(device, GpsDevice.class);
        }

        public GpsDevice fromContainer(Container container) {
            // The cast throws ClassCastException if the container holds anything other than a
            // GpsDevice.
            return (GpsDevice) container.getValue();
        }

        public void putDevice(Container container, GpsDevice device) {
            container.setValue(device);
        }

        /**
         * Stores the new device only when both identifiers match, after getIdentificator has
         * turned null into an empty string, and returns whether it stored it. Two null identifiers
         * therefore count as a match.
         */
        public boolean replaceIfSameId(Container container, GpsDevice gpsDevice) {
            if (fromContainer(container).getIdentificator().equals(gpsDevice.getIdentificator())) {
                putDevice(container, gpsDevice);
                return true;
            }
            return false;
        }
    }
}
