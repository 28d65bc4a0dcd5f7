/*
 * Pairs a Firebase event name with its parameter Bundle, and the constructor rejects null for
 * either through Kotlin's parameter checks. Equality and hashing combine both fields. Because
 * Bundle keeps identity equality, two events with separate bundles of identical content compare
 * unequal.
 */
package com.dortevik.hm.core.analytics.firebase;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class FirebaseEvent {

    private final String name;
    private final Bundle params;

    public FirebaseEvent(String name, Bundle params) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(params, "params");
        this.name = name;
        this.params = params;
    }

    public final String getName() {
        return name;
    }

    public final Bundle getParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FirebaseEvent)) {
            return false;
        }
        FirebaseEvent that = (FirebaseEvent) o;
        // Intrinsics.areEqual is null-tolerant equality that otherwise defers to equals.
        if (!Intrinsics.areEqual(this.name, that.name)) {
            return false;
        }
        return Intrinsics.areEqual(this.params, that.params);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        return 31 * result + params.hashCode();
    }

    @Override
    public String toString() {
        return "FirebaseEvent(name=" + this.name + ", params=" + this.params + ')';
    }
}
