/*
 * Carries a permit and its expiry date, parsed by Gson from the serialized names and passed
 * through Android Parcels; writeToParcel and Creator must keep the same field order.
 */
package com.dortevik.hm.core.promonitoring.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Permit(
    @SerializedName("permit") val permit: String = EMPTY_STRING,
    @SerializedName("expireDate") val expireDate: String = EMPTY_STRING
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(permit)
        dest.writeString(expireDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Permit> {
        override fun createFromParcel(parcel: Parcel): Permit {
            // Reads permit then expireDate, matching the order writeToParcel uses; the !! throws
            // if either string read back is null.
            return Permit(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Permit?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Permit> = Creator()
    }
}
