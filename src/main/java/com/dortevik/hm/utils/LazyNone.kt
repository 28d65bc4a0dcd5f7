package com.dortevik.hm.utils

/**
 * Kotlin form of KotlinUtilsKt.lazyNone for `by lazyNone { }` delegates: unsynchronized lazy value.
 */
fun <T> lazyNone(initializer: () -> T): Lazy<T> = KotlinUtilsKt.lazyNone(initializer)
