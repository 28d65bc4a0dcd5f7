/*
 * Fieldless response event that marks a sync result by its class alone.
 */
package com.dortevik.hm.core.butterfleye.net.events;

public final class ButterfleyeSyncResponseEvent extends ButterfleyeResponseEvent {}
