/*
 * Single-callback contract: implementers run their own activation handling whenever onActivate is
 * called.
 */
package com.dortevik.hm.ui.promonitoring;

public interface ActivationScreen {
    void onActivate();
}
