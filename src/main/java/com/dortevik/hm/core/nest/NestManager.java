/*
 * Declares the Nest operations: requesting auth info and structures, authorizing, saving chosen
 * structures, syncing and logging out each take a NestEventListener for the result. Connection and
 * authorization state are read, and sync and alert flags are set, through plain calls.
 */
package com.dortevik.hm.core.nest;

public interface NestManager
{
    void requestStructures(NestEventListener listener);

    void requestAuthInfo(NestEventListener listener);

    boolean isConnected();

    boolean isAuthorized();

    void saveUserStructures(String googleUserId, String[] structureIds, NestEventListener listener);

    void authorize(String googleUserId, String accessTokenCode, NestEventListener listener);

    void sync(NestEventListener listener);

    void setSyncEnabled(boolean isSync);

    void setAlertsEnabled(boolean areEnabled);

    void logout(NestEventListener listener);
}
