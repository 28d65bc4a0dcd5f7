/*
 * Publishes three LiveData streams for a monitoring settings screen: a status, a practice-mode
 * value and a toggle. They are filled by callbacks from one activation interactor and by status
 * events delivered to the @Subscribe handler. switchPracticeMode, enableProMonitoring and
 * loadStatus each pass the same listener to the interactor, and its callbacks post into the
 * streams. The ViewModel registers with ServiceManager in its constructor and unregisters in
 * onCleared, so that registration lasts exactly as long as the ViewModel. The interactor and every
 * stream are built lazily on their first access.
 */
package com.dortevik.hm.ui.promonitoring;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dortevik.hm.core.managers.AnalyticsManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationInteractor;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationInteractorImpl;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationListener;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringStatus;
import com.dortevik.hm.core.promonitoring.net.events.GetProMonitoringStatusResponseEvent;
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringPracticeModeVO;
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringStatusVO;
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringStatusVOKt;
import com.dortevik.hm.utils.KotlinUtilsKt;
import com.dortevik.hm.utils.Resource;
import com.dortevik.hm2.ui.common.AnalyticsViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ProMonitoringSettingsViewModel extends AnalyticsViewModel {

    /**
     * Each delegate builds its value on the first getValue call. The interactor uses LazyKt.lazy,
     * while the three streams use lazyNone from KotlinUtilsKt.
     */
    private final Lazy interactor$delegate;
    private final Lazy statusLiveData$delegate;
    private final Lazy practiceModeLiveData$delegate;
    private final Lazy toggleLiveData$delegate;
    private final ProMonitoringActivationListener activationListener;

    // Only responses without an error update the status
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onProMonitoringStatusUpdateEvent(GetProMonitoringStatusResponseEvent event) {
        // A null or zero-length message counts as no error. Any non-empty message drops the whole
        // event, so the status stream keeps its previous value.
        CharSequence error = event.getMessage();
        if (error == null || error.length() == 0) {
            // The handler already runs on the main thread, but postValue still queues the update
            // rather than delivering it at once.
            getMutableStatus().postValue(Resource.success(ProMonitoringStatusVOKt.fromStatus(event.getStatus())));
        }
    }

    public ProMonitoringSettingsViewModel(AnalyticsManager analyticsManager) {
        super(analyticsManager);
        this.interactor$delegate = LazyKt.lazy(() -> createInteractor());
        this.statusLiveData$delegate = KotlinUtilsKt.lazyNone(() -> createStatusLiveData());
        this.practiceModeLiveData$delegate = KotlinUtilsKt.lazyNone(() -> createPracticeModeLiveData());
        this.toggleLiveData$delegate = KotlinUtilsKt.lazyNone(() -> createToggleLiveData());
        // This registration is paired with the unregister in onCleared. Removing either one leaves
        // the subscription out of step with the ViewModel's lifetime.
        ServiceManager.register(this);
        // One listener instance serves switchPracticeMode, enableProMonitoring and loadStatus, so every callback lands on
        // the same three streams no matter which call started the work.
        this.activationListener = new ProMonitoringActivationListener() {
            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationListener
            public void onStatusError(String error) {
                // The error is posted with null data, so observers of this Resource lose any
                // status they were shown before.
                ProMonitoringSettingsViewModel.statusLiveDataOf(ProMonitoringSettingsViewModel.this).postValue(Resource.error(error, null));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationListener
            public void onActivationResult(boolean enabled, String error) {
                // An activation result reaches the practice-mode stream as an error-kind Resource.
                // It carries the error string together with a VO built from enabled and 0, so
                // observers read both the message and the data.
                ProMonitoringSettingsViewModel.practiceModeLiveDataOf(ProMonitoringSettingsViewModel.this).postValue(Resource.error(error, new ProMonitoringPracticeModeVO(enabled, 0)));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationListener
            public void onActivationStarted() {
                // The toggle stream only ever receives loading(null) here and success(null) from
                // onStatusRequested. Its Boolean payload therefore stays null in every value this
                // class posts.
                ProMonitoringSettingsViewModel.toggleLiveDataOf(ProMonitoringSettingsViewModel.this).postValue(Resource.loading(null));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationListener
            public void onStatusRequested() {
                ProMonitoringSettingsViewModel.toggleLiveDataOf(ProMonitoringSettingsViewModel.this).postValue(Resource.success(null));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationListener
            public void onAvailabilityChanged(boolean enabled) {
                // A change in availability is reported as success on the practice-mode stream,
                // using the same VO shape as onActivationResult.
                ProMonitoringSettingsViewModel.practiceModeLiveDataOf(ProMonitoringSettingsViewModel.this).postValue(Resource.success(new ProMonitoringPracticeModeVO(enabled, 0)));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationListener
            public void onStatusLoaded(ProMonitoringStatus status) {
                // The loaded status is posted as loading that already carries data. Observers can
                // show the converted VO while a final update from onStatusUpdated may still
                // follow.
                ProMonitoringSettingsViewModel.statusLiveDataOf(ProMonitoringSettingsViewModel.this).postValue(Resource.loading(ProMonitoringStatusVOKt.fromStatus(status)));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationListener
            public void onActivationError(String error) {
                // Activation errors go to the status stream, not to the toggle stream, so this
                // callback does not move the toggle out of loading.
                ProMonitoringSettingsViewModel.statusLiveDataOf(ProMonitoringSettingsViewModel.this).postValue(Resource.error(error, null));
            }

            @Override // com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationListener
            public void onStatusUpdated(ProMonitoringStatus status) {
                ProMonitoringSettingsViewModel.statusLiveDataOf(ProMonitoringSettingsViewModel.this).postValue(Resource.success(ProMonitoringStatusVOKt.fromStatus(status)));
            }
        };
    }

    private final ProMonitoringActivationInteractor getInteractor() {
        return (ProMonitoringActivationInteractor) this.interactor$delegate.getValue();
    }

    /**
     * The lazy delegate holds a raw MutableLiveData, and these getters cast it to its typed form
     * unchecked.
     */
    private final MutableLiveData<Resource<Boolean>> getMutableToggle() {
        return (MutableLiveData) this.toggleLiveData$delegate.getValue();
    }

    private final MutableLiveData<Resource<ProMonitoringPracticeModeVO>> getMutablePracticeMode() {
        return (MutableLiveData) this.practiceModeLiveData$delegate.getValue();
    }

    private final MutableLiveData<Resource<ProMonitoringStatusVO>> getMutableStatus() {
        return (MutableLiveData) this.statusLiveData$delegate.getValue();
    }

    @Override // com.dortevik.hm2.ui.common.AnalyticsViewModel
    protected void onCleared() {
        ServiceManager.unregister(this);
        super.onCleared();
    }

    /**
     * z is passed unchanged to updateActivation as the requested practice-mode state.
     */
    public final void switchPracticeMode(boolean z) {
        // Practice mode goes to loading before the interactor is called, so observers see loading
        // before any callback result. enableProMonitoring and loadStatus do not touch this stream.
        getMutablePracticeMode().postValue(Resource.loading(null));
        getInteractor().updateActivation(z, this.activationListener);
    }

    public final void enableProMonitoring(boolean z) {
        // No loading value is posted here. Progress for this call appears only through
        // onActivationStarted on the toggle stream.
        getInteractor().activateProMonitoring(z, this.activationListener);
    }

    public final void loadStatus() {
        // The result arrives through onStatusLoaded, onStatusUpdated or onStatusError on the
        // status stream.
        getInteractor().loadActivationStatus(this.activationListener);
    }

    /**
     * These getters return the mutable streams typed as LiveData, so observers get no setter
     * through this API.
     */
    public final LiveData<Resource<Boolean>> getEnableStatus() {
        return getMutableToggle();
    }

    public final LiveData<Resource<ProMonitoringPracticeModeVO>> getPracticeModeLiveData() {
        return getMutablePracticeMode();
    }

    public final LiveData<Resource<ProMonitoringStatusVO>> getStatusLiveData() {
        return getMutableStatus();
    }

    private static final MutableLiveData createToggleLiveData() {
        return new MutableLiveData();
    }

    private static final MutableLiveData createPracticeModeLiveData() {
        return new MutableLiveData();
    }

    private static final MutableLiveData createStatusLiveData() {
        return new MutableLiveData();
    }

    /**
     * These static accessors let the anonymous listener reach the private getters. Because they
     * are public, any caller can also obtain the mutable stream.
     */
    public static final MutableLiveData toggleLiveDataOf(ProMonitoringSettingsViewModel proMonitoringSettingsViewModel) {
        return proMonitoringSettingsViewModel.getMutableToggle();
    }

    public static final MutableLiveData practiceModeLiveDataOf(ProMonitoringSettingsViewModel proMonitoringSettingsViewModel) {
        return proMonitoringSettingsViewModel.getMutablePracticeMode();
    }

    public static final MutableLiveData statusLiveDataOf(ProMonitoringSettingsViewModel proMonitoringSettingsViewModel) {
        return proMonitoringSettingsViewModel.getMutableStatus();
    }

    private static final ProMonitoringActivationInteractorImpl createInteractor() {
        return new ProMonitoringActivationInteractorImpl();
    }
}
