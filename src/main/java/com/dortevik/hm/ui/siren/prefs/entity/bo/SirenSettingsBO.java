/*
 * Carries the siren settings as the interactor delivers them: option lists for exit delay, alert
 * grace period and silence-sirens-after, plus the exit delay beep flag. SirenPrefsViewModel passes
 * it to the converter to build a SirenSettingsVO.
 */
package com.dortevik.hm.ui.siren.prefs.entity.bo;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SirenSettingsBO {
    private final List<SirenTimeOptionBO> alertGracePeriodOptions;
    private final List<SirenTimeOptionBO> exitDelayOptions;
    private boolean exitDelayBeep;
    private final List<SirenTimeOptionBO> silenceSirensAfterOptions;

    /**
     * Parameter order is exit delay, alert grace period, silence-after, beep, which differs from
     * the field order. The lists are stored as passed, not copied, and null lists are rejected.
     */
    public SirenSettingsBO(List<SirenTimeOptionBO> exitDelayOptions, List<SirenTimeOptionBO> alertGracePeriodOptions, List<SirenTimeOptionBO> silenceSirensAfterOptions, boolean exitDelayBeep) {
        Intrinsics.checkNotNullParameter(exitDelayOptions, "exitDelayOptions");
        Intrinsics.checkNotNullParameter(alertGracePeriodOptions, "alertGracePeriodOptions");
        Intrinsics.checkNotNullParameter(silenceSirensAfterOptions, "silenceSirensAfterOptions");
        this.exitDelayOptions = exitDelayOptions;
        this.alertGracePeriodOptions = alertGracePeriodOptions;
        this.silenceSirensAfterOptions = silenceSirensAfterOptions;
        this.exitDelayBeep = exitDelayBeep;
    }

    public final List<SirenTimeOptionBO> getAlertGracePeriodOptions() {
        return this.alertGracePeriodOptions;
    }

    public final boolean isExitDelayBeep() {
        return this.exitDelayBeep;
    }

    public final List<SirenTimeOptionBO> getExitDelayOptions() {
        return this.exitDelayOptions;
    }

    public final List<SirenTimeOptionBO> getSilenceSirensAfterOptions() {
        return this.silenceSirensAfterOptions;
    }
}
