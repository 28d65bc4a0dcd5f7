/*
 * Callback telling whether a sync finished or failed, with an error message on failure.
 */
package com.dortevik.hm.core.nest.interactor;

public interface SyncListener
{
    void onSuccess();
    void onError(String error);
}
