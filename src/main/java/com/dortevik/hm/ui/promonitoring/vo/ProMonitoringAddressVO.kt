/*
 * Holds a postal address with a verified flag and makes it Parcelable so it can travel in Android
 * intents and bundles. writeToParcel writes the seven strings and then the flag in a fixed order,
 * and CREATOR.createFromParcel reads them back positionally in that same order, so the two must
 * always change together.
 */
package com.dortevik.hm.ui.promonitoring.vo

import android.os.Parcel
import android.os.Parcelable

data class ProMonitoringAddressVO(
        var address1: String = "",
        var address2: String = "",
        var city: String = "",
        var state: String = "",
        var zip: String = "",
        var zip4: String = "",
        var addressDisplay: String = "",
        var verified: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(zip)
        parcel.writeString(zip4)
        parcel.writeString(addressDisplay)
        // The flag is written as 1 or 0; reading treats any non-zero int as true.
        parcel.writeInt(if (verified) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProMonitoringAddressVO> {
        override fun createFromParcel(parcel: Parcel): ProMonitoringAddressVO {
            // Arguments are positional and follow the constructor order, which matches the write
            // order above.
            return ProMonitoringAddressVO(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ProMonitoringAddressVO?> {
            return arrayOfNulls(size)
        }
    }

}
