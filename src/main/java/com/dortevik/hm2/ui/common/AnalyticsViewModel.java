/*
 * ViewModel base that gives subclasses a logEvent method, which checks that the event is not null
 * and hands it to the injected analytics manager.
 */
package com.dortevik.hm2.ui.common;

import com.dortevik.hm.core.analytics.firebase.FirebaseEvent;
import com.dortevik.hm.core.managers.AnalyticsManager;

import kotlin.jvm.internal.Intrinsics;

public abstract class AnalyticsViewModel extends SimpleViewModel {
    /**
     * Supplied by the subclass constructor and never replaced.
     */
    private final AnalyticsManager analyticsManager;

    public AnalyticsViewModel(AnalyticsManager analyticsManager) {
        Intrinsics.checkNotNullParameter(analyticsManager, "analyticsManager");
        this.analyticsManager = analyticsManager;
    }

    public final void logEvent(FirebaseEvent firebaseEvent) {
        Intrinsics.checkNotNullParameter(firebaseEvent, "event");
        this.analyticsManager.logEvent(firebaseEvent);
    }
}
