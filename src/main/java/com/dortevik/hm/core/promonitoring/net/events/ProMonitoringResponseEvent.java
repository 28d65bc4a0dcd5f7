/*
 * Common supertype for the pro monitoring events, adding nothing beyond BaseNetworkEvent.
 */
package com.dortevik.hm.core.promonitoring.net.events;

import com.dortevik.hm.core.events.BaseNetworkEvent;

public class ProMonitoringResponseEvent extends BaseNetworkEvent {
}
