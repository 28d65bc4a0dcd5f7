/*
 * Loads the agency list through a lazily created interactor and publishes its progress on one
 * LiveData of Resource. refresh sets loading, then hands the shared listener to the interactor,
 * whose callbacks set error or success. Updates use setValue, which LiveData allows only on the
 * main thread, so refresh and the listener callbacks must run there.
 */
package com.dortevik.hm.ui.promonitoring.permit;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dortevik.hm.core.promonitoring.interactor.AgenciesInteractor;
import com.dortevik.hm.core.promonitoring.interactor.AgenciesInteractorImpl;
import com.dortevik.hm.core.promonitoring.interactor.AgenciesListener;
import com.dortevik.hm.core.promonitoring.models.Agency;
import com.dortevik.hm.utils.KotlinUtilsKt;
import com.dortevik.hm.utils.Resource;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.List;

public final class ProMonitoringAgenciesViewModel extends ViewModel {

    private final Lazy interactor$delegate;
    private final Lazy agenciesLiveData$delegate;
    private final AgenciesListener agenciesListener;

    public ProMonitoringAgenciesViewModel() {
        this.interactor$delegate = LazyKt.lazy(() -> createInteractor());
        this.agenciesLiveData$delegate = KotlinUtilsKt.lazyNone(() -> createAgenciesLiveData());
        this.agenciesListener = new AgenciesListener() {
            @Override // com.dortevik.hm.core.promonitoring.interactor.AgenciesListener
            public void onAgenciesError(String errorMessage) {
                // The error carries null data, so the previously shown list is replaced rather
                // than kept beside the message.
                ProMonitoringAgenciesViewModel.agenciesLiveDataOf(ProMonitoringAgenciesViewModel.this).setValue(Resource.error(errorMessage, null));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.AgenciesListener
            public void onAgenciesLoaded(List<Agency> agencies) {
                // The interactor's list is published as given, with no copy or filtering.
                ProMonitoringAgenciesViewModel.agenciesLiveDataOf(ProMonitoringAgenciesViewModel.this).setValue(Resource.success(agencies));
            }
        };
    }

    private final AgenciesInteractor getInteractor() {
        return (AgenciesInteractor) this.interactor$delegate.getValue();
    }

    private final MutableLiveData<Resource<List<Agency>>> getMutableAgencies() {
        return (MutableLiveData) this.agenciesLiveData$delegate.getValue();
    }

    public final void refresh() {
        // setValue delivers loading to active observers synchronously, before the load request
        // starts.
        getMutableAgencies().setValue(Resource.loading(null));
        getInteractor().loadAgencies(this.agenciesListener);
    }

    /**
     * Typed as LiveData so observers get no setter, although the same object is mutable behind
     * agenciesLiveDataOf.
     */
    public final LiveData<Resource<List<Agency>>> agenciesResource() {
        return getMutableAgencies();
    }

    private static final MutableLiveData createAgenciesLiveData() {
        return new MutableLiveData();
    }

    /**
     * This is how the anonymous listener reaches the private getter. It is public, so other code
     * can write to the stream as well.
     */
    public static final MutableLiveData agenciesLiveDataOf(ProMonitoringAgenciesViewModel proMonitoringAgenciesViewModel) {
        return proMonitoringAgenciesViewModel.getMutableAgencies();
    }

    private static final AgenciesInteractorImpl createInteractor() {
        return new AgenciesInteractorImpl();
    }
}
