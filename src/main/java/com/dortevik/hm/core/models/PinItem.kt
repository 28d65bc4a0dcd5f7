/*
 * Parcelable, Gson-serialisable id and name pair whose defaults, -1 and an empty name, mark an
 * unset item.
 */
package com.dortevik.hm.core.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PinItem(
    @SerializedName("id")
    val id: Int = -1,
    @SerializedName("name")
    val name: String = ""
) : Parcelable
