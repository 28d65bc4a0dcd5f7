/*
 * Signals a logout response using only the inherited code and message.
 */
package com.dortevik.hm.core.enforcement.net.events;

public class EnforcementLogoutResponseEvent extends EnforcementResponseEvent {
}
