/*
 * An empty interface; implementing it adds a type but no methods.
 */
package com.dortevik.hm.ui.setup;

public interface PagerNavigator {
}
