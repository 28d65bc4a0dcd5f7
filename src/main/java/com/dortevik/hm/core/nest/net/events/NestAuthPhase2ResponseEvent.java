/*
 * Marker event for a second authorization step's response, with no data of its own.
 */
package com.dortevik.hm.core.nest.net.events;

public final class NestAuthPhase2ResponseEvent extends NestResponseEvent
{
}
