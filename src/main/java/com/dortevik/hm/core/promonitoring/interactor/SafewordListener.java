/*
 * Receives a loaded Safeword or a load error, and a verification success signal or a verify error.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.promonitoring.models.Safeword;

public interface SafewordListener {
    void onSafewordLoaded(Safeword safeword);
    void onLoadError(String error);
    void onSafewordVerified();
    void onVerifyError(String error);
}
