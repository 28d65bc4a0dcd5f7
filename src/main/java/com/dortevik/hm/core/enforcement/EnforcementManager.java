package com.dortevik.hm.core.enforcement;

import com.dortevik.hm.core.enforcement.models.Feature;
import com.dortevik.hm.core.enforcement.models.Offer;

public interface EnforcementManager {
    void registerListener(EnforcementEventListener listener);

    void unregisterListener(EnforcementEventListener listener);

    /**
     * @param offer        The item user wants to purchase.
     * @param listener     callback to receive enforcement events.
     */
    void subscribe(Offer offer, EnforcementEventListener listener);

    /**
     * Reports whether the given feature is usable on the current subscription.
     */
    boolean isFeatureAvailable(Feature feature);

    void addListener(EnforcementEventListener listener);

    void removeListener(EnforcementEventListener listener);
}
