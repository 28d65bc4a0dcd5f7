/*
 * Records which sensor fired and in what state, storing the state as its JSON string and parsing
 * it back on read through the nested State enum. Value equality covers the id, name, type string
 * and state string.
 */
package com.dortevik.hm.core.models;

import com.google.gson.annotations.SerializedName;

public class Trigger {

    public enum State {
        @SerializedName("on")
        ON("on"),
        @SerializedName("off")
        OFF("off"),
        @SerializedName("undefined")
        UNDEFINED("undefined");

        private final String value;

        State(String value) {
            this.value = value;
        }

        /**
         * Maps "on" to ON and every other string, including "undefined", to OFF, so UNDEFINED
         * never comes back from here. The value must be non-null, since equals is called on it.
         */
        public static State getState(String value) {
            if (value.equals(State.ON.getStringValue())) {
                return State.ON;
            }
            if (value.equals(State.OFF.getStringValue())) {
                return State.OFF;
            }

            return State.OFF;
        }

        public String getStringValue() {
            return this.value;
        }
    }

    @SerializedName("sensorId")
    private long sensorId;

    @SerializedName("sensorName")
    private String sensorName;

    @SerializedName("sensorType")
    private String sensorType;

    @SerializedName("trigger")
    private String trigger;

    /**
     * Stores the state as its string form, so the state must be non-null; reading it back through
     * getState turns an UNDEFINED passed here into OFF.
     */
    public Trigger(long deviceID, String deviceName, String typeName, State state) {
        sensorId = deviceID;
        sensorName = deviceName;
        sensorType = typeName;
        trigger = state.getStringValue();
    }

    public long getSensorId() {
        return sensorId;
    }

    public String getSensorName() {
        return sensorName;
    }

    public Device.Type getDeviceType() {
        return Device.Type.fromString(sensorType);
    }

    public State getState() {
        return State.getState(this.trigger);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Trigger trigger2 = (Trigger) o;

        if (sensorId != trigger2.sensorId) return false;
        // Names and types compare null-safely: two nulls match, while a null and a non-null do
        // not.
        if (sensorName != null ? !sensorName.equals(trigger2.sensorName) : trigger2.sensorName != null)
            return false;
        if (sensorType != null ? !sensorType.equals(trigger2.sensorType) : trigger2.sensorType != null)
            return false;
        return trigger != null ? trigger.equals(trigger2.trigger) : trigger2.trigger == null;
    }

    @Override
    public int hashCode() {
        // Accumulates in a long and keeps only the low 32 bits on return, so the sensorId and all
        // three string hashes feed into the result.
        long result = sensorId;
        result = 31 * result + (sensorName != null ? sensorName.hashCode() : 0);
        result = 31 * result + (sensorType != null ? sensorType.hashCode() : 0);
        result = 31 * result + (trigger != null ? trigger.hashCode() : 0);
        return (int) result;
    }

    @Override
    public String toString() {
        return "SirenTrigger{" +
                "mDeviceId=" + sensorId +
                ", mDeviceName='" + sensorName + '\'' +
                ", mDeviceType='" + sensorType + '\'' +
                ", mState='" + trigger + '\'' +
                '}';
    }
}
