/*
 * Loads mode triggers and saves edited triggers through a lazily built triggers interactor.
 * Results are reported on two SingleLiveEvent streams, one for the loaded data and one for save
 * completion. Each command first posts loading, then passes the single shared listener to the
 * interactor. The listener's callbacks post success or error into the stream that belongs to that
 * command.
 */
package com.dortevik.hm.ui.promonitoring;

import androidx.lifecycle.MutableLiveData;

import com.dortevik.hm.core.managers.AnalyticsManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.ModeTriggers;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringTriggersInteractor;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringTriggersInteractorImpl;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringTriggersListener;
import com.dortevik.hm.ui.promonitoring.vo.ModeTriggersResultVO;
import com.dortevik.hm.ui.promonitoring.vo.ModeTriggersResultVOKt;
import com.dortevik.hm.ui.triggers.TriggerVO;
import com.dortevik.hm.utils.Resource;
import com.dortevik.hm.utils.SingleLiveEvent;
import com.dortevik.hm2.ui.common.AnalyticsViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import java.util.List;

public final class ProMonitoringTriggersViewModel extends AnalyticsViewModel {

    /**
     * All three delegates use LazyKt.lazy, so each object is built on first access and reused
     * afterwards.
     */
    private final Lazy interactor$delegate;
    private final Lazy triggersResultLiveData$delegate;
    private final Lazy completionLiveData$delegate;
    private final ProMonitoringTriggersListener triggersListener;

    private final ProMonitoringTriggersInteractor getInteractor() {
        return (ProMonitoringTriggersInteractor) this.interactor$delegate.getValue();
    }

    public ProMonitoringTriggersViewModel(AnalyticsManager analyticsManager) {
        super(analyticsManager);
        this.interactor$delegate = LazyKt.lazy(() -> createInteractor());
        this.triggersResultLiveData$delegate = LazyKt.lazy(() -> createResultLiveData());
        this.completionLiveData$delegate = LazyKt.lazy(() -> createCompletionLiveData());
        // Load callbacks write only to modeTriggersResource and save callbacks write only to
        // saveTriggersResource. A failed save therefore never replaces the loaded triggers.
        this.triggersListener = new ProMonitoringTriggersListener() {
            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringTriggersListener
            public void onLoadError(String errorMessage) {
                ProMonitoringTriggersViewModel.this.modeTriggersResource().postValue(Resource.error(errorMessage, null));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringTriggersListener
            public void onTriggersLoaded(List<? extends Mode> modes, List<? extends ModeTriggers> triggers) {
                // The mode and trigger lists are combined into one VO before posting, so observers
                // receive both or neither.
                ProMonitoringTriggersViewModel.this.modeTriggersResource().postValue(Resource.success(ModeTriggersResultVOKt.toModeTriggersResultVO(modes, triggers)));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringTriggersListener
            public void onSaveError(String errorMessage) {
                ProMonitoringTriggersViewModel.this.saveTriggersResource().postValue(Resource.error(errorMessage, null));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringTriggersListener
            public void onTriggersSaved() {
                // Saving has no result data, so success carries Unit.INSTANCE.
                ProMonitoringTriggersViewModel.this.saveTriggersResource().postValue(Resource.success(Unit.INSTANCE));
            }
        };
    }

    /**
     * The return type is MutableLiveData, so callers can post to it as well as observe it. The
     * backing object is the SingleLiveEvent from createResultLiveData.
     */
    public final MutableLiveData<Resource<ModeTriggersResultVO>> modeTriggersResource() {
        return (MutableLiveData) this.triggersResultLiveData$delegate.getValue();
    }

    public final MutableLiveData<Resource<Unit>> saveTriggersResource() {
        return (MutableLiveData) this.completionLiveData$delegate.getValue();
    }

    public final void loadModeTriggers() {
        // With postValue, several posts made before the main thread runs are merged into the last
        // one. If the interactor answers that quickly, observers may never see this loading value.
        modeTriggersResource().postValue(Resource.loading(null));
        getInteractor().loadTriggers(this.triggersListener);
    }

    public final void saveTriggers(long unsavedCount, List<TriggerVO> triggers) {
        saveTriggersResource().postValue(Resource.loading(null));
        // The VO list is converted back to model triggers with toTriggers, and unsavedCount is
        // passed through unchanged.
        getInteractor().saveTriggers(unsavedCount, ModeTriggersResultVOKt.toTriggers(triggers), this.triggersListener);
    }

    private static final SingleLiveEvent createResultLiveData() {
        return new SingleLiveEvent();
    }

    private static final SingleLiveEvent createCompletionLiveData() {
        return new SingleLiveEvent();
    }

    private static final ProMonitoringTriggersInteractorImpl createInteractor() {
        return new ProMonitoringTriggersInteractorImpl();
    }
}
