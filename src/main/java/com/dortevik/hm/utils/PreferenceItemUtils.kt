package com.dortevik.hm.utils

import com.dortevik.hm.ui.common.PreferenceItem

/**
 * A preference row that is on can be used; one that is off is shown disabled.
 */
fun PreferenceItem.setPreferenceChecked(checked: Boolean) {
    isEnabled = checked
}
