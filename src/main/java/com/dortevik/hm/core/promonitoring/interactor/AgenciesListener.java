/*
 * Receives the outcome of loading agencies: either the list of Agency models or an error message
 * string.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.promonitoring.models.Agency;

import java.util.List;

public interface AgenciesListener {
    void onAgenciesLoaded(List<Agency> agencies);
    void onAgenciesError(String errorMessage);
}
