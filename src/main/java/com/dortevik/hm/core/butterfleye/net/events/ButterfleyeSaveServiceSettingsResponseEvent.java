/*
 * Fieldless response event that marks a save-service-settings result by its class alone.
 */
package com.dortevik.hm.core.butterfleye.net.events;

public final class ButterfleyeSaveServiceSettingsResponseEvent extends ButterfleyeResponseEvent {}
