/*
 * Loads the safeword through one lazily created interactor and verifies a word typed by the user.
 * fetchWord fills the word LiveData and checkWord fills the result event, each starting with a
 * loading Resource. A single listener routes load callbacks to the word and verify callbacks to
 * the result.
 */
package com.dortevik.hm.ui.promonitoring;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dortevik.hm.core.managers.AnalyticsManager;
import com.dortevik.hm.core.promonitoring.interactor.SafewordInteractor;
import com.dortevik.hm.core.promonitoring.interactor.SafewordInteractorImpl;
import com.dortevik.hm.core.promonitoring.interactor.SafewordListener;
import com.dortevik.hm.core.promonitoring.models.Safeword;
import com.dortevik.hm.utils.KotlinUtilsKt;
import com.dortevik.hm.utils.Resource;
import com.dortevik.hm.utils.SingleLiveEvent;
import com.dortevik.hm2.ui.common.AnalyticsViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

public final class ProMonitoringSafewordViewModel extends AnalyticsViewModel {

    private final Lazy safewordInteractor = LazyKt.lazy(() -> createInteractor());
    /**
     * The word uses a plain MutableLiveData, so its latest value is redelivered to each new
     * observer; the result uses SingleLiveEvent.
     */
    private final Lazy wordEvent = KotlinUtilsKt.lazyNone(() -> createWordLiveData());
    private final Lazy resultEvent = KotlinUtilsKt.lazyNone(() -> createResultEvent());

    private final SafewordListener safewordListener = new SafewordListener() {
        @Override
        public void onSafewordLoaded(Safeword word) {
            MutableLiveData liveData = getWordLiveData();
            String text = word.getSafeword();
            // A null safeword becomes an empty string, so a success never carries null data.
            if (text == null) {
                text = "";
            }
            liveData.setValue(Resource.success(text));
        }

        @Override
        public void onLoadError(String error) {
            // Load errors go to the word LiveData with null data, kept apart from verify errors on
            // the result event.
            getWordLiveData().setValue(Resource.error(error, null));
        }

        @Override
        public void onVerifyError(String error) {
            getResultEvent().setValue(Resource.error(error, null));
        }

        @Override
        public void onSafewordVerified() {
            getResultEvent().setValue(Resource.success(Unit.INSTANCE));
        }
    };

    public ProMonitoringSafewordViewModel(AnalyticsManager analyticsManager) {
        super(analyticsManager);
    }

    private static final MutableLiveData<Resource<String>> createWordLiveData() {
        return new MutableLiveData<>();
    }

    private static final SingleLiveEvent<Resource<Unit>> createResultEvent() {
        return new SingleLiveEvent<>();
    }

    private static final SafewordInteractorImpl createInteractor() {
        return new SafewordInteractorImpl();
    }

    private SafewordInteractor getSafewordInteractor() {
        return (SafewordInteractor) this.safewordInteractor.getValue();
    }

    private MutableLiveData<Resource<String>> getWordLiveData() {
        return (MutableLiveData) this.wordEvent.getValue();
    }

    private SingleLiveEvent<Resource<Unit>> getResultEvent() {
        return (SingleLiveEvent) this.resultEvent.getValue();
    }

    /**
     * Loading is set first so that a synchronous answer from loadSafeword replaces it rather than
     * being overwritten.
     */
    public final void fetchWord() {
        getWordLiveData().setValue(Resource.loading(null));
        getSafewordInteractor().loadSafeword(safewordListener);
    }

    public final LiveData<Resource<String>> getWord() {
        return getWordLiveData();
    }

    public final LiveData<Resource<Unit>> getResult() {
        return getResultEvent();
    }

    /**
     * The word is passed to verifySafeword as given; the outcome arrives on the result event as
     * success with Unit or as the error message.
     */
    public final void checkWord(String word) {
        getResultEvent().setValue(Resource.loading(Unit.INSTANCE));
        getSafewordInteractor().verifySafeword(word, safewordListener);
    }
}
