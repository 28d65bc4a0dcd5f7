/*
 * Payload-free event; subscribers identify it only by its class.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public final class AddEmergencyContactResponseEvent extends ProMonitoringResponseEvent {
}
