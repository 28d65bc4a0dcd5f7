/*
 * Empty marker interface with no methods, so it sets no contract of its own.
 */
package com.dortevik.hm.core.interfaces;

public interface IManager {
}
