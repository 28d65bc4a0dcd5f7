/*
 * Holds one login: a username that is fixed and never null, a password that can change and may be
 * null, and a remember-me flag that starts false.
 */
package com.dortevik.hm2.core.model;

import kotlin.jvm.internal.Intrinsics;

public final class Account {
    private final String username;
    private String password;
    /**
     * Left out of equals, hashCode and toString, so two accounts that differ only in this flag
     * compare equal.
     */
    private boolean rememberMe;

    public Account(String username, String password) {
        // Rejects a null username by throwing before any field is set.
        Intrinsics.checkNotNullParameter(username, "username");
        this.username = username;
        this.password = password;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getUsername() {
        return this.username;
    }

    public final boolean isRememberMe() {
        return this.rememberMe;
    }

    public final void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Account)) {
            return false;
        }
        Account account = (Account) obj;
        if (!Intrinsics.areEqual(this.username, account.username)) {
            return false;
        }
        return Intrinsics.areEqual(this.password, account.password);
    }

    @Override
    public int hashCode() {
        // Mirrors equals over username and password; a null password adds 0, so an account with no
        // password hashes to username.hashCode() * 31.
        return (this.username.hashCode() * 31) + (this.password == null ? 0 : this.password.hashCode());
    }

    @Override
    public String toString() {
        return "Account(username=" + this.username + ", password=" + this.password + ')';
    }
}
