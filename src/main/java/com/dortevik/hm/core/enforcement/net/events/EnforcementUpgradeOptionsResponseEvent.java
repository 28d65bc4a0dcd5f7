/*
 * Wraps an UpgradeOptions result in an enforcement response event; the options are fixed at
 * construction and have no setter.
 */
package com.dortevik.hm.core.enforcement.net.events;

import com.dortevik.hm.core.enforcement.models.UpgradeOptions;

public final class EnforcementUpgradeOptionsResponseEvent extends EnforcementResponseEvent {
    private UpgradeOptions upgradeOptions;

    public EnforcementUpgradeOptionsResponseEvent(UpgradeOptions upgradeOptions) {
        this.upgradeOptions = upgradeOptions;
    }

    public final UpgradeOptions getUpgradeOptions() {
        return this.upgradeOptions;
    }
}
