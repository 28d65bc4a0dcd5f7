/*
 * Payload-free event paired by name with the loading variant.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public final class SetEnabledProMonitoringResponseEvent extends ProMonitoringResponseEvent {
}
