/*
 * Declares a single agency-loading operation that returns nothing and takes an AgenciesListener
 * for the outcome.
 */
package com.dortevik.hm.core.promonitoring.interactor;

public interface AgenciesInteractor {
    void loadAgencies(AgenciesListener listener);
}
