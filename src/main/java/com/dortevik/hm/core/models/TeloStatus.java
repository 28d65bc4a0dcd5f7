/*
 * Describes the current state of a controller: pairing and pause flags, its connection status, a
 * numeric configuration code, a list of newly found devices and a maintenance mode, all bound by
 * Gson to JSON keys. Enum fields map to JSON strings through their annotations, while the
 * configuration code stays an int and becomes an enum only when read through
 * getControllerConfigureStatus. Instances compare by value and travel as Parcelables, with enums
 * written as ordinals and -1 for null.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

public class TeloStatus extends BaseModel implements Parcelable {

    @SerializedName("pairingMode")
    private boolean pairingMode;

    @SerializedName("notificationPause")
    private boolean notificationPause;

    /**
     * Starts as UNKNOWN, and the device list below starts empty; when Gson builds the object
     * through the no-arg constructor, a key missing from the JSON leaves these defaults in place.
     */
    @SerializedName("controllerConnectionStatus")
    private ConnectionStatus controllerConnectionStatus = ConnectionStatus.UNKNOWN;

    @SerializedName("controllerConfigurationStatus")
    private int controllerConfigurationStatus;

    @SerializedName("newDevices")
    private ArrayList<Device> newDevices = new ArrayList<>();

    @SerializedName("maintenanceMode")
    private MaintenanceMode maintenanceMode;

    public TeloStatus() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TeloStatus that = (TeloStatus) o;

        // Enums are compared by identity, and the device lists through Objects.equals, which is
        // null-safe and otherwise uses the list's own element-wise equals.
        return pairingMode == that.pairingMode &&
                notificationPause == that.notificationPause &&
                controllerConfigurationStatus == that.controllerConfigurationStatus &&
                controllerConnectionStatus == that.controllerConnectionStatus &&
                Objects.equals(newDevices, that.newDevices) &&
                maintenanceMode == that.maintenanceMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                pairingMode,
                notificationPause,
                controllerConnectionStatus,
                controllerConfigurationStatus,
                newDevices,
                maintenanceMode
        );
    }

    /**
     * Returns the held list itself, so changes a caller makes to it change this status and its
     * equals and hashCode results.
     */
    public ArrayList<Device> getNewDevices() {
        return newDevices;
    }

    public ConnectionStatus getControllerConnectionStatus() {
        return controllerConnectionStatus;
    }

    /**
     * Maps the raw code on each call; e.g. 1 gives BASE_CONFIGURING, while 7 or -1 gives UNKNOWN.
     */
    public ControllerConfigureStatus getControllerConfigureStatus() {
        return ControllerConfigureStatus.fromInteger(controllerConfigurationStatus);
    }

    /**
     * Only ONLINE or OFFLINE can be set this way; NEVER_WAS_ONLINE and UNKNOWN come only from
     * JSON, the field default or a Parcel.
     */
    public void setOnline(boolean online) {
        if (online) {
            this.controllerConnectionStatus = ConnectionStatus.ONLINE;
        }else {
            this.controllerConnectionStatus = ConnectionStatus.OFFLINE;
        }
    }

    public enum ConnectionStatus {
        @SerializedName("OFFLINE")
        OFFLINE("OFFLINE"),
        @SerializedName("ONLINE")
        ONLINE("ONLINE"),
        @SerializedName("NEVER_WAS_ONLINE")
        NEVER_WAS_ONLINE("NEVER_WAS_ONLINE"),
        @SerializedName("UNKNOWN")
        UNKNOWN("UNKNOWN");


        private final String value;

        ConnectionStatus(String value) {
            this.value = value;
        }
    }

    public enum ControllerConfigureStatus {
        UNKNOWN(-1),
        BASE_READY_TO_WORK(0),
        BASE_CONFIGURING(1),
        BASE_BOOTING(2);

        private final int value;

        ControllerConfigureStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value outside 0 to 2 falls to UNKNOWN, so an unexpected code maps to a constant
         * rather than throwing.
         */
        public static ControllerConfigureStatus fromInteger(int value) {
            switch (value) {
                case 0:
                    return BASE_READY_TO_WORK;
                case 1:
                    return BASE_CONFIGURING;
                case 2:
                    return BASE_BOOTING;
                default:
                    return UNKNOWN;
            }
        }
    }

    public MaintenanceMode getMaintenanceMode() {
        return maintenanceMode;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.pairingMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notificationPause ? (byte) 1 : (byte) 0);
        // Stores the constant's declaration position, e.g. ONLINE as 1, or -1 for null; the Parcel
        // constructor indexes values() with it, so both ends need the same constant order.
        dest.writeInt(this.controllerConnectionStatus == null ? -1 : this.controllerConnectionStatus.ordinal());
        dest.writeInt(this.controllerConfigurationStatus);
        // A null list is written with a length of -1 and comes back from createTypedArrayList as
        // null rather than empty.
        dest.writeTypedList(this.newDevices);
        dest.writeInt(this.maintenanceMode != null ? this.maintenanceMode.ordinal() : -1);
    }

    protected TeloStatus(Parcel in) {
        this.pairingMode = in.readByte() != 0;
        this.notificationPause = in.readByte() != 0;
        int tmpControllerConnectionStatus = in.readInt();
        // A -1 becomes null here, not UNKNOWN, so a status whose connection field was null comes
        // back null after a round trip.
        this.controllerConnectionStatus = tmpControllerConnectionStatus == -1 ? null : ConnectionStatus.values()[tmpControllerConnectionStatus];
        this.controllerConfigurationStatus = in.readInt();
        this.newDevices = in.createTypedArrayList(Device.CREATOR);
        int tmpMaintenanceMode = in.readInt();
        this.maintenanceMode = tmpMaintenanceMode == -1 ? null : MaintenanceMode.values()[tmpMaintenanceMode];
    }

    /**
     * Gson maps each JSON string to the constant whose annotation names it.
     */
    public enum MaintenanceMode {
        @SerializedName("off")
        OFF("off"),
        @SerializedName("teloUpgrade")
        TELO_UPGRADE("teloUpgrade"),
        @SerializedName("orUpgrade")
        OR_UPGRADE("orUpgrade"),
        @SerializedName("teloAndOrStep1Upgrade")
        TELO_AND_OR_STEP1_UPGRADE("teloAndOrStep1Upgrade"),
        @SerializedName("teloAndOrStep2Upgrade")
        TELO_AND_OR_STEP2_UPGRADE("teloAndOrStep2Upgrade"),
        @SerializedName("teloUpgradeNotified")
        TELO_UPGRADE_NOTIFIED("teloUpgradeNotified"),
        @SerializedName("orUpgradeNotified")
        OR_UPGRADE_NOTIFIED("orUpgradeNotified"),
        @SerializedName("teloAndOrStep1UpgradeNotified")
        TELO_AND_OR_STEP1_UPGRADE_NOTIFIED("teloAndOrStep1UpgradeNotified"),
        @SerializedName("teloAndOrStep2UpgradeNotified")
        TELO_AND_OR_STEP2_UPGRADE_NOTIFIED("teloAndOrStep2UpgradeNotified");

        private final String value;

        MaintenanceMode(String value) {
            this.value = value;
        }
    }

    public static final Creator<TeloStatus> CREATOR = new Creator<TeloStatus>() {
        @Override
        public TeloStatus createFromParcel(Parcel source) {
            return new TeloStatus(source);
        }

        @Override
        public TeloStatus[] newArray(int size) {
            return new TeloStatus[size];
        }
    };
}
