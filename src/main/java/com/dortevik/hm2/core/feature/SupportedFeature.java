package com.dortevik.hm2.core.feature;

/**
 * Marker interface for supported features.
 */
public interface SupportedFeature {
}
