/*
 * Fieldless response event that marks a logout result by its class alone.
 */
package com.dortevik.hm.core.butterfleye.net.events;

public final class ButterfleyeLogoutResponseEvent extends ButterfleyeResponseEvent {}
