/*
 * Declares calls to start keep-alives, either general or for one device id, to stop one by id, and
 * to clear, reporting to a KeepAliveListener.
 */
package com.dortevik.hm.ui.butterfleye.details.interactor;

public interface KeepAliveInteractor {

    void startKeepAlive(KeepAliveListener keepAliveListener);

    void startKeepAliveFor(KeepAliveListener keepAliveListener, String deviceId);

    void stopKeepAliveFor(String deviceId);

    void clear();

}
