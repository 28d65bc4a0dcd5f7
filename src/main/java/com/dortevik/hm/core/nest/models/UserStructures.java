/*
 * Wraps the array of structure ids that HmsNestService posts as the body when saving a user's
 * selection, and Gson writes it under the "structures" key.
 */
package com.dortevik.hm.core.nest.models;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class UserStructures
{
    @SerializedName("structures")
    private final String[] structures;

    public UserStructures(String[] structures)
    {
        // Rejects a null array up front, and because the field is final it stays non-null for
        // hashCode and toString.
        Intrinsics.checkNotNullParameter(structures, "structures");
        this.structures = structures;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserStructures)) {
            return false;
        }
        UserStructures userStructures = (UserStructures) other;

        if (!Intrinsics.areEqual(this.structures, userStructures.structures)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the array contents, so instances holding the same ids in the same order get the
        // same hash.
        return Arrays.hashCode(this.structures);
    }

    @Override
    public String toString() {
        // Prints the ids, for example UserStructures(structures=[a, b]) for an array of a and b.
        return "UserStructures(structures=" + Arrays.toString(this.structures) + ")";
    }
}
