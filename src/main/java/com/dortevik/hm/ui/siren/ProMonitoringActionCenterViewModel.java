/*
 * Lets the UI trigger or silence an alarm and load the alert status, and turns the interactor's
 * callbacks into observable Resource values. Each public action first publishes a loading
 * Resource, then hands one shared listener to the interactor, whose callbacks later publish a
 * success or error value on one of three streams. The interactor and all three streams are built
 * lazily by their getters on first access. Trigger and silence results go to single-delivery
 * events, while the alert status uses a plain MutableLiveData that keeps its last value for new
 * observers.
 */
package com.dortevik.hm.ui.siren;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActionCenterInteractor;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActionCenterInteractorImpl;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActionCenterListener;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus;
import com.dortevik.hm.utils.Resource;
import com.dortevik.hm.utils.SingleLiveEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

public final class ProMonitoringActionCenterViewModel extends ViewModel {
    /**
     * Each Lazy runs its supplier once, on the first getValue call, and returns that same instance
     * from then on.
     */
    private final Lazy interactorHolder = LazyKt.lazy(() -> interactorHolder$lambda$0());
    private final Lazy alertStatusLiveData = LazyKt.lazy(() -> alertStatusLiveData$lambda$1());
    private final Lazy triggerLiveData = LazyKt.lazy(() -> triggerLiveData$lambda$2());
    private final Lazy silenceLiveData = LazyKt.lazy(() -> silenceLiveData$lambda$3());
    /**
     * One listener instance serves all three interactor calls, so each callback picks its target
     * stream itself; going through the getters also forces lazy creation if the stream was never
     * read.
     */
    private final ProMonitoringActionCenterListener actionCenterListener = new ProMonitoringActionCenterListener() {
        @Override
        public void onStatusLoaded(ProMonitoringAlertStatus status) {
            // postValue may be called from any thread and delivers on the main thread, whereas the
            // setValue calls in the other callbacks must run on the main thread.
            ProMonitoringActionCenterViewModel.this.getAlertStatusLiveData().postValue(Resource.success(status));
        }

        @Override
        public void onLoadStarted() {
            ProMonitoringActionCenterViewModel.this.getSilenceLiveData().setValue(Resource.success(Unit.INSTANCE));
        }

        @Override
        public void onDismissError(String error) {
            ProMonitoringActionCenterViewModel.this.getSilenceLiveData().setValue(Resource.error(error, Unit.INSTANCE));
        }

        @Override
        public void onActionError(String error) {
            ProMonitoringActionCenterViewModel.this.getTriggerLiveData().setValue(Resource.error(error, Unit.INSTANCE));
        }

        @Override
        public void onDismissed() {
            ProMonitoringActionCenterViewModel.this.getTriggerLiveData().setValue(Resource.success(Unit.INSTANCE));
        }

        @Override
        public void onLoadError(String error) {
            // The error carries null data, so observers of the status stream must handle a null
            // payload.
            ProMonitoringActionCenterViewModel.this.getAlertStatusLiveData().postValue(Resource.error(error, null));
        }
    };

    private static final ProMonitoringActionCenterInteractorImpl interactorHolder$lambda$0() {
        return new ProMonitoringActionCenterInteractorImpl();
    }

    private static final MutableLiveData alertStatusLiveData$lambda$1() {
        return new MutableLiveData();
    }

    private static final SingleLiveEvent triggerLiveData$lambda$2() {
        return new SingleLiveEvent();
    }

    private static final SingleLiveEvent silenceLiveData$lambda$3() {
        return new SingleLiveEvent();
    }

    private final ProMonitoringActionCenterInteractor getInteractor() {
        return (ProMonitoringActionCenterInteractor) this.interactorHolder.getValue();
    }

    public final void trigger() {
        // Loading is published before the interactor call, so a callback that fires during the
        // call overwrites it rather than being overwritten by it.
        getTriggerLiveData().setValue(Resource.loading(null));
        getInteractor().triggerAlarm(this.actionCenterListener);
    }

    public final void silence() {
        getSilenceLiveData().setValue(Resource.loading(null));
        getInteractor().silenceAlarm(this.actionCenterListener);
    }

    public final void observeStatus() {
        // With postValue, if the result is also posted before the main thread runs, only the
        // latest value is delivered and observers may never see the loading state.
        getAlertStatusLiveData().postValue(Resource.loading(null));
        getInteractor().getAlertStatus(this.actionCenterListener);
    }

    public final SingleLiveEvent<Resource<Unit>> getTriggerLiveData() {
        return (SingleLiveEvent) this.triggerLiveData.getValue();
    }

    public final SingleLiveEvent<Resource<Unit>> getSilenceLiveData() {
        return (SingleLiveEvent) this.silenceLiveData.getValue();
    }

    public final MutableLiveData<Resource<ProMonitoringAlertStatus>> getAlertStatusLiveData() {
        return (MutableLiveData) this.alertStatusLiveData.getValue();
    }
}
