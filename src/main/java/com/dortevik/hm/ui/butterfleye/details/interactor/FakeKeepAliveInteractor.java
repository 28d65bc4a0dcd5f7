/*
 * Implements KeepAliveInteractor with methods that do nothing, so this class never calls back any
 * KeepAliveListener passed to it.
 */
package com.dortevik.hm.ui.butterfleye.details.interactor;

public final class FakeKeepAliveInteractor implements KeepAliveInteractor {

    @Override
    public void startKeepAlive(KeepAliveListener listener) {
    }

    @Override
    public void startKeepAliveFor(KeepAliveListener listener, String deviceId) {
    }

    @Override
    public void stopKeepAliveFor(String deviceId) {
    }

    @Override
    public void clear() {
    }

}
