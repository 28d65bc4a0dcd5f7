package com.dortevik.hm.core.events;

/**
 * Pin code delete event
 */
public class PinCodeDeleteEvent extends BaseNetworkEvent {
}
