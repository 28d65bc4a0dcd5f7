/*
 * Loads features and upgrade options and performs a subscription, each reporting its outcome to
 * the given SubscriptionListener.
 */
package com.dortevik.hm.core.enforcement.interactor;

import com.dortevik.hm.core.enforcement.models.Offer;

public interface SubscriptionInteractor {

    void loadFeatures(SubscriptionListener listener);

    void loadUpgradeOptions(SubscriptionListener listener);

    void subscribe(Offer offer, SubscriptionListener listener);
}
