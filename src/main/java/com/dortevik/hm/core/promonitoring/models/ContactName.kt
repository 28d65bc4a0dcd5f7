/*
 * Holds a contact's first and last name, filled by Gson and parcelled as two strings in that
 * order. Both fields are nullable and mutable, and a null written by writeString comes back as
 * null, not as the empty default.
 */
package com.dortevik.hm.core.promonitoring.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Model of contact's name
 */
data class ContactName(
        @SerializedName(value = "firstName")
        var firstName: String? = "",
        @SerializedName(value = "lastName")
        var lastName: String? = ""
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ContactName> {

        override fun createFromParcel(parcel: Parcel): ContactName {
            val firstName = parcel.readString()
            // The read order must match writeToParcel, so firstName comes first.
            val lastName = parcel.readString()
            return ContactName(firstName, lastName)
        }

        override fun newArray(size: Int): Array<ContactName?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firstName)
        dest.writeString(lastName)
    }
}
