/*
 * Receives the outcome of a permit submission: a success signal or an error string.
 */
package com.dortevik.hm.core.promonitoring.interactor;

public interface PermitListener {
    void onPermitSubmitted();
    void onPermitError(String error);
}
