package com.dortevik.hm.core.events;

/**
 * Stop pairing timeout event
 *
 */
public class StopPairingTimeoutEvent {
}
