/*
 * Loads, adds, updates, deletes and reorders emergency contacts through one lazily created
 * interactor, reporting each operation on its own event of Resource values. Each load, add,
 * remove, update or save call sets loading on an event and calls the interactor with the shared
 * emergencyContactsListener. It then returns an event for the caller to observe. The listener
 * routes each callback to the matching event, and add and update errors pass through
 * resolveErrorMessage. Contact limits are read straight from the interactor.
 */
package com.dortevik.hm.ui.promonitoring;

import androidx.lifecycle.LiveData;

import com.dortevik.hm.R;
import com.dortevik.hm.core.managers.AnalyticsManager;
import com.dortevik.hm.core.promonitoring.interactor.EmergencyContactsInteractor;
import com.dortevik.hm.core.promonitoring.interactor.EmergencyContactsInteractorImpl;
import com.dortevik.hm.core.promonitoring.interactor.EmergencyContactsListener;
import com.dortevik.hm.core.promonitoring.models.EmergencyContact;
import com.dortevik.hm.utils.Resource;
import com.dortevik.hm.utils.SingleLiveEvent;
import com.dortevik.hm.utils.system.ResourceProvider;
import com.dortevik.hm2.ui.common.AnalyticsViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import java.util.List;

public final class ProMonitoringContactsViewModel extends AnalyticsViewModel {

    /**
     * Created on first access and kept for the life of the view model; every contact operation
     * goes through this one instance.
     */
    private final Lazy emergencyContactsInteractor = LazyKt.lazy(() -> createInteractor());

    /**
     * One event per kind of result, so a load result never reaches an observer of add, and so on;
     * each getter casts the Lazy value back to its type.
     */
    private final Lazy contactsEvent = LazyKt.lazy(() -> createContactsEvent());

    private final Lazy addEvent = LazyKt.lazy(() -> createAddEvent());

    private final Lazy removeEvent = LazyKt.lazy(() -> createRemoveEvent());

    private final Lazy updateEvent = LazyKt.lazy(() -> createUpdateEvent());

    private final Lazy saveEvent = LazyKt.lazy(() -> createSaveEvent());

    /**
     * Built in the constructor because it needs the resourceProvider argument to resolve error
     * messages.
     */
    private final EmergencyContactsListener emergencyContactsListener;

    public ProMonitoringContactsViewModel(AnalyticsManager analyticsManager, ResourceProvider resourceProvider) {
        super(analyticsManager);

        emergencyContactsListener = new EmergencyContactsListener() {

            // Error code 7008 is replaced by the duplicate phone number message
            private final String resolveErrorMessage(String errorMessage, Integer errorCode) {
                // For example, onAddError("x", 7008) yields the localized duplicate-number text,
                // while onAddError("x", null) or any other code keeps "x".
                if (errorCode != null && errorCode.intValue() == 7008) {
                    return resourceProvider.getString(R.string.error_dlg_emergency_contact_duplicate_phone_number_message);
                }
                return errorMessage;
            }

            @Override
            public void onContactsLoaded(List<EmergencyContact> emergencyContacts) {

                // The list reaches observers as the success data; load errors carry null data
                // instead.
                getContactsEvent().setValue(Resource.success(emergencyContacts));
            }

            @Override
            public void onLoadError(String errorMessage) {

                getContactsEvent().setValue(Resource.error(errorMessage, null));
            }

            @Override
            public void onContactAdded() {
                getAddEvent().setValue(Resource.success(Unit.INSTANCE));
            }

            // Add and update errors share the code translation; delete and load errors keep the
            // message as given.
            @Override
            public void onAddError(String errorMessage, Integer errorCode) {

                // Reassigning the parameter keeps the original message whenever no translation
                // applies.
                errorMessage = resolveErrorMessage(errorMessage, errorCode);
                getAddEvent().setValue(Resource.error(errorMessage, null));
            }

            @Override
            public void onContactUpdated() {

                getUpdateEvent().setValue(Resource.success(Unit.INSTANCE));
            }

            @Override
            public void onUpdateError(String errorMessage, Integer errorCode) {
                errorMessage = resolveErrorMessage(errorMessage, errorCode);
                getUpdateEvent().setValue(Resource.error(errorMessage, null));
            }

            @Override
            public void onContactDeleted() {
                getRemoveEvent().setValue(Resource.success(Unit.INSTANCE));
            }

            @Override
            public void onDeleteError(String errorMessage) {

                getRemoveEvent().setValue(Resource.error(errorMessage, null));
            }

            @Override
            public void onRequestStarted() {

                getSaveEvent().setValue(Resource.success(Unit.INSTANCE));
            }

            @Override
            public void onValidationError(String errorMessage) {

                getSaveEvent().setValue(Resource.error(errorMessage, null));
            }
        };
    }

