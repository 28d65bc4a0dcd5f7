/*
 * Callbacks for the home location flow: a Token when it is received and when it is refreshed, a
 * HomeLocationValidation result, and a loaded HomeLocationOut. Validation, confirmation,
 * submission and loading each have a separate error-string callback. No callback is dedicated to
 * confirm or submit success.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.promonitoring.models.HomeLocationOut;
import com.dortevik.hm.core.promonitoring.models.HomeLocationValidation;
import com.dortevik.hm.core.promonitoring.models.Token;

public interface ProMonitoringHomeLocationListener {
    void onTokenReceived(Token token);
    void onTokenRefreshed(Token token);
    void onValidationResult(HomeLocationValidation validation);
    void onValidationError(String error);
    void onConfirmError(String error);
    void onSubmitError(String error);
    void onLoadError(String error);
    void onHomeLocationLoaded(HomeLocationOut location);
}
