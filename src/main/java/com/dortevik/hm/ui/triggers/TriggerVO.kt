/*
 * Holds one device's trigger state as a Parcelable, so lists of them can travel in intents.
 * writeToParcel writes the id, the type name, the device name and the state string, and
 * readTriggerVO reads them back in that order. equals and hashCode cover all four fields; because
 * state is mutable, an instance's hash changes when its state changes.
 */
package com.dortevik.hm.ui.triggers

import android.os.Parcel
import android.os.Parcelable
import com.dortevik.hm.core.models.Device

class TriggerVO(
    val deviceId: Long,
    val deviceType: Device.Type,
    val deviceName: String,
    var state: State
) : Parcelable {
    enum class State(val stringValue: String) {
        ON("on"),
        OFF("off"),
        UNDEFINED("undefined");

        companion object {
            /**
             * Any string other than "on" maps to OFF, including "undefined". readTriggerVO checks
             * for UNDEFINED first so that it survives a parcel round trip.
             */
            fun fromStringValue(str: String) = when (str) {
                ON.stringValue -> {
                    ON
                }
                OFF.stringValue -> {
                    OFF
                }
                else -> {
                    OFF
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(deviceId)
        // The type is stored by enum name and restored with valueOf, so renaming a Device.Type
        // constant breaks reading old parcels.
        dest.writeString(deviceType.name)
        dest.writeString(deviceName)
        dest.writeString(state.stringValue)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TriggerVO) return false

        if (deviceId != other.deviceId) return false
        if (deviceType != other.deviceType) return false
        if (deviceName != other.deviceName) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with the usual multiplier of 31, in the same field order that equals
        // compares.
        var result = deviceId.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        return "TriggerVO(deviceId=$deviceId, deviceType=$deviceType, deviceName=$deviceName, state=$state)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TriggerVO> = object : Parcelable.Creator<TriggerVO> {
            // Reading is delegated to the Parcel extension below so the field order lives in one
            // place next to writeToParcel.
            override fun createFromParcel(parcel: Parcel) = parcel.readTriggerVO()

            override fun newArray(size: Int) = arrayOfNulls<TriggerVO>(size)
        }
    }
}

/**
 * Reads a TriggerVO in the order writeToParcel wrote it.
 */
fun Parcel.readTriggerVO() = TriggerVO(
    readLong(),
    Device.Type.valueOf(readString()!!),
    readString()!!,
    readString()!!.let { s ->
        if (s == TriggerVO.State.UNDEFINED.stringValue) TriggerVO.State.UNDEFINED
        else TriggerVO.State.fromStringValue(s)
    }
)
