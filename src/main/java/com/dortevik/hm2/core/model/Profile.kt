/*
 * User profile that Gson fills from snake_case JSON and that Android can pass as a Parcelable.
 * Only mobileNumber may be null, and the parcel code keeps that null through a round trip.
 */
package com.dortevik.hm2.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Profile @JvmOverloads constructor(
    @SerializedName("email") var email: String = "",
    @SerializedName("first_name") val firstName: String = "",
    @SerializedName("last_name") val lastName: String = "",
    @SerializedName("mobile_number") var mobileNumber: String? = ""
) : Parcelable {

    /**
     * Copy constructor; fields are copied one by one, and since they are immutable strings the
     * copy can be changed on its own.
     */
    constructor(profile: Profile) : this(
        email = profile.email,
        firstName = profile.firstName,
        lastName = profile.lastName,
        mobileNumber = profile.mobileNumber
    )

    /**
     * Write order must match createFromParcel: email, first name, last name, then mobile number.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(email)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(mobileNumber)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Profile> {
            // The first three reads use !! because those properties are non-null; the fourth is
            // read plainly, so a null mobile number stays null.
            override fun createFromParcel(parcel: Parcel) = Profile(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Profile>(size)
        }
    }
}
