package com.dortevik.hm.utils

/**
 * Extension form of KotlinUtilsKt.ifNotNull for Kotlin callers: action runs only for a non-null value.
 */
fun <T> T?.ifNotNull(action: (T) -> Unit) {
    if (this != null) {
        action(this)
    }
}
