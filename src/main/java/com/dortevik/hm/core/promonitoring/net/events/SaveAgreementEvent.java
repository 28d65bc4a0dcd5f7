/*
 * Payload-free event; receivers tell it apart by its class alone.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public final class SaveAgreementEvent extends ProMonitoringResponseEvent {
}
