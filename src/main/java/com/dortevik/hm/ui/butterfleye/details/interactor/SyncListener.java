/*
 * Reports how a sync ended: it either completed or failed with an error string.
 */
package com.dortevik.hm.ui.butterfleye.details.interactor;

public interface SyncListener {
    void onSyncComplete();

    void onSyncFailed(String error);
}
