/*
 * Empty generic marker interface for storage converters over a type T; it declares no methods.
 */
package com.dortevik.hm.core.managers.storage.converters;

public interface Converter<T> {
}
