/*
 * Declares submitting a Permit for an agency given by int id, with a PermitListener.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.promonitoring.models.Permit;

public interface PermitInteractor {
    void submitPermit(int agencyId, Permit permit, PermitListener listener);
}
