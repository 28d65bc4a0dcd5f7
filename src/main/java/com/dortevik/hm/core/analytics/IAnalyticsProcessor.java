/*
 * Contract for an analytics backend that FirebaseAnalyticsListener hands events and screens to.
 */
package com.dortevik.hm.core.analytics;

public interface IAnalyticsProcessor {
    void release();
    void logScreen(String screen);
    void logEvent(Event event);
}
