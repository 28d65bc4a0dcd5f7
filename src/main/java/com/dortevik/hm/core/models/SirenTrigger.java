/*
 * Describes one sensor that can trigger a siren, deserialized by Gson with its on/off state mapped
 * from lowercase strings through the State enum's annotations. Equality, hashing and toString
 * cover sensor id, name, type and state, while the device type is derived from the raw type string
 * on each call.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing Trigger for Siren
 */
public class SirenTrigger {

    /**
     * Each constant carries its wire string both in its Gson annotation and in value, and
     * getStringValue returns the latter.
     */
    public enum State {
        @SerializedName("on") ON("on"),
        @SerializedName("off") OFF("off"),
        @SerializedName("undefined") UNDEFINED("undefined");

        private final String value;

        /**
         * Maps "on" to ON and every other string, "undefined" included, to OFF; a null argument
         * throws.
         */
        private static State getState(String state) {
            if (state.equals(ON.value)) {
                return ON;
            } else if (state.equals(OFF.value)) {
                return OFF;
            }
            return OFF;
        }

        State(String val) {
            value = val;
        }

        public String getStringValue() {
            return value;
        }
    }

    @SerializedName("sensorId")
    private int sensorId;

    @SerializedName("sensorName")
    private String sensorName;

    @SerializedName("sensorType")
    private String sensorType;

    @SerializedName("trigger")
    private State state;

    /**
     * Device id
     */
    public long getSensorId() {
        return sensorId;
    }

    /**
     * Device name
     */
    public String getSensorName() {
        return sensorName;
    }

    /**
     * Device type
     */
    public Device.Type getDeviceType() {
        // Parsed from the stored type string on every call rather than cached.
        return Device.Type.fromString(this.sensorType);
    }

    public State getState() { return state; }

    public void setState(State newState) {
        this.state = newState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // After the exact class check, fields compare null-safely, so two triggers with null names
        // still match if everything else is equal.
        if (o == null || SirenTrigger.class != o.getClass()) return false;
        SirenTrigger obj = (SirenTrigger)o;
        if (this.sensorId != obj.sensorId) return false;
        if (this.sensorName != null ? !this.sensorName.equals(obj.sensorName) : obj.sensorName != null) return false;
        if (this.sensorType != null ? !this.sensorType.equals(obj.sensorType) : obj.sensorType != null) return false;
        if (this.state != null ? !this.state.equals(obj.state) : obj.state != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds id, name, type and state with multiplier 31, nulls counting 0: id 3 with the other
        // fields null gives 93*31*31 = 89373.
        int sum = this.sensorId * 31;
        sum += this.sensorName != null ? this.sensorName.hashCode() : 0;
        sum *= 31;
        sum += this.sensorType != null ? this.sensorType.hashCode() : 0;
        sum *= 31;
        sum += this.state != null ? this.state.hashCode() : 0;
        return sum;
    }

    @Override
    public String toString() {
        return "SirenTrigger{" +
                "mDeviceId=" + sensorId +
                ", mDeviceName='" + sensorName + '\'' +
                ", mDeviceType='" + sensorType + '\'' +
                ", mState='" + state + '\'' +
                '}';
    }
}
