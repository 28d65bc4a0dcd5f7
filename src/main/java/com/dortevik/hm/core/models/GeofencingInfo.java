/*
 * Holds a home geofence setup: whether it is on, a location label, a size code, coordinates, and
 * the mode ids to switch to on arrival and on departure. The size code 0, 1 or 2 maps to a 150,
 * 250 or 500 meter radius and to a display name, while sizeCode and radiusForSize go the other
 * way, starting from a name. Gson names map the fields to JSON. The Parcelable methods write and
 * read the same seven fields in one fixed order.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class GeofencingInfo extends BaseModel implements Parcelable{


    /**
     * Milliseconds: 5 * 60 * 1000 = 300000, which is five minutes; getRefreshInterval returns it.
     */
    public static final int REFRESH_INTERVAL = 5 * 60 * 1000;

    public static final String SIZE_SMALL_NAME = "Small";
    public static final String SIZE_MEDIUM_NAME = "Medium";
    public static final String SIZE_LARGE_NAME = "Large";

    /**
     * Radius in meters for each size code.
     */
    private static final float SIZE_SMALL = 150f;
    private static final float SIZE_MEDIUM = 250f;
    private static final float SIZE_LARGE = 500f;

    @SerializedName("geofencingEnabled")
    private boolean enabled;

    @SerializedName("location")
    private String location;

    /**
     * A size code, not meters: 0 is small, 1 medium and 2 large; getRadiusMeters converts it.
     */
    @SerializedName("radius")
    private int radius;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("latitude")
    private double latitude;

    /**
     * Ids of the modes used on arrival and on departure; they stay 0 until set.
     */
    @SerializedName("arrivedHomeModeId")
    private long arrivedHomeModeId;

    @SerializedName("leftHomeModeId")
    private long leftHomeModeId;


    public int getRadius() {
        return radius;
    }

    public GeofencingInfo() {

    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Any code other than 0 or 2 falls through to medium, so 1, 7 or -1 all give 250.
     */
    public float getRadiusMeters() {
        switch (radius) {
            case 0:
                return SIZE_SMALL;
            case 2:
                return SIZE_LARGE;
            case 1:
            default:
                return SIZE_MEDIUM;
        }
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getArrivedHomeModeId() {
        return arrivedHomeModeId;
    }

    public long getLeftHomeModeId() {
        return leftHomeModeId;
    }

    public void setArrivedHomeModeId(long modeId) {
        this.arrivedHomeModeId = modeId;
    }

    public void setLeftHomeModeId(long modeId) {
        this.leftHomeModeId = modeId;
    }

    /**
     * Uses the same code mapping as getRadiusMeters, so an unknown code is reported as Medium.
     */
    public String getSizeName() {
        switch (radius) {
            case 0:
                return SIZE_SMALL_NAME;
            case 2:
                return SIZE_LARGE_NAME;
            case 1:
            default:
                return SIZE_MEDIUM_NAME;
        }
    }

    /**
     * Returns the same fixed string whatever the fields of this instance hold.
     */
    public String getServiceUuid() {
        return "aff7d815-ece6-46ab-84c1-db78f049f682";
    }

    public int getRefreshInterval() {
        return REFRESH_INTERVAL;
    }

    @Override
    public String toString() {
        return "Enabled: " + enabled + ", location" + location + ", radius "
                + radius + ", lng " + longitude + ", ltd " + latitude +
                ", arrive: " + arrivedHomeModeId + ", left: " + leftHomeModeId;
    }

    /**
     * Reverses getSizeName: Large gives 2, Small gives 0 and anything else gives 1. A null name
     * throws NullPointerException, as any Java switch on a null String does.
     */
    public static int sizeCode(String name) {
        switch (name) {
            case SIZE_LARGE_NAME:
                return 2;
            case SIZE_SMALL_NAME:
                return 0;
            case SIZE_MEDIUM_NAME:
                return 1;
            default:
                return 1;
        }
    }

    /**
     * Maps a name straight to meters, so Large gives 500.0 and an unknown name gives 250.0. A null
     * name throws, as in sizeCode.
     */
    public static double radiusForSize(String name) {
        switch (name) {
            case SIZE_LARGE_NAME:
                return SIZE_LARGE;
            case SIZE_SMALL_NAME:
                return SIZE_SMALL;
            case SIZE_MEDIUM_NAME:
                return SIZE_MEDIUM;
            default:
                return SIZE_MEDIUM;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // GeofencingInfo.
        if (o == null || getClass() != o.getClass()) return false;
        GeofencingInfo that = (GeofencingInfo) o;
        return enabled == that.enabled &&
                radius == that.radius &&
                Double.compare(that.longitude, longitude) == 0 &&
                Double.compare(that.latitude, latitude) == 0 &&
                arrivedHomeModeId == that.arrivedHomeModeId &&
                leftHomeModeId == that.leftHomeModeId &&
                Objects.equals(location, that.location);
    }

    @Override
    public int hashCode() {

        // Hashes the same seven fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(enabled, location, radius, longitude, latitude, arrivedHomeModeId, leftHomeModeId);
    }


    // Parcelable implementation:
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. The boolean is
        // written as one byte.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.location);
        dest.writeInt(this.radius);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeLong(this.arrivedHomeModeId);
        dest.writeLong(this.leftHomeModeId);
    }

    protected GeofencingInfo(Parcel in) {
        // Any nonzero byte reads back as true.
        this.enabled = in.readByte() != 0;
        this.location = in.readString();
        this.radius = in.readInt();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.arrivedHomeModeId = in.readLong();
        this.leftHomeModeId = in.readLong();
    }

    public static final Parcelable.Creator<GeofencingInfo> CREATOR = new Parcelable.Creator<GeofencingInfo>() {
        @Override
        public GeofencingInfo createFromParcel(Parcel source) {
            return new GeofencingInfo(source);
        }

        @Override
        public GeofencingInfo[] newArray(int size) {
            return new GeofencingInfo[size];
        }
    };
}
