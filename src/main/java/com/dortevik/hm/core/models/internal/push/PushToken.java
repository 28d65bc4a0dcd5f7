package com.dortevik.hm.core.models.internal.push;

import h7.c_2;

import v9.l_2;

/**
 * Immutable push registration body. All eight fields are serialized and take part in equals and
 * hashCode.
 */
public final class PushToken {
    @c_2("name")
    private final String name;

    @c_2("locale")
    private final String locale;

    @c_2("overwrite")
    private final boolean overwrite;

    @c_2("os")
    private final String os;

    @c_2("production")
    private final boolean production;

    @c_2("token")
    private final String token;

    @c_2("app_name")
    private final String appName;

    @c_2("dedicated_firebase")
    private final boolean dedicatedFirebase;

    /**
     * The five String arguments are each passed to l_2.e with their parameter name before any
     * field is assigned. The three booleans are taken as given.
     */
    public PushToken(String name, String locale, boolean overwrite, String os, boolean production, String token, String appName, boolean dedicatedFirebase) {
        l_2.e(name, "name");
        l_2.e(locale, "locale");
        l_2.e(os, "os");
        l_2.e(token, "token");
        l_2.e(appName, "appName");
        this.name = name;
        this.locale = locale;
        this.overwrite = overwrite;
        this.os = os;
        this.production = production;
        this.token = token;
        this.appName = appName;
        this.dedicatedFirebase = dedicatedFirebase;
    }

    @Override
    public String toString() {
        return "PushToken(name=" + this.name + ", locale=" + this.locale + ", overwrite=" + this.overwrite + ", os=" + this.os + ", production=" + this.production + ", token=" + this.token + ", appName=" + this.appName + ", isDedicatedFirebase=" + this.dedicatedFirebase + ")";
    }

    /**
     * Compares all eight fields. Tokens that differ only in a flag, such as production, are not
     * equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof PushToken)) return false;
        PushToken that = (PushToken) other;
        if (!l_2.a(this.name, that.name)) return false;
        else if (!l_2.a(this.locale, that.locale)) return false;
        else if ((this.overwrite != that.overwrite)) return false;
        else if (!l_2.a(this.os, that.os)) return false;
        else if (this.production != that.production) return false;
        else if (!l_2.a(this.token, that.token)) return false;
        else if (!l_2.a(this.appName, that.appName)) return false;
        else return this.dedicatedFirebase == that.dedicatedFirebase;
    }

    /**
     * Covers the same eight fields as equals, in declaration order. Keep the two methods in step
     * when adding a field.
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
