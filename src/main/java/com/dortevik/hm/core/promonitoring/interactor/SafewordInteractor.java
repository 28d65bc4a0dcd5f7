/*
 * Declares loading the safeword and verifying a candidate word; both methods take a
 * SafewordListener.
 */
package com.dortevik.hm.core.promonitoring.interactor;

public interface SafewordInteractor {
    void loadSafeword(SafewordListener listener);
    void verifySafeword(String word, SafewordListener listener);
}
