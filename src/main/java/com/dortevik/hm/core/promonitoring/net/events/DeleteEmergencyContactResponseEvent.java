/*
 * Carries no data; receivers match on the class alone.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public final class DeleteEmergencyContactResponseEvent extends ProMonitoringResponseEvent {
}
