/*
 * Carries no data and, unlike most siblings, is left non-final.
 */
package com.dortevik.hm.core.promonitoring.net.events;

public class UpdatePracticeModeEvent extends ProMonitoringResponseEvent {
}
