/*
 * Contract for home pages that expose a title and readiness.
 */
package com.dortevik.hm.ui.home;

public interface HomeFragment {
    String getTitle();

    boolean isReady();
}
