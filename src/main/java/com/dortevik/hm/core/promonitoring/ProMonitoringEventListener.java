/*
 * Listener type receiving ProMonitoringResponseEvent, the callback every listener-taking
 * ProMonitoringManager method uses except fetchAddressFallback.
 */
package com.dortevik.hm.core.promonitoring;

import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent;
import com.dortevik.hm.utils.HMEventListener;

public interface ProMonitoringEventListener extends HMEventListener<ProMonitoringResponseEvent>
{
}
