/*
 * Contract for the operations the app performs against the Butterfleye service: account and device
 * sync, authentication and credential changes, recording and livestream control, keep-alive pings,
 * stream URLs, timeline and video pages. Most asynchronous operations report back through a
 * ButterfleyeEventListener. Keep-alive and stream URL requests use their own listener types.
 * Several calls, such as stopRecording, setDeviceName and stopLivestream, take no callback at all.
 * getSessionToken and isAuthenticated expose session state synchronously.
 */
package com.dortevik.hm.core.butterfleye.manager;

import com.dortevik.hm.core.butterfleye.keepalive.UrlListener;
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveListener;

public interface ButterfleyeManager {

    public abstract void syncDevice(long deviceId);

    public abstract void clear();

    public abstract void syncAccount(ButterfleyeEventListener listener);

    public abstract void stopRecording(long deviceId);

    public abstract void setNotificationsEnabled(boolean enabled);

    public abstract void getServiceSettings(ButterfleyeEventListener listener);

    public abstract void setDeviceName(long deviceId, String name);

    public abstract void startRecording(long deviceId, ButterfleyeEventListener listener);

    public abstract void saveAuth(String oldPassword, String password,
        boolean login,
        ButterfleyeEventListener listener);

    public abstract void updateCredentials(String username, String password,
        ButterfleyeEventListener listener);

    public abstract void loginWithUsername(String username,
        ButterfleyeEventListener listener);

    public abstract void authenticate(ButterfleyeEventListener listener);

    public abstract void keepAliveWithUdid(long deviceId, String udid,
        KeepAliveListener listener);

    public abstract void keepAlive(long deviceId, KeepAliveListener listener);

    public abstract void getLivestream(long deviceId, ButterfleyeEventListener listener);

    public abstract void requestStreamUrl(long deviceId, UrlListener listener);

    public abstract void getTimeline(long startTime, long endTime,
        ButterfleyeEventListener listener);

    public abstract void stopLivestream(long deviceId);

    public abstract String getSessionToken();

    public abstract boolean isAuthenticated();

    public abstract void getVideoPage(int timeOffset,
        ButterfleyeEventListener listener);

    /**
     * Evaluated once, when the interface is initialized, so reading ready guarantees that
     * Companion.INSTANCE exists. Its value is always true.
     */
    public static final boolean ready = begin();

    // Touches the companion so that it is created together with the interface.
    static boolean begin() {
        Companion companion = Companion.INSTANCE;
        return true;
    }

    public static final class Companion {

        /**
         * The private constructor keeps this the only instance.
         */
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

    }
}
