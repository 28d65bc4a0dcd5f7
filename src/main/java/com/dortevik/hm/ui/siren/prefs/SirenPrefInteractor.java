/*
 * Loads and saves siren settings through IAccountManager, converting between SystemNotifications
 * and the settings objects with SirenSettingsConverter. Loading sets a loading state on the
 * settings LiveData, then posts either the converted settings or an error. Saving first fetches
 * the current notifications, merges the new settings into them and submits the result, reporting
 * loading, success or error on the update LiveData. Both LiveData objects are created on first use
 * and reused, so repeated calls report into the same instance.
 */
package com.dortevik.hm.ui.siren.prefs;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dortevik.hm.core.events.SystemNotificationsEvent;
import com.dortevik.hm.core.events.SystemNotificationsUpdateEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.models.SystemNotifications;
import com.dortevik.hm.ui.siren.prefs.entity.bo.SaveSirenSettingsBO;
import com.dortevik.hm.ui.siren.prefs.entity.bo.SirenSettingsBO;
import com.dortevik.hm.utils.HMEventListener;
import com.dortevik.hm.utils.KotlinUtilsKt;
import com.dortevik.hm.utils.Resource;

import kotlin.Lazy;
import kotlin.Unit;

public final class SirenPrefInteractor {

    private final SirenSettingsConverter sirenSettingsConverter;
    private final IAccountManager accountManager;
    /**
     * These are raw kotlin Lazy fields. The getters below cast the cached value back to its
     * LiveData type, and because a Lazy initializes its value once, each getter returns one
     * instance.
     */
    private final Lazy settingsResult = KotlinUtilsKt.lazyNone(() -> new MutableLiveData<Resource<SirenSettingsBO>>());
    private final Lazy updateResult = KotlinUtilsKt.lazyNone(() -> new MutableLiveData<Resource<Unit>>());

    public SirenPrefInteractor(SirenSettingsConverter sirenSettingsConverter, IAccountManager accountManager) {
        this.sirenSettingsConverter = sirenSettingsConverter;
        this.accountManager = accountManager;
    }

    private MutableLiveData<Resource<SirenSettingsBO>> getSettingsLiveData() {
        return (MutableLiveData<Resource<SirenSettingsBO>>) this.settingsResult.getValue();
    }

    private MutableLiveData<Resource<Unit>> getUpdateLiveData() {
        return (MutableLiveData<Resource<Unit>>) this.updateResult.getValue();
    }

    public final LiveData<Resource<Unit>> getUpdateStatus() {
        return getUpdateLiveData();
    }

    private void loadSettings() {
        // setValue must run on the main thread, so loadSettings and saveSettings must be called
        // from it; the callbacks use postValue instead.
        getSettingsLiveData().setValue(Resource.loading(null));

        accountManager.listenSystemNotifications(new HMEventListener<SystemNotificationsEvent>() {
            @Override
            public void onEvent(SystemNotificationsEvent event) {
                if (event.getSystemNotifications() != null) {
                    SirenSettingsBO sirenSettingsBO = sirenSettingsConverter.toSirenSettingsBO(event.getSystemNotifications());
                    getSettingsLiveData().postValue(Resource.success(sirenSettingsBO));
                } else {
                    getSettingsLiveData().postValue(Resource.error(event.getMessage(), null));
                }
            }
        });
    }

    /**
     * Each call starts a new load but returns the same LiveData, so observers from earlier calls
     * also see the new loading state and result.
     */
    public final MutableLiveData<Resource<SirenSettingsBO>> getSettings() {
        loadSettings();
        return getSettingsLiveData();
    }

    public final void saveSettings(final SaveSirenSettingsBO saveSirenSettingsBO) {
        getUpdateLiveData().setValue(Resource.loading(Unit.INSTANCE));

        accountManager.listenSystemNotifications(new HMEventListener<SystemNotificationsEvent>() {
            @Override
            public void onEvent(SystemNotificationsEvent event) {
                SystemNotifications previous = event.getSystemNotifications();
                // A null value means the current notifications could not be read, so nothing is
                // submitted and only an error is posted.
                if (previous == null) {
                    getUpdateLiveData().postValue(Resource.error(event.getMessage(), null));
                } else {
                    // The converter combines the requested settings with the previous
                    // notifications, and that merged object, not the BO alone, is what gets
                    // submitted.
                    SystemNotifications systemNotifications = sirenSettingsConverter.applySettings(saveSirenSettingsBO, previous);
                    saveNotifications(systemNotifications);
                }
            }
        });
    }

    private void saveNotifications(SystemNotifications systemNotifications) {
        accountManager.subscribeSystemNotifications(systemNotifications, new HMEventListener<SystemNotificationsUpdateEvent>() {
            @Override
            public void onEvent(SystemNotificationsUpdateEvent event) {
                // Success is decided by getEnabled on the update event; false posts an error
                // carrying the event's message.
                if (event.getEnabled()) {
                    getUpdateLiveData().postValue(Resource.success(Unit.INSTANCE));
                } else {
                    getUpdateLiveData().postValue(Resource.error(event.getMessage(), null));
                }
            }
        });
    }

}
