/*
 * Holds four device condition codes (sensor, battery, connection and tamper) as the raw ints from
 * JSON or a Parcel, and decodes each into its enum only when a getter is called. Every enum maps 0
 * and 1 to named states and any other number to UNDEFINED (-1), so an unexpected code is kept in
 * the field and only hidden at decode time. equals and hashCode work on the raw ints, so two
 * statuses with different unknown codes are unequal even though their getters return the same
 * UNDEFINED values.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

public class DeviceStatus extends BaseModel implements Parcelable {

    /**
     * The JSON key "state" feeds sensorStatus, so here the key and the field name differ.
     */
    @SerializedName("state")
    private int sensorStatus;
    @SerializedName("batteryStatus")
    private int batteryStatus;
    @SerializedName("connectionStatus")
    private int connectionStatus;
    @SerializedName("tamperStatus")
    private int tamperStatus;

    public enum SensorStatus {
        UNDEFINED(-1),
        NORMAL(0),
        ALARM(1);

        private final int value;

        /**
         * Decodes with a switch: 0 is NORMAL, 1 is ALARM, and anything else, including -1, is
         * UNDEFINED. The other three enums follow the same pattern with their own names, so a new
         * constant in any of them needs its own case.
         */
        public static SensorStatus fromInteger(int value) {
            SensorStatus deviceSensorStatus = UNDEFINED;
            switch (value) {
                case 0:
                    deviceSensorStatus = NORMAL;
                    break;
                case 1:
                    deviceSensorStatus = ALARM;
                    break;
            }

            return deviceSensorStatus;
        }

        SensorStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BatteryStatus {
        UNDEFINED(-1),
        GOOD(0),
        LOW(1);

        private final int value;

        public static BatteryStatus fromInteger(int value) {
            BatteryStatus deviceBatteryStatus = UNDEFINED;
            switch (value) {
                case 0:
                    deviceBatteryStatus = GOOD;
                    break;
                case 1:
                    deviceBatteryStatus = LOW;
                    break;
            }

            return deviceBatteryStatus;
        }

        BatteryStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ConnectionStatus {
        UNDEFINED(-1),
        OFFLINE(0),
        GOOD(1);

        private final int value;

        public static ConnectionStatus fromInteger(int value) {
            ConnectionStatus deviceConnectionStatus = UNDEFINED;
            switch (value) {
                case 0:
                    deviceConnectionStatus = OFFLINE;
                    break;
                case 1:
                    deviceConnectionStatus = GOOD;
                    break;
            }

            return deviceConnectionStatus;
        }

        ConnectionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum TamperStatus {
        UNDEFINED(-1),
        NORMAL(0),
        TAMPERED(1);

        private final int value;

        public static TamperStatus fromInteger(int value) {
            TamperStatus deviceTamperStatus = UNDEFINED;
            switch (value) {
                case 0:
                    deviceTamperStatus = NORMAL;
                    break;
                case 1:
                    deviceTamperStatus = TAMPERED;
                    break;
            }

            return deviceTamperStatus;
        }

        TamperStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public int hashCode() {
        // Combines the four raw ints with 17 and 31: all zeros give 17 × 31^4 = 15699857, and a
        // sensorStatus of 1 with the rest 0 adds 31^3 to give 15729648.
        int result = 17;
        result = 31 * result + sensorStatus;
        result = 31 * result + batteryStatus;
        result = 31 * result + connectionStatus;
        result = 31 * result + tamperStatus;
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof DeviceStatus)) {
            return false;
        }

        DeviceStatus status = (DeviceStatus) object;
        return status.sensorStatus == this.sensorStatus &&
                status.batteryStatus == this.batteryStatus &&
                status.connectionStatus == this.connectionStatus &&
                status.tamperStatus == this.tamperStatus;
    }

    public BatteryStatus getBatteryStatus() {
        return BatteryStatus.fromInteger(batteryStatus);
    }

    public ConnectionStatus getConnectionStatus() {
        return ConnectionStatus.fromInteger(connectionStatus);
    }

    public SensorStatus getSensorStatus() {
        return SensorStatus.fromInteger(sensorStatus);
    }

    /**
     * Raw sensor code, for when getSensorStatus reports UNDEFINED and the actual number is needed.
     */
    public int getSensorStatusValue() {
        return this.sensorStatus;
    }

    public TamperStatus getTamperStatus() {
        return TamperStatus.fromInteger(tamperStatus);
    }

    /**
     * Stores each enum's code, so passing UNDEFINED stores -1; any null argument throws
     * NullPointerException.
     */
    public DeviceStatus(SensorStatus sensorStatus, BatteryStatus batteryStatus, ConnectionStatus connectionStatus, TamperStatus tamperStatus) {
        this.sensorStatus = sensorStatus.getValue();
        this.batteryStatus = batteryStatus.getValue();
        this.connectionStatus = connectionStatus.getValue();
        this.tamperStatus = tamperStatus.getValue();
    }

    /**
     * Takes the codes as they are, without range checks; values other than 0 and 1 are kept and
     * decode to UNDEFINED.
     */
    public DeviceStatus(int sensorStatus, int batteryStatus, int connectionStatus, int tamperStatus) {
        this.sensorStatus = sensorStatus;
        this.batteryStatus = batteryStatus;
        this.connectionStatus = connectionStatus;
        this.tamperStatus = tamperStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four ints in the order the private Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sensorStatus);
        dest.writeInt(batteryStatus);
        dest.writeInt(connectionStatus);
        dest.writeInt(tamperStatus);
    }

    private DeviceStatus(Parcel in) {
        sensorStatus = in.readInt();
        batteryStatus = in.readInt();
        connectionStatus = in.readInt();
        tamperStatus = in.readInt();
    }

    /**
     * DeviceLog reads its status through readParcelable, which uses this CREATOR to reach the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<DeviceStatus> CREATOR = new Parcelable.Creator<DeviceStatus>() {
        @Override
        public DeviceStatus createFromParcel(Parcel in) {
            return new DeviceStatus(in);
        }

        @Override
        public DeviceStatus[] newArray(int size) {
            return new DeviceStatus[size];
        }
    };
}
