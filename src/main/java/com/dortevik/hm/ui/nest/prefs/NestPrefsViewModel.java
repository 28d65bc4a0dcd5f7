package com.dortevik.hm.ui.nest.prefs;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.u_2;

import com.dortevik.hm.core.nest.interactor.LogoutInteractor;
import com.dortevik.hm.core.nest.interactor.LogoutInteractorImpl;
import com.dortevik.hm.core.nest.interactor.LogoutListener;
import com.dortevik.hm.core.nest.interactor.SyncInteractor;
import com.dortevik.hm.core.nest.interactor.SyncInteractorImpl;
import com.dortevik.hm.core.nest.interactor.SyncListener;
import com.dortevik.hm.utils.Resource;

import i9.i_2;
import i9.j_2;
import i9.x_2;

/**
 * Sync and logout each have their own interactor, listener and status LiveData, so their states
 * never mix.
 */
public final class NestPrefsViewModel extends ViewModel {
    private final i_2 syncInteractorLazy = j_2.b(() -> createSyncInteractor());
    private final i_2 logoutInteractorLazy = j_2.b(() -> createLogoutInteractor());
    private final i_2 syncStatusLiveDataLazy = j_2.b(() -> createSyncLiveData());
    private final i_2 logoutStatusLiveDataLazy = j_2.b(() -> createLogoutLiveData());

    private final SyncListener syncListener = new SyncListener() {

        @Override
        public void onSuccess() {
            // x_2.a is the payload for every state, so observers read only the status and message.
            NestPrefsViewModel.this.getSyncStatus().n(Resource.success(x_2.a));
        }


        @Override
        public void onError(String message) {
            NestPrefsViewModel.this.getSyncStatus().n(Resource.error(message, x_2.a));
        }
    };

    private final LogoutListener logoutListener = new LogoutListener() {


        @Override
        public void onSuccess() {
            NestPrefsViewModel.this.getLogoutStatus().n(Resource.success(x_2.a));
        }


        @Override
        public void onError(String message) {
            NestPrefsViewModel.this.getLogoutStatus().n(Resource.error(message, x_2.a));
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

    private static final u_2 createSyncLiveData() {
        return new u_2();
    }

    private static final u_2 createLogoutLiveData() {
        return new u_2();
    }

    public final u_2<Resource<x_2>> getSyncStatus() {
        return (u_2) this.syncStatusLiveDataLazy.getValue();
    }

    public final u_2<Resource<x_2>> getLogoutStatus() {
        return (u_2) this.logoutStatusLiveDataLazy.getValue();
    }

    public final void sync() {
        // The request starts before loading is posted; if the listener answers on this thread,
        // loading may overwrite the final result.
        getSyncInteractor().sync(this.syncListener);
        getSyncStatus().n(Resource.loading(x_2.a));
    }

    public final void logout() {
        // Same order as sync: the loading state is posted after logout starts, so a reply on this
        // thread would be replaced by loading.
        getLogoutInteractor().logout(this.logoutListener);
        getLogoutStatus().n(Resource.loading(x_2.a));
    }
}
