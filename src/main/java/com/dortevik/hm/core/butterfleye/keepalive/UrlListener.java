/*
 * Callbacks for a camera's URL being updated or expiring, by id.
 */
package com.dortevik.hm.core.butterfleye.keepalive;

public interface UrlListener {
    void onUrlUpdated(long cameraId);

    void onUrlExpired(long cameraId);
}
