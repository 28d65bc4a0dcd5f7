/*
 * Carries a FeatureList result as an enforcement response event, alongside the code and message
 * inherited from BaseNetworkEvent.
 */
package com.dortevik.hm.core.enforcement.net.events;

import com.dortevik.hm.core.enforcement.models.FeatureList;

public final class EnforcementFeatureListResponseEvent extends EnforcementResponseEvent {
    private FeatureList featureList;

    public EnforcementFeatureListResponseEvent(FeatureList featureList) {
        this.featureList = featureList;
    }

    public final FeatureList getFeatureList() {
        return featureList;
    }
}
