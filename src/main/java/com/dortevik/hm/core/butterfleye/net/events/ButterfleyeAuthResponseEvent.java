/*
 * Fieldless response event that marks an authentication result by its class alone.
 */
package com.dortevik.hm.core.butterfleye.net.events;

public final class ButterfleyeAuthResponseEvent extends ButterfleyeResponseEvent {}
