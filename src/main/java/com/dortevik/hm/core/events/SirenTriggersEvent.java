package com.dortevik.hm.core.events;

/**
 * Siren triggers event
 */
public class SirenTriggersEvent extends BaseNetworkEvent {
}
