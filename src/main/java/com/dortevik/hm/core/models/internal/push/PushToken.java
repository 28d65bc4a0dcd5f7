/*
 * Immutable push-token registration record serialized by Gson under the annotated keys: device
 * name, locale, overwrite flag, OS, production flag, token, app name and a dedicated-Firebase
 * flag. The constructor fixes every field once, so equals and hashCode, which both cover all eight
 * fields, stay stable for an instance's lifetime.
 */
package com.dortevik.hm.core.models.internal.push;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class PushToken {
    @SerializedName("name")
    private final String name;

    @SerializedName("locale")
    private final String locale;

    @SerializedName("overwrite")
    private final boolean overwrite;

    @SerializedName("os")
    private final String os;

    @SerializedName("production")
    private final boolean production;

    @SerializedName("token")
    private final String token;

    @SerializedName("app_name")
    private final String appName;

    @SerializedName("dedicated_firebase")
    private final boolean dedicatedFirebase;

    /**
     * The five String arguments are each passed to Intrinsics.checkNotNullParameter with their parameter name before any
     * field is assigned. The three booleans are taken as given.
     */
    public PushToken(String name, String locale, boolean overwrite, String os, boolean production, String token, String appName, boolean dedicatedFirebase) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(locale, "locale");
        Intrinsics.checkNotNullParameter(os, "os");
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(appName, "appName");
        this.name = name;
        this.locale = locale;
        this.overwrite = overwrite;
        this.os = os;
        this.production = production;
        this.token = token;
        this.appName = appName;
        this.dedicatedFirebase = dedicatedFirebase;
    }

    /**
     * Prints every field, including the full token, and labels dedicatedFirebase as
     * isDedicatedFirebase.
     */
    @Override
    public String toString() {
        return "PushToken(name=" + this.name + ", locale=" + this.locale + ", overwrite=" + this.overwrite + ", os=" + this.os + ", production=" + this.production + ", token=" + this.token + ", appName=" + this.appName + ", isDedicatedFirebase=" + this.dedicatedFirebase + ")";
    }

    /**
     * Compares fields in declaration order, returning false at the first mismatch;
     * Intrinsics.areEqual treats two nulls as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof PushToken)) return false;
        PushToken that = (PushToken) other;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        else if (!Intrinsics.areEqual(this.locale, that.locale)) return false;
        else if ((this.overwrite != that.overwrite)) return false;
        else if (!Intrinsics.areEqual(this.os, that.os)) return false;
        else if (this.production != that.production) return false;
        else if (!Intrinsics.areEqual(this.token, that.token)) return false;
        else if (!Intrinsics.areEqual(this.appName, that.appName)) return false;
        else return this.dedicatedFirebase == that.dedicatedFirebase;
    }

    /**
     * Folds the fields in declaration order with multiplier 31, calling hashCode on the five
     * strings directly and relying on the constructor's non-null checks. Each boolean adds 1231
     * when true or 1237 when false, so flipping overwrite alone shifts the result by 6 × 31^5 =
     * 171774906, modulo 2^32, since five fields follow it.
     */
    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31 * result + this.locale.hashCode();
        result = 31 * result + Boolean.hashCode(this.overwrite);
        result = 31 * result + this.os.hashCode();
        result = 31 * result + Boolean.hashCode(this.production);
        result = 31 * result + this.token.hashCode();
        result = 31 * result + this.appName.hashCode();
        result = 31 * result + Boolean.hashCode(this.dedicatedFirebase);
        return result;
    }
}
