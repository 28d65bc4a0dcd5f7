/*
 * Immutable username and password pair that Gson writes under the JSON keys username and password,
 * for use as the body of a simple-auth request. Two requests are equal when both fields are equal.
 */
package com.dortevik.hm.core.butterfleye.net;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ButterfleyeAuthRequest {
    @SerializedName("username")
    private final String username;
    @SerializedName("password")
    private final String password;

    @Override
    public String toString() {
        return "ButterfleyeAuthRequest(username=" + this.username + ", password=" + this.password + ")";
    }

    @Override
    public int hashCode() {
        int i = 0;
        String str = this.username;
        // Combines the two hashes as 31*h(username) + h(password), counting a null field as 0. For
        // example, two requests with both fields null both hash to 0.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.password;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ButterfleyeAuthRequest) {
                ButterfleyeAuthRequest butterfleyeAuthRequest = (ButterfleyeAuthRequest) obj;
                // Intrinsics.areEqual treats two nulls as equal, so each field is compared
                // null-safely.
                if (Intrinsics.areEqual(this.username, butterfleyeAuthRequest.username) && Intrinsics.areEqual(this.password, butterfleyeAuthRequest.password)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public ButterfleyeAuthRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
