package com.dortevik.hm2.core.model

import android.os.Parcel
import android.os.Parcelable
import h7.c_2

data class AccountInfo @JvmOverloads constructor(
    @c_2("timezone") val timezone: String = "",
    @c_2("offsetFromUtc") val offsetFromUtc: Int = 0,
    @c_2("designator") val designator: String = ""
) : Parcelable {

    /**
     * Field order must match createFromParcel exactly, since parcels are read back by position.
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
            // The strings are non-null here because writeToParcel only writes non-null values.
            override fun createFromParcel(parcel: Parcel) = AccountInfo(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<AccountInfo>(size)
        }
    }
}
