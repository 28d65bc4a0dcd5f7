/*
 * Holds an agency record that Gson fills from JSON keys and that Android can pass between
 * components as a Parcel. writeToParcel and CREATOR.createFromParcel must handle the same fields
 * in the same order. Nested Permit objects are written inline after their count, so any field
 * change has to be made in both places.
 */
package com.dortevik.hm.core.promonitoring.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Model of agency
 */
data class Agency(
        @SerializedName(value = "applicationURL")
        val applicationURL: String? = "",
        @SerializedName(value = "id")
        val id: Int = -1,
        @SerializedName(value = "name")
        val name: String = "",
        @SerializedName(value = "ordinanceURL")
        val ordinanceURL: String? = "",
        @SerializedName(value = "permitRequired")
        val permitRequired: Boolean = false,
        @SerializedName(value = "permits")
        val permits: List<Permit> = ArrayList(),
        @SerializedName(value = "type")
        val type: Type = Type.UNKNOWN
) : Parcelable {

    /**
     * SerializedName on each constant lets Gson map the JSON strings onto the constants; the
     * constructor value is not kept as a property.
     */
    enum class Type(value: String) {
        @SerializedName(value = "FIRE") FIRE("FIRE"),
        @SerializedName(value = "POLICE") POLICE("POLICE"),
        @SerializedName(value = "MEDICAL") MEDICAL("MEDICAL"),
        @SerializedName(value = "UNKNOWN") UNKNOWN("UNKNOWN")
    }

    companion object CREATOR : Parcelable.Creator<Agency> {

        override fun createFromParcel(parcel: Parcel): Agency {
            // Reads follow the exact order of writeToParcel: applicationURL, id, name,
            // ordinanceURL, the flag, the permits, then the type.
            val applicationUrl = parcel.readString()
            val agencyId = parcel.readInt()
            // Throws if the parcel held null in the name slot.
            val agencyName = parcel.readString()!!
            val ordinanceUrl = parcel.readString()
            val permitRequired = parcel.readInt() != 0
            // The count is written before the permits, so a value of 2 means two Permit records
            // follow in the stream.
            val sizePermits = parcel.readInt()
            val permits = ArrayList<Permit>(sizePermits)
            for (i in 0 until sizePermits) {
                permits.add(Permit.CREATOR.createFromParcel(parcel))
            }
            // Type.valueOf throws IllegalArgumentException if the stored name matches no constant.
            val agencyType = Type.valueOf(parcel.readString()!!)

            return Agency(applicationUrl, agencyId, agencyName, ordinanceUrl, permitRequired, permits, agencyType)
        }

        override fun newArray(size: Int): Array<Agency?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(applicationURL)
            writeInt(id)
            writeString(name)
            writeString(ordinanceURL)
            writeInt(if (permitRequired) 1 else 0)
            writeInt(permits.size)
            for (permit in permits) {
                permit.writeToParcel(dest, flags)
            }
            // Stored by constant name, so the string read back must still match a constant of
            // Type.
            writeString(type.name)
        }
    }

    /**
     * True only when a permit is required but the list is empty. For example, permitRequired true
     * with zero permits gives true, and with one permit it gives false.
     */
    val isPermitRequiredWithoutPermits: Boolean
        get() = permitRequired && permits.isEmpty()
}
