/*
 * ViewModel that forwards each call to SirenModesInteractor, so every getModes or saveMode call
 * starts a new request with its own LiveData.
 */
package com.dortevik.hm.ui.siren.prefs;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.utils.Resource;

import java.util.List;

public final class SirenModesViewModel extends ViewModel {

    private final SirenModesInteractor modeInteractor;

    public SirenModesViewModel(SirenModesInteractor modeInteractor) {
        this.modeInteractor = modeInteractor;
    }

    public LiveData<Resource<Mode>> saveMode(Mode mode) {
        return modeInteractor.saveSirenMode(mode);
    }

    public LiveData<Resource<List<Mode>>> getModes() {
        return modeInteractor.getModes();
    }

}
