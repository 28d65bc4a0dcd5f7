/*
 * Thin wrapper that forwards each FirebaseEvent's name and parameters to the injected
 * FirebaseAnalytics instance.
 */
package com.dortevik.hm.core.managers;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dortevik.hm.core.analytics.firebase.FirebaseEvent;

public final class AnalyticsManager {

    private final FirebaseAnalytics analytics;

    public AnalyticsManager(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    public final void logEvent(FirebaseEvent event) {
        analytics.logEvent(event.getName(), event.getParams());
    }
}