    private EmergencyContactsInteractor getInteractor() {
        return (EmergencyContactsInteractor) this.emergencyContactsInteractor.getValue();
    }

    private SingleLiveEvent<Resource<List<EmergencyContact>>> getContactsEvent() {
        return (SingleLiveEvent) this.contactsEvent.getValue();
    }

    private SingleLiveEvent<Resource<Unit>> getAddEvent() {
        return (SingleLiveEvent) this.addEvent.getValue();
    }

    private SingleLiveEvent<Resource<Unit>> getRemoveEvent() {
        return (SingleLiveEvent) this.removeEvent.getValue();
    }

    private SingleLiveEvent<Resource<Unit>> getUpdateEvent() {
        return (SingleLiveEvent) this.updateEvent.getValue();
    }

    private SingleLiveEvent<Resource<Unit>> getSaveEvent() {
        return (SingleLiveEvent) this.saveEvent.getValue();
    }

    /**
     * Each view model gets fresh events; the Lazy fields call these factories once each.
     */
    private static final SingleLiveEvent<Resource<List<EmergencyContact>>> createContactsEvent() {
        return new SingleLiveEvent<>();
    }

    private static final SingleLiveEvent<Resource<Unit>> createAddEvent() {
        return new SingleLiveEvent<>();
    }

    private static final SingleLiveEvent<Resource<Unit>> createRemoveEvent() {
        return new SingleLiveEvent<>();
    }

    private static final SingleLiveEvent<Resource<Unit>> createUpdateEvent() {
        return new SingleLiveEvent<>();
    }

    private static final SingleLiveEvent<Resource<Unit>> createSaveEvent() {
        return new SingleLiveEvent<>();
    }

    private static final EmergencyContactsInteractorImpl createInteractor() {
        return new EmergencyContactsInteractorImpl();
    }

    /**
     * Both counts come from the interactor; getContactCount returns its minimum contact count.
     */
    public final int getContactLimit() {
        return getInteractor().getMaxContactCount();
    }

    public final int getContactCount() {
        return getInteractor().getMinContactCount();
    }

    /**
     * Loading is set before the interactor call so a synchronous callback's result is not
     * overwritten; the same event instance is returned on every call.
     */
    public final LiveData<Resource<List<EmergencyContact>>> loadContacts() {
        getContactsEvent().setValue(Resource.loading(null));
        getInteractor().loadEmergencyContacts(emergencyContactsListener);

        return getContactsEvent();
    }

    /**
     * Add, remove and update follow the same pattern, each with its own event, so one operation's
     * state does not reach observers of another.
     */
    public final LiveData<Resource<Unit>> addContact(EmergencyContact emergencyContact) {
        getAddEvent().setValue(Resource.loading(null));
        getInteractor().addEmergencyContact(emergencyContact, emergencyContactsListener);

        return getAddEvent();
    }

    public final LiveData<Resource<Unit>> removeContact(EmergencyContact emergencyContact) {
        getRemoveEvent().setValue(Resource.loading(null));
        getInteractor().deleteEmergencyContact(emergencyContact, emergencyContactsListener);

        return getRemoveEvent();
    }

    public final LiveData<Resource<Unit>> updateContact(EmergencyContact emergencyContact) {
        getUpdateEvent().setValue(Resource.loading(null));
        getInteractor().updateEmergencyContact(emergencyContact, emergencyContactsListener);

        return getUpdateEvent();
    }

    /**
     * Sends the whole list to reorderEmergencyContacts. The returned save event is fed only by
     * onRequestStarted, as success with Unit, and by onValidationError, as the error message with
     * null data.
     */
    public final LiveData<Resource<Unit>> saveContacts(List<EmergencyContact> contacts) {
        getUpdateEvent().setValue(Resource.loading(null));
        getInteractor().reorderEmergencyContacts(contacts, emergencyContactsListener);

        return getSaveEvent();
    }
}
