/*
 * Submits a permit and reports progress on one LiveData. save sets loading and passes requestId
 * and permit to the interactor along with the shared listener, which then sets error or success.
 * All updates use setValue, so save and the listener callbacks must run on the main thread.
 */
package com.dortevik.hm.ui.promonitoring.permit;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dortevik.hm.core.promonitoring.interactor.PermitInteractor;
import com.dortevik.hm.core.promonitoring.interactor.PermitInteractorImpl;
import com.dortevik.hm.core.promonitoring.interactor.PermitListener;
import com.dortevik.hm.core.promonitoring.models.Permit;
import com.dortevik.hm.utils.KotlinUtilsKt;
import com.dortevik.hm.utils.Resource;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ProMonitoringPermitViewModel extends ViewModel {

    private final Lazy interactor$delegate;
    private final Lazy permitLiveData$delegate;
    private final PermitListener permitListener;

    private final PermitInteractor getInteractor() {
        return (PermitInteractor) this.interactor$delegate.getValue();
    }

    public ProMonitoringPermitViewModel() {
        this.interactor$delegate = LazyKt.lazy(() -> createInteractor());
        this.permitLiveData$delegate = KotlinUtilsKt.lazyNone(() -> createPermitLiveData());
        this.permitListener = new PermitListener() {
            @Override // com.dortevik.hm.core.promonitoring.interactor.PermitListener
            public void onPermitError(String errorMessage) {
                ProMonitoringPermitViewModel.permitLiveDataOf(ProMonitoringPermitViewModel.this).setValue(Resource.error(errorMessage, null));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.PermitListener
            public void onPermitSubmitted() {
                // The success payload is a new bare Object with no content, so observers can rely
                // only on the Resource state.
                ProMonitoringPermitViewModel.permitLiveDataOf(ProMonitoringPermitViewModel.this).setValue(Resource.success(new Object()));
            }
        };
    }

    private final MutableLiveData<Resource<Object>> getMutablePermit() {
        return (MutableLiveData) this.permitLiveData$delegate.getValue();
    }

    /**
     * Each call resets the stream to loading. Results of overlapping saves all land on this one
     * stream in the order their callbacks arrive.
     */
    public final void save(int requestId, Permit permit) {
        getMutablePermit().setValue(Resource.loading(null));
        getInteractor().submitPermit(requestId, permit, this.permitListener);
    }

    /**
     * Typed as LiveData for observers. Writes happen through getMutablePermit and
     * permitLiveDataOf.
     */
    public final LiveData<Resource<Object>> getResources() {
        return getMutablePermit();
    }

    private static final PermitInteractorImpl createInteractor() {
        return new PermitInteractorImpl();
    }

    private static final MutableLiveData createPermitLiveData() {
        return new MutableLiveData();
    }

    /**
     * The anonymous listener uses this static accessor to reach the private getter.
     */
    public static final MutableLiveData permitLiveDataOf(ProMonitoringPermitViewModel proMonitoringPermitViewModel) {
        return proMonitoringPermitViewModel.getMutablePermit();
    }
}
