/*
 * Small Kotlin-style helpers: view visibility from a boolean, an unsynchronized lazy value, and a
 * null-guarded action.
 */
package com.dortevik.hm.utils;

import android.view.View;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class KotlinUtilsKt {

    public static final void setVisible(View view, boolean visible) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // false maps to GONE, not INVISIBLE, so the hidden view also gives up its layout space.
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static final <T> Lazy<T> lazyNone(Function0<? extends T> initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        // NONE mode uses no locking, so initialization must happen on one thread.
        return LazyKt.lazy(LazyThreadSafetyMode.NONE, initializer);
    }

    public static final <T> void ifNotNull(T value, Function1<? super T, Unit> action) {
        Intrinsics.checkNotNullParameter(action, "action");
        if (value != null) {
            action.invoke(value);
        }

    }

}
