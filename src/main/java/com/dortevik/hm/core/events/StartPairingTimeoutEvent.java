package com.dortevik.hm.core.events;

/**
 * Start pairing timeout event
 *
 */
public class StartPairingTimeoutEvent {
}
