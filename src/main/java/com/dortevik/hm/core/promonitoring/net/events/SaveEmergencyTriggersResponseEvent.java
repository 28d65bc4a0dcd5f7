/*
 * Carries no data; its class alone signals the trigger save.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public final class SaveEmergencyTriggersResponseEvent extends ProMonitoringResponseEvent {
}
