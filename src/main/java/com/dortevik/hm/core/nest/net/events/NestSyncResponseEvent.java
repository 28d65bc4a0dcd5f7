/*
 * Marker event for a sync response, with no fields of its own.
 */
package com.dortevik.hm.core.nest.net.events;

public final class NestSyncResponseEvent extends NestResponseEvent
{
}
