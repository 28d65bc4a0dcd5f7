package com.dortevik.hm2.interactor.common;

/**
 * Marker interface for interactors.
 */
public interface Interactor {
}
