/*
 * Carries no data; receivers match the batch update by class.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public final class UpdateEmergencyContactListResponseEvent extends ProMonitoringResponseEvent {
}
