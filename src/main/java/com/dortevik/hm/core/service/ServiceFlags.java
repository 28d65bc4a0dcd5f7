/*
 * Declares a final class whose body is empty, so it adds no state or behavior.
 */
package com.dortevik.hm.core.service;

public final class ServiceFlags {
}
