/*
 * Payload-free event type, non-final so it can be subclassed.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public class DistressSignalEvent extends ProMonitoringResponseEvent {
}
