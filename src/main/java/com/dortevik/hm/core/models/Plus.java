/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.dortevik.hm.core.models;

public final class Plus {
}
