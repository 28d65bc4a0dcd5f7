/*
 * Turns the callback API of IModesManager into LiveData holding a Resource, for listing modes and
 * for submitting one mode. Each call creates a fresh LiveData and starts a new request. Results
 * are set with postValue, so the callback may run on any thread.
 */
package com.dortevik.hm.ui.siren.prefs;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.ModesUpdateEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.utils.HMEventListener;
import com.dortevik.hm.utils.Resource;

import java.util.List;

public final class SirenModesInteractor {

    private final IModesManager modeManager;

    public SirenModesInteractor(IModesManager modeManager) {
        this.modeManager = modeManager;
    }

    private LiveData<Resource<List<Mode>>> requestModes() {
        MutableLiveData<Resource<List<Mode>>> liveData = new MutableLiveData<>();

        modeManager.listModes(new HMEventListener<ModesListGetEvent>() {
            @Override
            public void onEvent(ModesListGetEvent event) {
                // A null or empty message counts as success and passes the event's modes through;
                // any other message becomes an error with no data.
                if (event.getMessage() == null || event.getMessage().length() == 0) {
                    liveData.postValue(Resource.success(event.getModes()));
                } else {
                    liveData.postValue(Resource.error(event.getMessage(), null));
                }
            }
        });

        return liveData;
    }

    public LiveData<Resource<List<Mode>>> getModes() {
        return requestModes();
    }

    public LiveData<Resource<Mode>> saveSirenMode(Mode mode) {
        MutableLiveData<Resource<Mode>> liveData = new MutableLiveData<>();

        modeManager.submitMode(mode, new HMEventListener<ModesUpdateEvent>() {
            @Override
            public void onEvent(ModesUpdateEvent event) {
                // Success is decided by whether the event carries a mode, not by its message.
                if (event.getMode() != null) {
                    liveData.postValue(Resource.success(event.getMode()));
                } else {
                    liveData.postValue(Resource.error(event.getMessage(), null));
                }
            }
        });

        return liveData;
    }
}
