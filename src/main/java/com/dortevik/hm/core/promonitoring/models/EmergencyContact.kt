/*
 * Describes one emergency contact with a name, phone, order and an optional contact number. It is
 * filled by Gson and parcelled field by field. The nullable contactNum is written with a presence
 * flag so that null survives the round trip.
 */
package com.dortevik.hm.core.promonitoring.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Model of contact info
 */
data class EmergencyContact(
        @SerializedName(value = "firstName")
        var firstName: String = "",
        @SerializedName(value = "lastName")
        var lastName: String = "",
        @SerializedName(value = "phone")
        var phone: String = "",
        @SerializedName(value = "order")
        var order: Int = -1,
        @SerializedName(value = "contactNum")
        var contactNum: Long? = -1
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<EmergencyContact> {
        override fun createFromParcel(parcel: Parcel): EmergencyContact {
            val contactNum: Long?
            with(parcel) {
                // These assertions hold for parcels written by writeToParcel here, which writes
                // only the non-null String properties; any other data throws.
                val firstName = readString()!!
                val lastName = readString()!!
                val phone = readString()!!
                val order = readInt()
                // A flag of 0 means contactNum was null and no long follows; otherwise the long is
                // read, so flag 1 then 42 gives 42L.
                contactNum = if (readInt() == 0) null else readLong()
                return EmergencyContact(firstName, lastName, phone, order, contactNum)
            }
        }

        override fun newArray(size: Int): Array<EmergencyContact?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(phone)
        dest.writeInt(order)
        // Writes 1 and then the value when contactNum is set, or only 0 otherwise, which matches
        // the read in createFromParcel.
        contactNum?.let { dest.writeInt(1).run { dest.writeLong(it) } } ?: dest.writeInt(0)
    }
}
