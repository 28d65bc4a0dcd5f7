/*
 * Callbacks that receive loaded features, upgrade options when an upgrade is required, a completed
 * subscription, or an error message.
 */
package com.dortevik.hm.core.enforcement.interactor;

import com.dortevik.hm.core.enforcement.models.FeatureList;
import com.dortevik.hm.core.enforcement.models.UpgradeOptions;

public interface SubscriptionListener {
    void onFeaturesLoaded(FeatureList features);

    void onUpgradeRequired(UpgradeOptions upgradeOptions);

    void onSubscribed();

    void onError(String message);

}
