package com.dortevik.hm.utils

/**
 * Extension form of KotlinUtilsKt.ifNotNull for Kotlin callers: action runs only for a non-null value.
 */
fun <T> T?.ifNotNull(action: (T) -> Unit) {
    if (this != null) {
        action(this)
    }
}

/**
 * Kotlin form of KotlinUtilsKt.lazyNone for `by lazyNone { }` delegates: unsynchronized lazy value.
 */
fun <T> lazyNone(initializer: () -> T): Lazy<T> = KotlinUtilsKt.lazyNone(initializer)

/**
 * Extension form of KotlinUtilsKt.setVisible: VISIBLE when true, else GONE.
 */
fun android.view.View.setVisible(visible: Boolean) = KotlinUtilsKt.setVisible(this, visible)
