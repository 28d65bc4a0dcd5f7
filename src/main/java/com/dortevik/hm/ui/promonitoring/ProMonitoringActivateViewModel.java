/*
 * Drives the Pro Monitoring activation flow for a screen. activate checks availability,
 * acceptAgreement records the accepted agreement, and startSubscription loads subscription
 * features. activate and startSubscription first push a loading Resource into their event. They
 * then call a lazily created interactor whose listener later pushes success or error into that
 * same event. The screen observes getAvailabilityResult and getSubscriptionResult, and the
 * activate and accept clicks are logged as button_click analytics events through the inherited
 * logEvent.
 */
package com.dortevik.hm.ui.promonitoring;

import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.dortevik.hm.core.analytics.firebase.FirebaseEvent;
import com.dortevik.hm.core.enforcement.interactor.SubscriptionInteractor;
import com.dortevik.hm.core.enforcement.interactor.SubscriptionInteractorImpl;
import com.dortevik.hm.core.enforcement.interactor.SubscriptionListener;
import com.dortevik.hm.core.enforcement.models.FeatureList;
import com.dortevik.hm.core.enforcement.models.UpgradeOptions;
import com.dortevik.hm.core.managers.AnalyticsManager;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationInteractor;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringActivationInteractorImpl;
import com.dortevik.hm.core.promonitoring.interactor.ProMonitoringAvailabilityListener;
import com.dortevik.hm.core.promonitoring.models.Agreement;
import com.dortevik.hm.utils.KotlinUtilsKt;
import com.dortevik.hm.utils.Resource;
import com.dortevik.hm.utils.SingleLiveEvent;
import com.dortevik.hm2.ui.common.AnalyticsViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

public final class ProMonitoringActivateViewModel extends AnalyticsViewModel {

    /**
     * Interactors are built on first use through Kotlin lazy, so a view model that never makes a
     * request creates none of them.
     */
    private final Lazy subscriptionInteractor = LazyKt.lazy(() -> createSubscriptionInteractor());
    private final Lazy activationInteractor = LazyKt.lazy(() -> createActivationInteractor());
    /**
     * There is one event object per flow, created on first access; the private getters cast it
     * back to its typed SingleLiveEvent.
     */
    private final Lazy subscriptionEvent = KotlinUtilsKt.lazyNone(() -> createSubscriptionEvent());
    private final Lazy availabilityEvent = KotlinUtilsKt.lazyNone(() -> createAvailabilityEvent());

    /**
     * Only feature loading and errors are reported, and both go to the subscription event, with
     * success carrying Unit as data.
     */
    private final SubscriptionListener subscriptionListener = new SubscriptionListener() {
        @Override
        public void onFeaturesLoaded(FeatureList featureList) {
            getSubscriptionEvent().setValue(Resource.success(Unit.INSTANCE));
        }

        @Override
        public void onUpgradeRequired(UpgradeOptions upgradeOptions) {

        }

        @Override
        public void onSubscribed() {

        }

        @Override
        public void onError(String error) {
            getSubscriptionEvent().setValue(Resource.error(error, Unit.INSTANCE));
        }
    };

    /**
     * Turns the availability check into a Resource<Boolean>: success carries isAvailable, and
     * error carries the message with null data.
     */
    private final ProMonitoringAvailabilityListener availabilityListener = new ProMonitoringAvailabilityListener() {

        @Override
        public void onAvailabilityChecked(boolean isAvailable) {
            getAvailabilityEvent().setValue(Resource.success(isAvailable));
        }

        @Override
        public void onAvailabilityError(String error) {
            getAvailabilityEvent().setValue(Resource.error(error, null));
        }
    };

    public ProMonitoringActivateViewModel(AnalyticsManager analyticsManager) {
        super(analyticsManager);
    }

    private static final SingleLiveEvent<Resource<Unit>> createSubscriptionEvent() {
        return new SingleLiveEvent<>();
    }

    private static final SingleLiveEvent<Resource<Boolean>> createAvailabilityEvent() {
        return new SingleLiveEvent<>();
    }

    private static final ProMonitoringActivationInteractorImpl createActivationInteractor() {
        return new ProMonitoringActivationInteractorImpl();
    }

    private static final SubscriptionInteractorImpl createSubscriptionInteractor() {
        return new SubscriptionInteractorImpl();
    }

    private ProMonitoringActivationInteractor getActivationInteractor() {
        return (ProMonitoringActivationInteractor) this.activationInteractor.getValue();
    }

    private SubscriptionInteractor getSubscriptionInteractor() {
        return (SubscriptionInteractor) this.subscriptionInteractor.getValue();
    }

    private SingleLiveEvent<Resource<Unit>> getSubscriptionEvent() {
        return (SingleLiveEvent) this.subscriptionEvent.getValue();
    }

    private SingleLiveEvent<Resource<Boolean>> getAvailabilityEvent() {
        return (SingleLiveEvent) this.availabilityEvent.getValue();
    }

    /**
     * Exposed as LiveData so observers can read values but not set them; only this class writes,
     * through the SingleLiveEvent.
     */
    public final LiveData<Resource<Unit>> getSubscriptionResult() {
        return getSubscriptionEvent();
    }

    public final LiveData<Resource<Boolean>> getAvailabilityResult() {
        return getAvailabilityEvent();
    }

    /**
     * Loading is set before checkAvailability so that, if the interactor answers synchronously,
     * its result replaces the loading state instead of being overwritten by it.
     */
    public final void activate() {
        Bundle bundle = new Bundle();
        bundle.putString("button_label", "activate");
        Unit unit = Unit.INSTANCE;
        logEvent(new FirebaseEvent("button_click", bundle));

        getAvailabilityEvent().setValue(Resource.loading(null));
        getActivationInteractor().checkAvailability(availabilityListener);
    }

    /**
     * Logs the accept click with the license agreement screen label, then passes an Agreement
     * built from fixed arguments; no listener is given, so no result reaches the screen.
     */
    public final void acceptAgreement() {
        Bundle bundle = new Bundle();
        bundle.putString("button_label", "accept");
        bundle.putString("screen_label", "pro_monitoring_license_agreement");
        Unit unit = Unit.INSTANCE;
        logEvent(new FirebaseEvent("button_click", bundle));

        getActivationInteractor().acceptAgreement(new Agreement(true, -1L));
    }

    /**
     * Same order as activate: loading first, then loadFeatures, whose listener sets success or
     * error on the subscription event.
     */
    public final void startSubscription() {
        getSubscriptionEvent().setValue(Resource.loading(Unit.INSTANCE));
        getSubscriptionInteractor().loadFeatures(subscriptionListener);
    }
}
