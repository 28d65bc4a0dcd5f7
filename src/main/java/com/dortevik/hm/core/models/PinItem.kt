package com.dortevik.hm.core.models

import android.os.Parcelable
import h7.c_2
import kotlinx.parcelize.Parcelize

/**
 * Defaults of -1 for id and an empty name stand in when the item is built with no arguments.
 */
@Parcelize
data class PinItem(
    @c_2("id")
    val id: Int = -1,
    @c_2("name")
    val name: String = ""
) : Parcelable
