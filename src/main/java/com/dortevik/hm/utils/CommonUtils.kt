package com.dortevik.hm.utils

import android.view.View

/**
 * Runs block on the receiver when it is not null.
 */
inline fun <T> T?.runIfNotNull(block: T.() -> Unit) {
    if (this != null) block()
}

/**
 * A lazy value, made on first use.
 */
fun <T> lazyInit(initializer: () -> T): Lazy<T> = lazy(initializer)

/**
 * Turns a settings item on or off: an item that is off is also hidden.
 */
fun View.setItemEnabled(enabled: Boolean) {
    isEnabled = enabled
    visibility = if (enabled) View.VISIBLE else View.GONE
}
