package com.dortevik.hm.core.events;

/**
 * No new devices event
 *
 */
public class NoNewDevicesEvent {
}
