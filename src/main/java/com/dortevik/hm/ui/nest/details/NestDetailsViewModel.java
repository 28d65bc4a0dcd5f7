/*
 * Backs a Nest device details screen: it holds the shown NestDevice and exposes three LiveData
 * streams for device, sync and logout results. sync and logout start an interactor call with a
 * listener and post a loading Resource; the listener later posts success or error to the same
 * stream. Device updates arrive through DeviceListGetEvent. Before an update can be applied,
 * nestDevice must be set and registerEventBus called, and unregisterEventBus balances the
 * registration.
 */
package com.dortevik.hm.ui.nest.details;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dortevik.hm.core.events.DeviceListGetEvent;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.nest.interactor.LogoutInteractor;
import com.dortevik.hm.core.nest.interactor.LogoutInteractorImpl;
import com.dortevik.hm.core.nest.interactor.LogoutListener;
import com.dortevik.hm.core.nest.interactor.SyncInteractor;
import com.dortevik.hm.core.nest.interactor.SyncInteractorImpl;
import com.dortevik.hm.core.nest.interactor.SyncListener;
import com.dortevik.hm.core.nest.models.NestDevice;
import com.dortevik.hm.utils.Resource;

import org.greenrobot.eventbus.Subscribe;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import java.util.Iterator;

/** @noinspection unused*/
public final class NestDetailsViewModel extends ViewModel {

    /**
     * Each interactor and LiveData is created on first access through the getters below; kotlin's
     * lazy caches the instance, so every later call returns the same object.
     */
    private final Lazy syncInteractor = LazyKt.lazy(() -> new SyncInteractorImpl());;
    private final Lazy logoutInteractor = LazyKt.lazy(() -> new LogoutInteractorImpl());
    private final Lazy deviceLiveData = LazyKt.lazy(() -> new MutableLiveData<Resource<NestDevice>>());
    private final Lazy syncLiveData = LazyKt.lazy(() -> new MutableLiveData<Resource<Unit>>());
    private final Lazy logoutLiveData = LazyKt.lazy(() -> new MutableLiveData<Resource<Unit>>());

    private NestDevice nestDevice;

    public final MutableLiveData<Resource<Unit>> getLogoutLiveData() {
        return (MutableLiveData<Resource<Unit>>) this.logoutLiveData.getValue();
    }

    public final MutableLiveData<Resource<NestDevice>> getDeviceLiveData() {
        return (MutableLiveData<Resource<NestDevice>>) this.deviceLiveData.getValue();
    }

    public final MutableLiveData<Resource<Unit>> getSyncLiveData() {
        return (MutableLiveData<Resource<Unit>>) this.syncLiveData.getValue();
    }

    public final NestDevice getNestDevice() {
        return nestDevice;
    }

    public final void setNestDevice(NestDevice nestDevice) {
        this.nestDevice = nestDevice;
    }

    public final void logout() {
        getLogoutInteractor().logout(logoutListener);
        // postValue hands the value to the main thread, so this works from any thread.
        getLogoutLiveData().postValue(Resource.loading(Unit.INSTANCE));
    }

    public final void registerEventBus() {
        ServiceManager.register(this);
    }

    public final void unregisterEventBus() {
        // Pairs with registerEventBus; onDeviceListUpdate is a subscriber method and takes part in
        // that registration.
        ServiceManager.unregister(this);
    }

    // Replaces the shown device with its updated copy from the device list.
    @Subscribe
    public final void onDeviceListUpdate(DeviceListGetEvent event) {
        Iterable devices = event.getDevices();
        // A null list is ignored and leaves the current device unchanged.
        if (devices == null) return;
        Iterator iterator = devices.iterator();
        while (iterator.hasNext()) {
            Device it = (Device)iterator.next();
            // nestDevice is dereferenced for each device, so it must be set before an event
            // arrives. Only the first device with a matching id is used, because the loop stops
            // there.
            if (this.nestDevice.getDevice().getDeviceId() == it.getDeviceId()) {
                this.nestDevice = new NestDevice(it);
                MutableLiveData<Resource<NestDevice>> liveData = this.getDeviceLiveData();
                // setValue must run on the main thread. With the default subscribe mode the
                // handler runs on the posting thread, so this relies on the event being posted
                // from the main thread.
                liveData.setValue(Resource.success(this.nestDevice));
                break;
            }
        }
    }

    public final void sync() {
        getSyncInteractor().sync(syncListener);
        getSyncLiveData().postValue(Resource.loading(Unit.INSTANCE));
    }

    private final SyncInteractor getSyncInteractor() {
        return (SyncInteractor)this.syncInteractor.getValue();
    }

    private final LogoutInteractor getLogoutInteractor() {
        return (LogoutInteractor)this.logoutInteractor.getValue();
    }

    /**
     * Maps interactor outcomes onto the sync stream; an error carries the message with Unit as its
     * data.
     */
    private final SyncListener syncListener = new SyncListener() {
        @Override
        public void onError(String error) {
            getSyncLiveData().postValue(Resource.error(error, Unit.INSTANCE));
        }

        @Override
        public void onSuccess() {
            getSyncLiveData().postValue(Resource.success(Unit.INSTANCE));
        }
    };

    /**
     * Same mapping as syncListener, for the logout stream.
     */
    private final LogoutListener logoutListener = new LogoutListener() {
        @Override
        public void onError(String error) {
            getLogoutLiveData().postValue(Resource.error(error, Unit.INSTANCE));
        }

        @Override
        public void onSuccess() {
            getLogoutLiveData().postValue(Resource.success(Unit.INSTANCE));
        }
    };
}
