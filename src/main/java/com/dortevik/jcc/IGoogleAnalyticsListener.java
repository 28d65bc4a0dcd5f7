/*
 * Receives analytics events and screen names; initCL takes an implementation as its gaListener.
 */
package com.dortevik.jcc;

public interface IGoogleAnalyticsListener {
    void onEventGA(String category, String action, String label);
    void onEventGA(String category, String action, String label, Long value);

    void onScreenGA(String screenName);
}
