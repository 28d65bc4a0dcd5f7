package com.dortevik.hm.core.events;

/**
 * Telo Pause All Notifications event
 *
 */
public class TeloPauseAllNotificationsEvent extends BaseNetworkEvent {
}
