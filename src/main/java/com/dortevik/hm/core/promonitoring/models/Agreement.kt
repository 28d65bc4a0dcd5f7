/*
 * Holds whether an agreement was accepted and when it was accepted. It is parcelled as an int flag
 * followed by a long, and createFromParcel reads them back in that order.
 */
package com.dortevik.hm.core.promonitoring.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Model of agreement
 */
data class Agreement(
        @SerializedName(value = "isAccepted")
        val isAccepted: Boolean = false,
        @SerializedName(value = "acceptTimestamp")
        val acceptTimestamp: Long = -1L
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Agreement> {
        override fun createFromParcel(parcel: Parcel): Agreement {
            val isAccepted = parcel.readInt() != 0
            // The -1 default is not treated specially, so whatever long was written is restored.
            val acceptTimestamp = parcel.readLong()
            return Agreement(isAccepted, acceptTimestamp)
        }

        override fun newArray(size: Int): Array<Agreement?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The boolean is written as 1 or 0, and on reading any non-zero int gives true.
        dest.writeInt(if (isAccepted) 1 else 0)
        dest.writeLong(acceptTimestamp)
    }
}
