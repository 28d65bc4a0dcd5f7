package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import h7.c_2;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Controller status model. Enums travel through the Parcel as ordinals, so reordering constants in
 * ConnectionStatus or MaintenanceMode changes what stored parcels decode to.
 */
public class TeloStatus extends BaseModel implements Parcelable {

    @c_2("pairingMode")
    private boolean pairingMode;

    @c_2("notificationPause")
    private boolean notificationPause;

    /**
     * Defaults to UNKNOWN when the JSON omits the field, though the Parcel constructor can still
     * set it to null.
     */
    @c_2("controllerConnectionStatus")
    private ConnectionStatus controllerConnectionStatus = ConnectionStatus.UNKNOWN;

    /**
     * Kept as a raw int; getControllerConfigureStatus maps it, with anything outside 0 to 2
     * becoming UNKNOWN.
     */
    @c_2("controllerConfigurationStatus")
    private int controllerConfigurationStatus;

    @c_2("newDevices")
    private ArrayList<Device> newDevices = new ArrayList<>();

    @c_2("maintenanceMode")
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

        // Enums compare by identity; the device lists go through Objects.equals, so two null lists
        // are equal.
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

    public ArrayList<Device> getNewDevices() {
        return newDevices;
    }

    public ConnectionStatus getControllerConnectionStatus() {
        return controllerConnectionStatus;
    }

    /**
     * For example, a stored value of 1 gives BASE_CONFIGURING, while 7 or -5 gives UNKNOWN.
     */
    public ControllerConfigureStatus getControllerConfigureStatus() {
        return ControllerConfigureStatus.fromInteger(controllerConfigurationStatus);
    }

    /**
     * Never sets NEVER_WAS_ONLINE or UNKNOWN; those come only from the default or from
     * deserialization.
     */
    public void setOnline(boolean online) {
        if (online) {
            this.controllerConnectionStatus = ConnectionStatus.ONLINE;
        }else {
            this.controllerConnectionStatus = ConnectionStatus.OFFLINE;
        }
    }

    public enum ConnectionStatus {
        @c_2("OFFLINE")
        OFFLINE("OFFLINE"),
        @c_2("ONLINE")
        ONLINE("ONLINE"),
        @c_2("NEVER_WAS_ONLINE")
        NEVER_WAS_ONLINE("NEVER_WAS_ONLINE"),
        @c_2("UNKNOWN")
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
         * Every unmatched value falls to UNKNOWN, so this never throws.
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
        // Uses -1 as the null marker for the enum ordinal; the Parcel constructor maps -1 back to
        // null.
        dest.writeInt(this.controllerConnectionStatus == null ? -1 : this.controllerConnectionStatus.ordinal());
        dest.writeInt(this.controllerConfigurationStatus);
        // A null list is written as a null marker, and createTypedArrayList then returns null
        // rather than an empty list.
        dest.writeTypedList(this.newDevices);
        dest.writeInt(this.maintenanceMode != null ? this.maintenanceMode.ordinal() : -1);
    }

    protected TeloStatus(Parcel in) {
        this.pairingMode = in.readByte() != 0;
        this.notificationPause = in.readByte() != 0;
        int tmpControllerConnectionStatus = in.readInt();
        // Any ordinal other than -1 beyond the enum's range throws ArrayIndexOutOfBoundsException.
        this.controllerConnectionStatus = tmpControllerConnectionStatus == -1 ? null : ConnectionStatus.values()[tmpControllerConnectionStatus];
        this.controllerConfigurationStatus = in.readInt();
        this.newDevices = in.createTypedArrayList(Device.CREATOR);
        int tmpMaintenanceMode = in.readInt();
        // Same -1 null marker and ordinal lookup as the connection status above.
        this.maintenanceMode = tmpMaintenanceMode == -1 ? null : MaintenanceMode.values()[tmpMaintenanceMode];
    }

    public enum MaintenanceMode {
        @c_2("off")
        OFF("off"),
        @c_2("teloUpgrade")
        TELO_UPGRADE("teloUpgrade"),
        @c_2("orUpgrade")
        OR_UPGRADE("orUpgrade"),
        @c_2("teloAndOrStep1Upgrade")
        TELO_AND_OR_STEP1_UPGRADE("teloAndOrStep1Upgrade"),
        @c_2("teloAndOrStep2Upgrade")
        TELO_AND_OR_STEP2_UPGRADE("teloAndOrStep2Upgrade"),
        @c_2("teloUpgradeNotified")
        TELO_UPGRADE_NOTIFIED("teloUpgradeNotified"),
        @c_2("orUpgradeNotified")
        OR_UPGRADE_NOTIFIED("orUpgradeNotified"),
        @c_2("teloAndOrStep1UpgradeNotified")
        TELO_AND_OR_STEP1_UPGRADE_NOTIFIED("teloAndOrStep1UpgradeNotified"),
        @c_2("teloAndOrStep2UpgradeNotified")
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
