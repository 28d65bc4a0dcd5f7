package com.dortevik.hm.ui.siren.prefs.entity.vo

/**
 * One siren time choice as shown in a list: the formatted duration is its label; the selection
 * changes in place when the user picks another choice.
 */
class SirenTimeOptionVO(
        formattedDuration: String,
        val seconds: Int,
        var isSelected: Boolean
) {
    val label: String = formattedDuration
}
