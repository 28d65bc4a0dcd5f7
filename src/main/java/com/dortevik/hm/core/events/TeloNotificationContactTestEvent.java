package com.dortevik.hm.core.events;

/**
 * Telo notification contact test event
 *
 */
public class TeloNotificationContactTestEvent extends BaseNetworkEvent {
}
