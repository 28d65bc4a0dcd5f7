package com.dortevik.hm.core.events;

/**
 * Telo notification contact delete event
 */
public class TeloNotificationContactDeleteEvent extends BaseNetworkEvent {
}
