/*
 * Payload-free event, left non-final unlike most of its siblings.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public class CancelAlertEvent extends ProMonitoringResponseEvent {
}
