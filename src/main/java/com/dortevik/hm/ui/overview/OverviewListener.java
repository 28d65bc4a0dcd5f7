/*
 * Declares no methods, so implementers gain only the type and no required behavior.
 */
package com.dortevik.hm.ui.overview;

public interface OverviewListener {
}
