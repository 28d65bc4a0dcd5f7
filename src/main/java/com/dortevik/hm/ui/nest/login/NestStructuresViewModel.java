/*
 * Loads the user's structures through a structures interactor and exposes them as one LiveData of
 * Resource-wrapped NestStructureVO lists. loadStructures and updateStructure each post a loading
 * state, pass the shared listener to the interactor, and return the same lazily created
 * MutableLiveData, so every call reports into one stream. The listener keeps the last loaded
 * Structures and maps it to view objects on success. It posts an error with the message on
 * failure, and a success with no list on completion. updateStructure only returns the stream until
 * one load has succeeded.
 */
package com.dortevik.hm.ui.nest.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dortevik.hm.core.nest.interactor.StructuresInteractor;
import com.dortevik.hm.core.nest.interactor.StructuresInteractorImpl;
import com.dortevik.hm.core.nest.interactor.StructuresListener;
import com.dortevik.hm.core.nest.models.Structures;
import com.dortevik.hm.utils.Resource;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class NestStructuresViewModel extends ViewModel {
    /**
     * Set only by onStructuresLoaded. It stays null until the first successful load, and
     * updateStructure checks it before saving.
     */
    private Structures structures;
    private final Lazy interactorLazy = LazyKt.lazy(() -> createInteractor());
    private final Lazy liveDataLazy = LazyKt.lazy(() -> createLiveData());

    private static final StructuresInteractorImpl createInteractor() {
        return new StructuresInteractorImpl();
    }

    private static final MutableLiveData createLiveData() {
        return new MutableLiveData();
    }

    private final MutableLiveData<Resource<List<NestStructureVO>>> getStructuresLiveData() {
        return (MutableLiveData) this.liveDataLazy.getValue();
    }

    private final StructuresListener listener = new StructuresListener() {

        @Override
        public void onStructuresLoaded(Structures structures) {
            Intrinsics.checkNotNullParameter(structures, "structures");
            NestStructuresViewModel.this.structures = structures;
            // postValue lets the interactor call back from any thread; observers receive the value
            // on the main thread.
            NestStructuresViewModel.this.getStructuresLiveData().postValue(Resource.success(NestStructuresViewModel.this.mapStructures(structures)));
        }


        @Override
        public void onError(String message) {
            NestStructuresViewModel.this.getStructuresLiveData().postValue(Resource.error(message, null));
        }


        @Override
        public void onComplete() {
            // A success state here carries a null list, so observers can see success with no data
            // as well as success with a list.
            NestStructuresViewModel.this.getStructuresLiveData().postValue(Resource.success(null));
        }
    };

    private final ArrayList<NestStructureVO> mapStructures(Structures structures) {
        ArrayList<NestStructureVO> arrayList = new ArrayList<>();
        // Walks the map's values, so the list order follows that map's iteration order rather than
        // any sort.
        Iterator<Structures.Structure> it = structures.getStructures().values().iterator();
        while (it.hasNext()) {
            Structures.Structure next = it.next();
            // The structure's smoke and CO alarm list becomes the view object's sensors, and the
            // user-selected flag becomes its initial selection.
            arrayList.add(new NestStructureVO(next.getStructureId(), next.getName(), next.getSmokeCoAlarms(), next.isUserSelected()));
        }
        return arrayList;
    }

    public final LiveData<Resource<List<NestStructureVO>>> loadStructures() {
        getStructuresLiveData().postValue(Resource.loading(null));
        getInteractor().fetchStructures(this.listener);
        return getStructuresLiveData();
    }

    public final StructuresInteractor getInteractor() {
        return (StructuresInteractor) this.interactorLazy.getValue();
    }

    public final LiveData<Resource<List<NestStructureVO>>> updateStructure(NestStructureVO updatedStructure) {
        Intrinsics.checkNotNullParameter(updatedStructure, "updatedStructure");
        Structures structures = this.structures;
        if (structures != null) {
            getStructuresLiveData().postValue(Resource.loading(null));
            // Only the id and the sensors array are sent to saveStructures; the selected flag
            // itself is not passed. The outcome comes back through the same listener and LiveData
            // as a load.
            getInteractor().saveStructures(updatedStructure.getId(), updatedStructure.getSensors(), this.listener);
        }
        return getStructuresLiveData();
    }
}
