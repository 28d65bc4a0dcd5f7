/*
 * Postal and caller-ID address that Gson fills from snake_case JSON and that Android can pass as a
 * Parcelable. businessName, addressLine1 and addressLine2 may be null, and every other field is
 * non-null. The copy constructor and both parcel methods list all ten fields in constructor order,
 * so adding or moving a field means editing all three in step.
 */
package com.dortevik.hm2.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserAddress @JvmOverloads constructor(
    @SerializedName("business_name") val businessName: String? = "",
    @SerializedName("caller_id_name") val callerIdName: String = "",
    @SerializedName("street_address") var streetAddress: String = "",
    @SerializedName("address_line1") var addressLine1: String? = "",
    @SerializedName("address_line2") var addressLine2: String? = "",
    @SerializedName("city") var city: String = "",
    @SerializedName("state") var state: String = "",
    @SerializedName("zip") var zip: String = "",
    @SerializedName("zip4") var zip4: String = "",
    @SerializedName("country") val country: String = ""
) : Parcelable {

    /**
     * Arguments are positional, so their order must match the primary constructor exactly, or
     * values land in the wrong fields.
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

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The ten strings are written in constructor order, which createFromParcel reads back in the
     * same order.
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

            // Reads 1, 4 and 5 are the nullable fields and are taken as they are; every other read
            // uses !!, which holds for parcels from writeToParcel because those fields are
            // non-null.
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
