/*
 * Kotlin property delegate for data-binding observables: it stores a non-null value and, on a real
 * change, calls notifyChange on the owning BaseObservable so every binding on it refreshes.
 */
package com.dortevik.hm.utils;

import androidx.databinding.BaseObservable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class SimpleBindDelegate<T> {
    private T value;

    public SimpleBindDelegate(T value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    public T getValue(BaseObservable thisRef, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        return value;
    }

    public void setValue(BaseObservable thisRef, KProperty<?> property, T value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        Intrinsics.checkNotNullParameter(value, "value");
        // Reference comparison: an equal but distinct object still counts as a change and
        // notifies.
        if (this.value == value) return;
        this.value = value;
        thisRef.notifyChange();
    }
}
