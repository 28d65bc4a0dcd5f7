package com.dortevik.hm.core.models;

/**
 * Payload of a livestream reply; the app reads none of its fields.
 */
public class LiveStreamData {
}
