/*
 * Wraps the list of emergency contacts found under the JSON key "contacts". It is parcelled as a
 * count followed by each contact's own parcel form.
 */
package com.dortevik.hm.core.promonitoring.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Model of emergency contact list
 */
data class EmergencyContactList(
        @SerializedName(value = "contacts")
        var contacts: List<EmergencyContact> = emptyList()
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<EmergencyContactList> {
        override fun createFromParcel(parcel: Parcel): EmergencyContactList {
            // This is the size prefix from writeToParcel; 0 gives an empty list, and nothing more
            // is read.
            val size = parcel.readInt()
            val contacts = ArrayList<EmergencyContact>(size)
            for (i in 0 until size) {
                // Each contact reads exactly its own fields from the stream, so the next one
                // starts right after it.
                contacts.add(EmergencyContact.createFromParcel(parcel))
            }
            return EmergencyContactList(contacts)
        }

        override fun newArray(size: Int): Array<EmergencyContactList?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count must come first because createFromParcel uses it to know how many contacts to
        // read.
        dest.writeInt(contacts.size)
        for (contact in contacts) {
            contact.writeToParcel(dest, flags)
        }
    }
}
