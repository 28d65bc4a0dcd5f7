/*
 * Contract for push registration and for the held list of received PushMessages, which can be read
 * or cleared.
 */
package com.dortevik.hm.core.interfaces;

import com.dortevik.hm.core.managers.push.messages.PushMessage;

import java.util.List;

public interface IPushManager {

    void registerPush();

    void unregisterPush();

    List<PushMessage> getPushMessages();

    void clearPushMessages();
}
