/*
 * Bridges the siren preference interactor and the settings screen. The constructor subscribes to
 * the interactor's settings stream and converts each BO resource into a SirenSettingsVO resource
 * for a LiveData. It also forwards the interactor's update status into a separate save-result
 * event. The screen edits the current VO through the select and set methods, which mutate it in
 * place, mark it dirty and repost it, then passes it to saveSettings for conversion and hand-off.
 */
package com.dortevik.hm.ui.siren.prefs;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dortevik.hm.ui.siren.prefs.entity.bo.SaveSirenSettingsBO;
import com.dortevik.hm.ui.siren.prefs.entity.bo.SirenSettingsBO;
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenSettingsVO;
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenTimeOptionVO;
import com.dortevik.hm.utils.HMSubscription;
import com.dortevik.hm.utils.KotlinUtilsKt;
import com.dortevik.hm.utils.LiveDataUtilsKt;
import com.dortevik.hm.utils.Resource;
import com.dortevik.hm.utils.SingleLiveEvent;

import kotlin.Lazy;
import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

public final class SirenPrefsViewModel extends ViewModel {

    private final SirenPrefInteractor interactor;

    private final SirenSettingsConverter converter;

    /**
     * Each holder is built on first access through its Lazy, whether by a constructor callback or
     * a getter; the private getters cast the Lazy value back to its concrete type.
     */
    private final Lazy settingsLiveData = KotlinUtilsKt.lazyNone(() -> new MutableLiveData<>());
    private final Lazy saveResultEvent = KotlinUtilsKt.lazyNone(() -> new SingleLiveEvent<>());

    /**
     * Held so onCleared can end both interactor subscriptions.
     */
    private HMSubscription<Resource<SirenSettingsVO>> settingsSubscription;
    private HMSubscription<Resource<Unit>> saveSubscription;

    public SirenPrefsViewModel(SirenPrefInteractor sirenPrefInteractor, SirenSettingsConverter sirenSettingsConverter) {
        Intrinsics.checkNotNullParameter(sirenPrefInteractor, "sirenPrefInteractor");
        Intrinsics.checkNotNullParameter(sirenSettingsConverter, "sirenSettingsConverter");
        this.interactor = sirenPrefInteractor;
        this.converter = sirenSettingsConverter;
        // Settings flow: each interactor emission is mapped through toSettingsResource and set on
        // the settings LiveData, replacing whatever VO the screen was last editing.
        settingsSubscription = LiveDataUtilsKt.subscribe(LiveDataUtilsKt.map(sirenPrefInteractor.getSettings(), this::toSettingsResource), result -> {
            getSettingsLiveData().setValue(result);
            return Unit.INSTANCE;
        });
        // Save flow: every update status from the interactor goes unchanged into the save-result
        // event; saveSettings never sets that event itself.
        saveSubscription = LiveDataUtilsKt.subscribe(sirenPrefInteractor.getUpdateStatus(), result -> {
            getSaveResultEvent().setValue(result);
            return Unit.INSTANCE;
        });
    }

    // Keeps the status and message of the interactor's resource; only SUCCESS data is converted.
    private Resource<SirenSettingsVO> toSettingsResource(Resource<SirenSettingsBO> resource) {
        // An error keeps only the message, so observers get null data even if the interactor's
        // resource carried some.
        if (resource.status == Resource.Status.ERROR) return Resource.error(resource.message, null);
        if (resource.status == Resource.Status.LOADING) return Resource.loading(null);
        // Any status other than ERROR or LOADING is treated as success; null data stays null and
        // skips the converter.
        return Resource.success(resource.data == null ? null : converter.toSirenSettingsVO(resource.data));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Ends both interactor subscriptions; each is null-checked before the call.
        HMSubscription<Resource<SirenSettingsVO>> settingsSub = this.settingsSubscription;
        if (settingsSub != null) {
            settingsSub.unsubscribe();
        }
        HMSubscription<Resource<Unit>> saveSub = this.saveSubscription;
        if (saveSub != null) {
            saveSub.unsubscribe();
        }
    }

    /**
     * Exposes the save-result event typed as LiveData, so callers can observe it but not set it.
     */
    public final LiveData<Resource<Unit>> getSaveResult() {
        return getSaveResultEvent();
    }

    private SingleLiveEvent<Resource<Unit>> getSaveResultEvent() {
        return (SingleLiveEvent<Resource<Unit>>) saveResultEvent.getValue();
    }

    public final LiveData<Resource<SirenSettingsVO>> getSettings() {
        return getSettingsLiveData();
    }

    private MutableLiveData<Resource<SirenSettingsVO>> getSettingsLiveData() {
        return (MutableLiveData<Resource<SirenSettingsVO>>) settingsLiveData.getValue();
    }

