/*
 * Carries one crash record (id, date, reason, name) as a Parcelable so it can travel inside
 * Android Parcels. writeToParcel writes the fields and the CREATOR companion rebuilds the object
 * through the Parcel constructor.
 */
package com.dortevik.hm.core.utils

import android.os.Parcel
import android.os.Parcelable

data class CrashData(
    val id: String? = null,
    val date: Double = 0.0,
    val reason: String? = "",
    val name: String? = ""): Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString()) {
    }

    /**
     * Fields go out in declaration order: id, the date as a double, reason, then name. The Parcel
     * constructor reads them back in exactly this order, so reordering either side mixes up the
     * values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeDouble(date)
        parcel.writeString(reason)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CrashData> {
        override fun createFromParcel(parcel: Parcel): CrashData {
            return CrashData(parcel)
        }

        override fun newArray(size: Int): Array<CrashData?> {
            return arrayOfNulls(size)
        }
    }
}
