/*
 * Carries whether pro monitoring is enabled plus a mobile name, parsed by Gson and passed through
 * Android Parcels as an int flag followed by a string.
 */
package com.dortevik.hm.core.promonitoring.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProMonitoringEnabled(
    @SerializedName("enabled") var enabled: Boolean = false,
    @SerializedName("mobileName") var mobileName: String = EMPTY_STRING
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The boolean is stored as an int, 1 for true and 0 for false; Creator maps any nonzero
        // value back to true.
        dest.writeInt(if (enabled) 1 else 0)
        dest.writeString(mobileName)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ProMonitoringEnabled> {
        override fun createFromParcel(parcel: Parcel): ProMonitoringEnabled {
            return ProMonitoringEnabled(parcel.readInt() != 0, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ProMonitoringEnabled?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProMonitoringEnabled> = Creator()
    }
}
