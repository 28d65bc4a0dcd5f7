/*
 * Marker event with no payload; it is not a BaseNetworkEvent, so it carries no code or message.
 */
package com.dortevik.hm.core.events;

public class DeviceRegistrationTimeoutEvent {
}
