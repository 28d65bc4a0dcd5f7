/*
 * Account time zone data that Gson reads from JSON and that Android can pass between components as
 * a Parcelable.
 */
package com.dortevik.hm2.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AccountInfo @JvmOverloads constructor(
    @SerializedName("timezone") val timezone: String = "",
    @SerializedName("offsetFromUtc") val offsetFromUtc: Int = 0,
    @SerializedName("designator") val designator: String = ""
) : Parcelable {

    /**
     * Fields are written in the order createFromParcel reads them (string, int, string), so both
     * must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(timezone)
        dest.writeInt(offsetFromUtc)
        dest.writeString(designator)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountInfo> {
            // The !! reads cannot fail for parcels written by writeToParcel, because both strings
            // are non-null.
            override fun createFromParcel(parcel: Parcel) = AccountInfo(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<AccountInfo>(size)
        }
    }
}
