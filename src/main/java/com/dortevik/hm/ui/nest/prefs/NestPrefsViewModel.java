/*
 * Runs a sync and a logout through lazily created interactors and reports each on its own
 * Resource<Unit> stream, both created as SingleLiveEvent. sync and logout start the interactor
 * call and then post a loading state. Each interactor reports through its own listener field,
 * which posts success, or an error with its message, to the matching stream.
 */
package com.dortevik.hm.ui.nest.prefs;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dortevik.hm.core.nest.interactor.LogoutInteractor;
import com.dortevik.hm.core.nest.interactor.LogoutInteractorImpl;
import com.dortevik.hm.core.nest.interactor.LogoutListener;
import com.dortevik.hm.core.nest.interactor.SyncInteractor;
import com.dortevik.hm.core.nest.interactor.SyncInteractorImpl;
import com.dortevik.hm.core.nest.interactor.SyncListener;
import com.dortevik.hm.utils.Resource;
import com.dortevik.hm.utils.SingleLiveEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

public final class NestPrefsViewModel extends ViewModel {
    private final Lazy syncInteractorLazy = LazyKt.lazy(() -> createSyncInteractor());
    private final Lazy logoutInteractorLazy = LazyKt.lazy(() -> createLogoutInteractor());
    /**
     * Both status streams are created only on first access through their getters, which cast the
     * lazily held value back to MutableLiveData.
     */
    private final Lazy syncStatusLiveDataLazy = LazyKt.lazy(() -> createSyncLiveData());
    private final Lazy logoutStatusLiveDataLazy = LazyKt.lazy(() -> createLogoutLiveData());

    private final SyncListener syncListener = new SyncListener() {

        @Override
        public void onSuccess() {
            // Unit.INSTANCE is the payload for every state, so observers read only the status and message.
            NestPrefsViewModel.this.getSyncStatus().postValue(Resource.success(Unit.INSTANCE));
        }


        @Override
        public void onError(String message) {
            NestPrefsViewModel.this.getSyncStatus().postValue(Resource.error(message, Unit.INSTANCE));
        }
    };

    private final LogoutListener logoutListener = new LogoutListener() {


        @Override
        public void onSuccess() {
            NestPrefsViewModel.this.getLogoutStatus().postValue(Resource.success(Unit.INSTANCE));
        }


        @Override
        public void onError(String message) {
            NestPrefsViewModel.this.getLogoutStatus().postValue(Resource.error(message, Unit.INSTANCE));
        }
    };

    private static final SyncInteractorImpl createSyncInteractor() {
        return new SyncInteractorImpl();
    }

    private final SyncInteractor getSyncInteractor() {
        return (SyncInteractor) this.syncInteractorLazy.getValue();
    }

    private static final LogoutInteractorImpl createLogoutInteractor() {
        return new LogoutInteractorImpl();
    }

    private final LogoutInteractor getLogoutInteractor() {
        return (LogoutInteractor) this.logoutInteractorLazy.getValue();
    }

    private static final MutableLiveData createSyncLiveData() {
        // The concrete object is a SingleLiveEvent, although the return type is MutableLiveData.
        return new SingleLiveEvent();
    }

    private static final MutableLiveData createLogoutLiveData() {
        return new SingleLiveEvent();
    }

    /**
     * Public and mutable. States posted here come from sync() and from the sync listener.
     */
    public final MutableLiveData<Resource<Unit>> getSyncStatus() {
        return (MutableLiveData) this.syncStatusLiveDataLazy.getValue();
    }

    public final MutableLiveData<Resource<Unit>> getLogoutStatus() {
        return (MutableLiveData) this.logoutStatusLiveDataLazy.getValue();
    }

    public final void sync() {
        // Every call passes the same listener instance, so the results of repeated syncs all
        // arrive on the one sync stream.
        getSyncInteractor().sync(this.syncListener);
        getSyncStatus().postValue(Resource.loading(Unit.INSTANCE));
    }

    public final void logout() {
        // Uses the same single-listener arrangement as sync, posting to the logout stream.
        getLogoutInteractor().logout(this.logoutListener);
        getLogoutStatus().postValue(Resource.loading(Unit.INSTANCE));
    }
}
