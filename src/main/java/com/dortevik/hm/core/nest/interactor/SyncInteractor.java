/*
 * Declares a sync operation that reports success or an error through a SyncListener.
 */
package com.dortevik.hm.core.nest.interactor;

public interface SyncInteractor
{
    void sync(SyncListener listener);
}