    /**
     * Marks every option equal to selected in the alert grace period list and clears the rest,
     * then flags the VO dirty and reposts it. With [30s selected, 60s], picking 60s leaves only
     * 60s selected and dirty true.
     */
    public final void selectAlertGracePeriod(SirenSettingsVO sirenSettingsVO, SirenTimeOptionVO selected) {
        Intrinsics.checkNotNullParameter(sirenSettingsVO, "sirenSettingsVO");
        Intrinsics.checkNotNullParameter(selected, "selected");
        SirenTimeOptionVO current = null;
        for (SirenTimeOptionVO option : sirenSettingsVO.getAlertGracePeriods()) {
            if (option.isSelected()) {
                current = option;
                break;
            }
        }
        // Re-picking the already selected option returns here, so it neither sets dirty nor
        // reposts; with nothing selected, current is null and any non-null pick goes on.
        if (Intrinsics.areEqual(current, selected)) {
            return;
        }
        for (SirenTimeOptionVO sirenTimeOptionVO : sirenSettingsVO.getAlertGracePeriods()) {
            sirenTimeOptionVO.setSelected(Intrinsics.areEqual(sirenTimeOptionVO, selected));
        }
        sirenSettingsVO.setDirty(true);
        // postValue hands the same mutated instance to the main thread asynchronously, so
        // observers see it after this call returns.
        getSettingsLiveData().postValue(Resource.success(sirenSettingsVO));
    }

    /**
     * Only a real change to the beep flag sets dirty and reposts; passing the current value does
     * nothing.
     */
    public final void setExitDelayBeep(SirenSettingsVO sirenSettingsVO, boolean z) {
        Intrinsics.checkNotNullParameter(sirenSettingsVO, "sirenSettingsVO");
        if (sirenSettingsVO.isExitDelayBeep() != z) {
            sirenSettingsVO.setExitDelayBeep(z);
            sirenSettingsVO.setDirty(true);
            getSettingsLiveData().postValue(Resource.success(sirenSettingsVO));
        }
    }

    /**
     * Same find-compare-mark sequence as selectAlertGracePeriod, over the exit delay list.
     */
    public final void selectExitDelay(SirenSettingsVO sirenSettingsVO, SirenTimeOptionVO selected) {
        Intrinsics.checkNotNullParameter(sirenSettingsVO, "sirenSettingsVO");
        Intrinsics.checkNotNullParameter(selected, "selected");
        SirenTimeOptionVO current = null;
        for (SirenTimeOptionVO option : sirenSettingsVO.getExitDelays()) {
            if (option.isSelected()) {
                current = option;
                break;
            }
        }
        if (Intrinsics.areEqual(current, selected)) {
            return;
        }
        for (SirenTimeOptionVO sirenTimeOptionVO : sirenSettingsVO.getExitDelays()) {
            sirenTimeOptionVO.setSelected(Intrinsics.areEqual(sirenTimeOptionVO, selected));
        }
        sirenSettingsVO.setDirty(true);
        getSettingsLiveData().postValue(Resource.success(sirenSettingsVO));
    }

    /**
     * Does not check canSave or dirty; the outcome arrives later through the update-status
     * subscription and the save-result event.
     */
    public final void saveSettings(SirenSettingsVO sirenSettingsVO) {
        Intrinsics.checkNotNullParameter(sirenSettingsVO, "sirenSettingsVO");
        SaveSirenSettingsBO saveSirenSettings = this.converter.toSaveSettingsBO(sirenSettingsVO);
        this.interactor.saveSettings(saveSirenSettings);
    }

    /**
     * Same find-compare-mark sequence as selectAlertGracePeriod, over the silent-sirens-after
     * list.
     */
    public final void selectSilentSirensAfter(SirenSettingsVO sirenSettingsVO, SirenTimeOptionVO selected) {
        Intrinsics.checkNotNullParameter(sirenSettingsVO, "sirenSettingsVO");
        Intrinsics.checkNotNullParameter(selected, "selected");
        SirenTimeOptionVO current = null;
        for (SirenTimeOptionVO option : sirenSettingsVO.getSilentSirensAfterOptions()) {
            if (option.isSelected()) {
                current = option;
                break;
            }
        }
        if (Intrinsics.areEqual(current, selected)) {
            return;
        }
        for (SirenTimeOptionVO sirenTimeOptionVO : sirenSettingsVO.getSilentSirensAfterOptions()) {
            sirenTimeOptionVO.setSelected(Intrinsics.areEqual(sirenTimeOptionVO, selected));
        }
        sirenSettingsVO.setDirty(true);
        getSettingsLiveData().postValue(Resource.success(sirenSettingsVO));
    }
}
