/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.dortevik.hm.ui.siren;

public final class SirenPlaceholderA {
}
