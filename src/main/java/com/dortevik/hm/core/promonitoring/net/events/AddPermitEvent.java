/*
 * Carries no data; its type alone marks the permit response.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public final class AddPermitEvent extends ProMonitoringResponseEvent {
}
