/*
 * Callbacks for emergency-contact operations: a loaded list or a load error, and a success
 * callback for add, update and delete, each with its own error callback. The add and update errors
 * also carry a boxed Integer status code, so it may be null. Separate callbacks report validation
 * errors and the start of a request.
 */
package com.dortevik.hm.core.promonitoring.interactor;

import com.dortevik.hm.core.promonitoring.models.EmergencyContact;

import java.util.List;

public interface EmergencyContactsListener {
    void onContactsLoaded(List<EmergencyContact> contacts);
    void onLoadError(String errorMessage);
    void onContactAdded();
    void onAddError(String errorMessage, Integer statusCode);
    void onContactUpdated();
    void onUpdateError(String errorMessage, Integer statusCode);
    void onContactDeleted();
    void onDeleteError(String errorMessage);
    void onValidationError(String errorMessage);
    void onRequestStarted();
}
