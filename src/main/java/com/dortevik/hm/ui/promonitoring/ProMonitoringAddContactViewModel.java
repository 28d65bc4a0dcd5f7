/*
 * Adds a contact through a lazily created contact interactor and reports progress as
 * Resource<Unit> on one event: loading is set at once, then the listener posts success or the
 * error message.
 */
package com.dortevik.hm.ui.promonitoring;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dortevik.hm.core.interfaces.IContactsManager;
import com.dortevik.hm.core.promonitoring.interactor.OomaContactInteractor;
import com.dortevik.hm.core.promonitoring.interactor.OomaContactInteractorImpl;
import com.dortevik.hm.utils.KotlinUtilsKt;
import com.dortevik.hm.utils.Resource;
import com.dortevik.hm.utils.SingleLiveEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

public final class ProMonitoringAddContactViewModel extends ViewModel {

    /**
     * Both objects are created on first access and live as long as the view model, so every
     * addContact call reuses them.
     */
    private final Lazy oomaContactInteractor = LazyKt.lazy(() -> createContactInteractor());
    private final Lazy addContactEvent = KotlinUtilsKt.lazyNone(() -> createAddContactEvent());

    private static final SingleLiveEvent<Resource<Unit>> createAddContactEvent() {
        return new SingleLiveEvent<>();
    }

    private static final OomaContactInteractorImpl createContactInteractor() {
        return new OomaContactInteractorImpl();
    }

    private OomaContactInteractor getOomaContactInteractor() {
        return (OomaContactInteractor) this.oomaContactInteractor.getValue();
    }

    private SingleLiveEvent<Resource<Unit>> getAddContactEvent() {
        return (SingleLiveEvent) this.addContactEvent.getValue();
    }

    /**
     * Returns the same event on every call, already in the loading state; because setValue is used
     * here, the method has to be called on the main thread.
     */
    public final LiveData<Resource<Unit>> addContact(String name, String number) {
        getAddContactEvent().setValue(Resource.loading(Unit.INSTANCE));
        // The manager answers from its own queue, so the result is posted to the main thread.
        getOomaContactInteractor().addOomaContact(name, number, new IContactsManager.AddOomaContactListener() {
            // An error result still carries Unit as data, matching the loading and success values.
            @Override
            public void onFailure(String error) {
                getAddContactEvent().postValue(Resource.error(error, Unit.INSTANCE));
            }

            @Override
            public void onSuccess() {
                getAddContactEvent().postValue(Resource.success(Unit.INSTANCE));
            }
        });

        return getAddContactEvent();
    }
}
