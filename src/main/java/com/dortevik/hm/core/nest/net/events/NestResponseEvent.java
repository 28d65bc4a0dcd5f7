/*
 * Common base type for Nest events, so a NestEventListener can receive any of its subclasses.
 */
package com.dortevik.hm.core.nest.net.events;

import com.dortevik.hm.core.events.BaseNetworkEvent;

public class NestResponseEvent extends BaseNetworkEvent
{
}
