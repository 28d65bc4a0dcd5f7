/*
 * An empty interface with no methods, usable only as a type marker.
 */
package com.dortevik.hm.ui.common;

public interface OnBackPressedListener {
}
