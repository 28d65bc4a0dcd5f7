/*
 * Signals an offer submission response using only the inherited code and message.
 */
package com.dortevik.hm.core.enforcement.net.events;

public final class EnforcementSetOfferingResponseEvent extends EnforcementResponseEvent {
}
