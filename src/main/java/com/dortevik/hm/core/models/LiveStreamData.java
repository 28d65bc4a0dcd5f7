package com.dortevik.hm.core.models;

/**
 * Payload under "data" of the camera live stream answer; no caller reads a field of it yet.
 */
public class LiveStreamData {
}
