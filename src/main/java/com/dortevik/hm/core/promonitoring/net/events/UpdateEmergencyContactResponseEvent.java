/*
 * Payload-free event for the single-contact update, matched by class alone.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public final class UpdateEmergencyContactResponseEvent extends ProMonitoringResponseEvent {
}
