/*
 * Holds an account's email, password and active flag, with equality and hashing over all three so
 * accounts compare by value.
 */
package com.dortevik.hm.core.models;

/**
 * Model to hold Account information
 */
public class Account {
    private String password;

    private String email;

    private boolean active;

    public Account(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The argument's email and password must be non-null for this to return a result, and hashCode
     * uses the same three fields so equal accounts hash equally.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Account)) {
            return false;
        }
        Account other = (Account) o;
        return other.email.equals(this.email) &&
                other.password.equals(this.password) &&
                other.active == this.active;
    }

    /**
     * Standard 17/31 fold: with email hash e, active true and password hash p the result is
     * ((17*31+e)*31+1)*31+p, wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + email.hashCode();
        hash = 31 * hash + (active ? 1 : 0);
        hash = 31 * hash + password.hashCode();
        return hash;
    }
}
