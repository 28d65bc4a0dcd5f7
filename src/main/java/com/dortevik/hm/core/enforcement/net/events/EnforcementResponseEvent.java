/*
 * Common parent of the enforcement responses, sharing BaseNetworkEvent's code and message.
 */
package com.dortevik.hm.core.enforcement.net.events;

import com.dortevik.hm.core.events.BaseNetworkEvent;

public class EnforcementResponseEvent extends BaseNetworkEvent {
}
