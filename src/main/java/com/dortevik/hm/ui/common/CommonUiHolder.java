/*
 * Declares an empty final class that has no fields and no methods.
 */
package com.dortevik.hm.ui.common;

public final class CommonUiHolder {
}
