/*
 * Carries no data; only its class distinguishes it from the response event.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public final class SetEnabledProMonitoringLoadingEvent extends ProMonitoringResponseEvent {
}
