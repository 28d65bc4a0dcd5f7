/*
 * Payload-free event, non-final so subclasses remain possible.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public class SaveSafewordEvent extends ProMonitoringResponseEvent {
}
