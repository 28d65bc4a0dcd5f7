package com.dortevik.hm2.core.model

import android.os.Parcel
import android.os.Parcelable
import h7.c_2

/**
 * businessName, addressLine1 and addressLine2 are nullable; every other field must be non-null to
 * survive a parcel round trip.
 */
data class UserAddress @JvmOverloads constructor(
    @c_2("business_name") val businessName: String? = "",
    @c_2("caller_id_name") val callerIdName: String = "",
    @c_2("street_address") var streetAddress: String = "",
    @c_2("address_line1") var addressLine1: String? = "",
    @c_2("address_line2") var addressLine2: String? = "",
    @c_2("city") var city: String = "",
    @c_2("state") var state: String = "",
    @c_2("zip") var zip: String = "",
    @c_2("zip4") var zip4: String = "",
    @c_2("country") val country: String = ""
) : Parcelable {

    /**
     * Copies all ten fields positionally, so the argument order must follow the primary
     * constructor.
     */
    constructor(address: UserAddress) : this(
        address.businessName,
        address.callerIdName,
        address.streetAddress,
        address.addressLine1,
        address.addressLine2,
        address.city,
        address.state,
        address.zip,
        address.zip4,
        address.country
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Ten strings are written in declaration order; createFromParcel reads them back by position,
     * so adding or reordering a field means changing both methods.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(businessName)
        dest.writeString(callerIdName)
        dest.writeString(streetAddress)
        dest.writeString(addressLine1)
        dest.writeString(addressLine2)
        dest.writeString(city)
        dest.writeString(state)
        dest.writeString(zip)
        dest.writeString(zip4)
        dest.writeString(country)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserAddress> {

            // The first, fourth and fifth reads stay nullable to match the nullable fields; the
            // others assert non-null.
            override fun createFromParcel(parcel: Parcel) = UserAddress(
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<UserAddress>(size)
        }
    }
}
