/*
 * Keeps this device's geofencing setup in step with a web API and local preferences, and reports
 * outcomes as bus events. Most public calls queue work with postWithPriority under a fixed number.
 * The queued work calls WebApiManager, stores results as Gson JSON or flags in the storage
 * manager's preferences, and posts an event carrying the result plus any NetworkException message.
 * State lives in two places: the in-memory geofencingInfo field and device list, and the
 * preference keys geo_device, geo_location and a few flags. Push-message subscribers re-queue
 * refreshes, and GeofencingInteractor is scheduled or reset whenever server results switch
 * geofencing on or off.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.BaseNetworkEvent;
import com.dortevik.hm.core.events.GeofenceSettingsEvent;
import com.dortevik.hm.core.events.GeofenceStatusEvent;
import com.dortevik.hm.core.events.GpsDeviceRemoveEvent;
import com.dortevik.hm.core.events.GpsDeviceRenameEvent;
import com.dortevik.hm.core.events.GpsDeviceUpdateEvent;
import com.dortevik.hm.core.events.GpsDevicesGetEvent;
import com.dortevik.hm.core.events.SchedulingEnabledEvent;
import com.dortevik.hm.core.events.SwitchBackModeEvent;
import com.dortevik.hm.core.geofencing.worker.GeofencingInteractor;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.net.exception.NetworkException;
import com.dortevik.hm.core.managers.push.messages.GPSDeviceSettingsChangedMessage;
import com.dortevik.hm.core.managers.push.messages.GeofencingSettingsChangedMessage;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.GpsDeviceInfo;
import com.dortevik.hm.core.models.GpsDeviceName;
import com.dortevik.hm.core.models.HMActivityTransitionEvent;
import com.dortevik.hm.core.models.SchedulingEnabled;
import com.dortevik.hm.core.models.SwitchBackMode;
import com.dortevik.hm.core.models.SwitchBackStatus;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.PermissionUtils;
import com.dortevik.hm.utils.SystemUtils;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GeofencingManager extends AbsManager implements IGeofencingManager {

    private static final String TAG = GeofencingManager.class.getSimpleName();

    /**
     * In-memory device list, filled only by setGpsDevices; getGpsDevices hands out copies so
     * callers cannot change it.
     */
    private List<GpsDevice> gpsDevices = new ArrayList<>();

    /**
     * Last settings received from the server in this process, written by queued tasks. It is
     * separate from the stored copy that getGeofencingInfo reads, and isGeofencingEnabled depends
     * on it.
     */
    private GeofencingInfo geofencingInfo;

    GeofencingManager(Context context) {
        super(context);
        // Registers on the service bus so the @Subscribe methods below receive push messages;
        // releaseDependencies undoes this.
        getService().register(this);
    }

    /**
     * Blocking network call; exceptions propagate to the queued task that called it, which decides
     * what event to post.
     */
    private List<GpsDevice> requestGpsDevices() throws IOException, NetworkException {
        WebApiManager webApiManager = (WebApiManager) ServiceManager.getInstance().getManager("web");
        return webApiManager.getGpsDevices();
    }

    /**
     * Null-safe; adds OS, app and hardware details to the request before it is sent by
     * applyGpsDeviceUpdate.
     */
    private void fillDeviceInfo(GpsDeviceInfo gpsDeviceInfo) {
        if (gpsDeviceInfo != null) {
            gpsDeviceInfo.setOsVersion(Build.VERSION.RELEASE);
            gpsDeviceInfo.setOsName("Android");
            gpsDeviceInfo.setAppVersion(SystemUtils.getAppVersionWithLogger(getContext(), true));
            gpsDeviceInfo.setAppName(getContext().getString(R.string.app_name));

            gpsDeviceInfo.setDeviceModel(Build.MODEL);
            gpsDeviceInfo.setDeviceBrand(Build.BRAND);
            gpsDeviceInfo.setDeviceManufacturer(Build.MANUFACTURER);
        }
    }

    private String getDeviceId() {
        return SystemUtils.getDeviceId(getContext());
    }

    /**
     * The result is stored and acted on by handleGeofencingInfo before it is returned, so callers
     * that assign it to the field see local storage already updated.
     */
    private GeofencingInfo requestGeofencingInfo() throws IOException, NetworkException {
        WebApiManager webApiManager = (WebApiManager) ServiceManager.getInstance().getManager("web");
        final GeofencingInfo geofencingInfo = webApiManager.getGeofencingInfo();
        handleGeofencingInfo(geofencingInfo);
        return geofencingInfo;
    }

    private boolean isSchedulingEnabledStored() {
        StorageManager storageManager = (StorageManager) ServiceManager.getInstance().getManager("storage");
        // Defaults to false when the flag was never saved, which is what the fallbacks in
        // setSchedulingEnabled and stopGeofencing then report.
        return storageManager.getPreferenceHelper().getBoolean("key_scheduling_enabled", false);
    }

    /**
     * The returned device is stored locally only when its identifier matches this device. A rename
     * event is always posted: it carries a null device on any failure, and an error message only
     * for NetworkException, because IOException leaves the message empty.
     */
    private void renameGpsDevice2(GpsDeviceName gpsDviceName) {
        WebApiManager webApiManager = (WebApiManager) ServiceManager.getInstance().getManager("web");
        GpsDevice renamedDevice = null;
        String errorMessage = "";
        final String deviceId = getDeviceId();
        try {
            renamedDevice = webApiManager.updateGpsDevice(gpsDviceName);
            if (renamedDevice != null && renamedDevice.getIdentificator()
                    .equals(deviceId)) {
                storeGpsDevice(renamedDevice);
            }
        } catch (IOException e) {
            HMLog.errorWithCause(TAG, "Unable to update GPS device due to connection issue.", e);
        } catch (NetworkException e) {
            HMLog.errorWithCause(TAG, "Unable to update GPS device due to network issue.", e);
            errorMessage = e.getErrorMessage();
        }
        BaseNetworkEvent renameEvent = new GpsDeviceRenameEvent(renamedDevice);
        renameEvent.setMessage(errorMessage);
        getService().post(renameEvent);
    }

    private void applyGpsDeviceUpdate(GpsDevice gpsDevices, String deviceId) {
        WebApiManager webApiManager = (WebApiManager) ServiceManager.getInstance().getManager("web");
        GpsDevice updatedDevice = null;
        String errorMessage = "";
        // Only this device gets its live location-permission state; other devices are sent with
        // whatever state they already carry.
        if (gpsDevices.getIdentificator().equals(deviceId)) {
            gpsDevices.setGeoPermissionState(PermissionUtils.getLocationPermissionState(getContext()));
        }
        try {
            // Stays null rather than false when the device has no geofencing setting, so the
            // request carries no enabled value in that case.
            Boolean enabled = null;
            if (gpsDevices.hasGeofencingSetting()) {
                enabled = gpsDevices.isGeofencingEnabled();
            }
            // fill gps devices with current details
            GpsDeviceInfo gpsDeviceInfo = new GpsDeviceInfo(gpsDevices.getIdentificator(), gpsDevices.getName(), enabled,
                    gpsDevices.getState().name(), gpsDevices.getGeoPermissionState());

            fillDeviceInfo(gpsDeviceInfo);

            updatedDevice = webApiManager.registerGpsDevice(gpsDeviceInfo);
            // Local storage, the update timestamp and the periodic work are changed only when the
            // server returns this device. Enabled schedules periodic updates; anything else resets
            // them.
            if (updatedDevice != null && updatedDevice.getIdentificator().equals(deviceId)) {
                storeGpsDevice(updatedDevice);
                storeLastDeviceUpdateTime();

                GeofencingInteractor geofencingInteractor = new GeofencingInteractor();
                if (updatedDevice.isGeofencingEnabled()) {
                    geofencingInteractor.schedulePeriodic();
                } else {
                    // Reset geofencing enter updates once device is paused.
                    geofencingInteractor.resetUpdates();
                }
            }
        } catch (IOException e) {
            HMLog.errorWithCause(TAG, "Unable to update GPS device due to connection issue.", e);
        } catch (NetworkException e) {
            HMLog.errorWithCause(TAG, "Unable to update GPS device due to network issue.", e);
            errorMessage = e.getErrorMessage();
        }
        // Posted on success and failure alike; updatedDevice is null when the call threw or
        // returned nothing.
        BaseNetworkEvent updateEvent = new GpsDeviceUpdateEvent(updatedDevice);
        updateEvent.setMessage(errorMessage);
        getService().post(updateEvent);
    }

    private void storeGpsDevice(GpsDevice gpsDevice) {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        // Overwrites any earlier device; getActiveGpsDevice reads this same JSON back.
        storageManager.getPreferenceHelper().putString("geo_device", new Gson().toJson(gpsDevice));
    }


    private void storeGeofencingInfo(GeofencingInfo geofencingInfo) {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        storageManager.getPreferenceHelper().putString("geo_location", new Gson().toJson(geofencingInfo));
    }

    private void storeLastDeviceUpdateTime() {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        // Wall-clock millis read back by getDwellTime, so that method returns a timestamp, not a
        // duration.
        storageManager.getPreferenceHelper().putLong("key_last_time_device_update", System.currentTimeMillis());
    }

    private void storeSchedulingEnabled(boolean schedulingEnabled) {
        StorageManager storageManager = (StorageManager) ServiceManager.getInstance().getManager("storage");
        storageManager.getPreferenceHelper().putBoolean("key_scheduling_enabled", schedulingEnabled);
    }

    /**
     * Acts only when the new settings differ, by equals, from the stored copy. For example,
     * fetching identical settings twice stores and schedules once, and the second call returns
     * without work. Disabled settings are stored but leave the interactor untouched.
     */
    private void handleGeofencingInfo(final GeofencingInfo geofencingInfo) {
        if (geofencingInfo == null) {
            return;
        }

        // Comparison must happen before storeGeofencingInfo, otherwise the stored copy would
        // always equal the new value.
        if (getGeofencingInfo() == null || !getGeofencingInfo().equals(geofencingInfo)) {
            storeGeofencingInfo(geofencingInfo);

            if (geofencingInfo.isEnabled()) {
                // Falls back to a fresh GpsDevice when none is stored, so a blank device with
                // state Unknown may be saved here.
                GpsDevice activeGpsDevice = getActiveGpsDevice();
                activeGpsDevice.setState(GpsDevice.State.Unknown);
                storeGpsDevice(activeGpsDevice);

                final GeofencingInteractor geofencingInteractor = new GeofencingInteractor();
                // Updates are reset before forcing one and scheduling the periodic work, so the
                // schedule starts from the new settings.
                geofencingInteractor.resetUpdates();
                geofencingInteractor.forceUpdate("Get/set geo settings");

                geofencingInteractor.schedulePeriodic();
            }
        }
    }

    @Override
    public void setGpsDevices(List<GpsDevice> gpsDevices) {
        // A null list is ignored and the old contents stay. startGeofencing relies on this when
        // its fetch fails.
        if (gpsDevices != null) {
            this.gpsDevices.clear();
            this.gpsDevices.addAll(gpsDevices);
        }
    }

    @Override
    public long getDwellTime() {
        // Returns 0 until applyGpsDeviceUpdate has stored a successful update for this device.
        return ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper().getLong("key_last_time_device_update", 0);
    }

    @Override
    public void renameGpsDevice(final GpsDeviceName gpsDviceName) {
        // Queued at priority 8; the network call and the rename event happen later in
        // renameGpsDevice2.
        postWithPriority(8, () -> renameGpsDevice2(gpsDviceName));
    }

    /**
     * Builds a local description of this device with state Unknown and no geofencing flag set;
     * nothing is stored or sent here.
     */
    public GpsDevice createCurrentGpsDevice() {
        GpsDevice gpsDevice = new GpsDevice();
        String deviceName = SystemUtils.getDeviceName(getContext());
        gpsDevice.setName(deviceName);
        gpsDevice.setState(GpsDevice.State.Unknown);
        String deviceId = getDeviceId();
        gpsDevice.setIdentificator(deviceId);
        return gpsDevice;
    }

    @Override
    public void onActivityTransition(HMActivityTransitionEvent transitionEvent) {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        // Keeps only the latest transition, overwriting the previous JSON each time.
        storageManager.getPreferenceHelper().putString("activity_transition", new Gson().toJson(transitionEvent));
    }

    @Override
    public GpsDevice getGpsDeviceByState(GpsDevice.State state) {
        GpsDevice gpsDevice = new GpsDevice();
        // The name comes from getLocationName: the stored device name, or the system device name
        // when none is stored.
        gpsDevice.setName(getLocationName());
        gpsDevice.setState(state);
        String deviceId = getDeviceId();
        gpsDevice.setIdentificator(deviceId);
        return gpsDevice;
    }

    @Override
    public GpsDevice getActiveGpsDevice() {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        // Deserialises a new object on every call, and never returns null; with nothing stored, a
        // fresh GpsDevice with default fields comes back.
        String storedDevice = storageManager.getPreferenceHelper().getString("geo_device", "");

        if (!storedDevice.isEmpty()) {
            return new Gson().fromJson(storedDevice, GpsDevice.class);
        } else {
            return new GpsDevice();
        }
    }

    public void clearStoredGpsDevice() {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        storageManager.getPreferenceHelper().remove("geo_device");
    }

    /**
     * Returns false without a network call when the identifier is empty. If unregisterDevice
     * throws, the exception escapes before any local clearing, so local state stays as it was.
     */
    boolean removeGpsDeviceInternal(GpsDevice gpsDevice) throws IOException, NetworkException {
        final String deviceId = gpsDevice.getIdentificator();
        if (TextUtils.isEmpty(deviceId)) {
            Log.e("GeofenceManager", "Device ID is empty");
            return false;
        }
        WebApiManager webApiManager = (WebApiManager) ServiceManager.getInstance().getManager("web");
        webApiManager.unregisterDevice(deviceId);

        // For this device, marking it not updatable makes addGpsDevice drop later updates for it
        // until the flag is set true again.
        if (gpsDevice.getIdentificator()
                .equals(getDeviceId())) {
            // Disable current device updates on device unpair.
            setCurrentDeviceUpdatable(false);
            clearStoredGpsDevice();
        }
        return true;
    }

    public void clearStoredGeofencingInfo() {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        storageManager.getPreferenceHelper().remove("geo_location");
    }

    /**
     * addGpsDevice reads this flag with a default of true, so a device that was never unpaired
     * counts as updatable.
     */
    void setCurrentDeviceUpdatable(boolean updatable) {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        storageManager.getPreferenceHelper().putBoolean("current_gps_device_updatable", updatable);
    }

    /**
     * Queued at priority 1. If the fetch throws, the assignment is skipped, so the field and the
     * posted event keep the previous settings.
     */
    @Override
    public void resetGeofencing() {
        postWithPriority(1, new Runnable() {
            @Override
            public void run() {
                String errorMessage = "";
                try {
                    geofencingInfo = requestGeofencingInfo();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get geofence settings info due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get getfence settings info due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent geofenceSettingsEvent = new GeofenceSettingsEvent(geofencingInfo);
                geofenceSettingsEvent.setMessage(errorMessage);
                getService().post(geofenceSettingsEvent);
            }
        });
    }

    /**
     * The parameter shadows the field, hence GeofencingManager.this. The server's reply, not the
     * argument, becomes the field value. On failure the event carries the earlier field value.
     */
    @Override
    public void setGeofencingInfo(final GeofencingInfo geofencingInfo) {
        postWithPriority(1, new Runnable() {
            @Override
            public void run() {
                WebApiManager webApiManager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                String errorMessage = "";
                try {
                    GeofencingManager.this.geofencingInfo = webApiManager.updateGeofencing(geofencingInfo);
                    handleGeofencingInfo(GeofencingManager.this.geofencingInfo);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to set geofence settings info due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to set getfence settings info due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent geofenceSettingsEvent = new GeofenceSettingsEvent(GeofencingManager.this.geofencingInfo);
                geofenceSettingsEvent.setMessage(errorMessage);
                getService().post(geofenceSettingsEvent);
            }
        });
    }

    /**
     * Guards run in order: an empty identifier, an already queued priority-6 task, and this device
     * being marked not updatable. A call rejected by the second guard is dropped, not merged, so
     * its device data is lost. Only this device is checked against the updatable flag.
     */
    @Override
    public void addGpsDevice(GpsDevice gpsDevice) {
        final String deviceId = gpsDevice.getIdentificator();
        if (TextUtils.isEmpty(deviceId)) {
            Log.e("GeofenceManager", "Device ID is empty");
            return;
        }

        if (executor.hasTask(6)) {
            return;
        }

        final String currentDeviceId = getDeviceId();
        if (deviceId.equals(currentDeviceId)) {
            // Don't post updates for not updatable devices.
            IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
            if (!storageManager.getPreferenceHelper().getBoolean("current_gps_device_updatable", true)) {
                return;
            }
        }

        // The current device identifier is captured now and used later to decide whether the
        // server's reply is stored.
        postWithPriority(6, () -> applyGpsDeviceUpdate(gpsDevice, currentDeviceId));
    }

    @Override
    public void setWifiBssid(final String bssid) {
        // Unlike the network methods, this writes on the calling thread without queuing.
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        // Stores the BSSID under "wifi_bssid"; getWifiBssid reads the same key.
        storageManager.getPreferenceHelper().putString("wifi_bssid", bssid);
    }

    /**
     * Queued at priority 2. A successful reply is stored. On failure the event reports the stored
     * flag instead, for example stored true, so the event carries true together with the error
     * message.
     */
    @Override
    public void setSchedulingEnabled(final SchedulingEnabled schedulingEnabled) {
        postWithPriority(2, new Runnable() {
            @Override
            public void run() {
                WebApiManager webApiManager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                SchedulingEnabled updatedSchedulingEnabled = null;
                String errorMessage = "";
                try {
                    updatedSchedulingEnabled = webApiManager.updateScheduling(schedulingEnabled);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to set schedule enabled due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to set schedule enabled due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                if (updatedSchedulingEnabled == null) {
                    updatedSchedulingEnabled = new SchedulingEnabled(isSchedulingEnabledStored());
                } else {
                    storeSchedulingEnabled(updatedSchedulingEnabled.getEnabled());
                }
                // On error return current scheduling state
                BaseNetworkEvent schedulingEnabledEvent = new SchedulingEnabledEvent(updatedSchedulingEnabled);
                schedulingEnabledEvent.setMessage(errorMessage);
                getService().post(schedulingEnabledEvent);
            }
        });
    }

    /**
     * Despite the name, this runs once and does not keep the callback. Settings are fetched only
     * when the field is still null, and devices only when settings are enabled. The event's
     * enabled value is taken from the entry whose identifier matches this device, if any. A null
     * callback sends the event to the bus instead.
     */
    @Override
    public void registerStatusCallback(final StatusUpdateCallback statusCallback) {
        postWithPriority(5, new Runnable() {
            @Override
            public void run() {
                GeofenceStatusEvent event = new GeofenceStatusEvent();

                String errorMessage = "";
                try {
                    if (geofencingInfo == null) {
                        geofencingInfo = requestGeofencingInfo();
                    }

                    if (geofencingInfo != null && geofencingInfo.isEnabled()) {
                        event.setGeofencingInfo(geofencingInfo);

                        List<GpsDevice> gpsDevices = requestGpsDevices();
                        if (gpsDevices != null && !gpsDevices.isEmpty()) {
                            event.setGpsDevices(gpsDevices);
                            final String currentDeviceId = getDeviceId();
                            for (GpsDevice gpsDevice : gpsDevices) {
                                // The comparison starts from currentDeviceId, so list entries with
                                // a null identifier are simply skipped.
                                if (currentDeviceId.equals(gpsDevice.getIdentificator())) {
                                    event.setEnabled(gpsDevice.isGeofencingEnabled());
                                    break;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get Geofencing state due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get Geofencing state due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                event.setMessage(errorMessage);

                if (statusCallback != null) {
                    statusCallback.onStatusUpdate(event);
                } else {
                    getService().post(event);
                }
            }
        });
    }

    /**
     * Queued at priority 3. It only fetches the device list, replaces the in-memory list when the
     * fetch succeeds, and posts the list, which is null on failure.
     */
    @Override
    public void startGeofencing() {
        postWithPriority(3, new Runnable() {
            @Override
            public void run() {
                String errorMessage = "";
                List<GpsDevice> gpsDevices = null;
                try {
                    gpsDevices = requestGpsDevices();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get list of GPS devices due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get list of GPS devices due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                setGpsDevices(gpsDevices);

                BaseNetworkEvent gpsDevicesGetEvent = new GpsDevicesGetEvent(gpsDevices);
                gpsDevicesGetEvent.setMessage(errorMessage);
                getService().post(gpsDevicesGetEvent);
            }
        });
    }

    /**
     * Queued at priority 7 and removes every device in the set one by one. A failure on one device
     * does not stop the rest. errorMessage keeps only the last NetworkException message.
     */
    @Override
    public void replaceGpsDevices(final HashSet<GpsDevice> gpsDevices) {
        postWithPriority(7, new Runnable() {
            @Override
            public void run() {
                HashSet<GpsDevice> removedDevices = new HashSet<>();
                // The event is built around the same set that the loop fills, so devices added
                // later are in it when it is posted.
                BaseNetworkEvent removeEvent = new GpsDeviceRemoveEvent(removedDevices);

                String errorMessage = "";
                for (GpsDevice gpsDevice : gpsDevices) {
                    try {
                        if (TextUtils.isEmpty(gpsDevice.getIdentificator())) {
                            Log.e("GeofenceManager", "removeGpsDevicesAsync Device ID is empty");
                            continue;
                        }

                        if (removeGpsDeviceInternal(gpsDevice)) {
                            removedDevices.add(gpsDevice);
                        }
                    } catch (IOException e) {
                        HMLog.errorWithCause(TAG, "Unable to remove GPS device due to connection issue.", e);
                    } catch (NetworkException e) {
                        HMLog.errorWithCause(TAG, "Unable to remove GPS device due to network issue.", e);
                        errorMessage = e.getErrorMessage();
                    }
                }

                removeEvent.setMessage(errorMessage);
                getService().post(removeEvent);
            }
        });
    }

    /**
     * Queued at priority 2. It reads the server's scheduling state, storing it on success or
     * falling back to the stored flag, the same way setSchedulingEnabled does.
     */
    @Override
    public void stopGeofencing() {
        postWithPriority(2, new Runnable() {
            @Override
            public void run() {
                WebApiManager webApiManager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                SchedulingEnabled schedulingEnabled = null;
                String errorMessage = "";
                try {
                    schedulingEnabled = webApiManager.getSchedulingEnabled();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get schedule enabled due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get schedule enabled due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                if (schedulingEnabled == null) {
                    schedulingEnabled = new SchedulingEnabled(isSchedulingEnabledStored());
                } else {
                    storeSchedulingEnabled(schedulingEnabled.getEnabled());
                }
                // On error return current scheduling state
                BaseNetworkEvent schedulingEnabledEvent = new SchedulingEnabledEvent(schedulingEnabled);
                schedulingEnabledEvent.setMessage(errorMessage);
                getService().post(schedulingEnabledEvent);
            }
        });
    }

    @Override
    public String getLocationName() {
        GpsDevice gpsDevice = getActiveGpsDevice();
        // A stored device with a null name, or no stored device at all, yields the system device
        // name.
        return gpsDevice.getName() == null ? SystemUtils.getDeviceName(getContext()) : gpsDevice.getName();
    }

    @Override
    public List<GpsDevice> getGpsDevices() {
        return new ArrayList<>(gpsDevices);
    }

    @Override
    public boolean isGeofencingEnabled() {
        // Reads the in-memory field, not the stored copy, so it is false until a fetch or update
        // has succeeded in this process.
        return geofencingInfo != null && geofencingInfo.isEnabled();
    }

    @Override
    public void forgetGpsDevice(GpsDevice gpsDevice) {
        // A one-element set sent through replaceGpsDevices, so removal is queued and reported by a
        // GpsDeviceRemoveEvent.
        HashSet<GpsDevice> deviceSet = new HashSet<>();
        deviceSet.add(gpsDevice);
        replaceGpsDevices(deviceSet);
    }

    @Override
    protected void releaseDependencies() {
        super.releaseDependencies();
        // Unregisters from the bus so no further push messages reach this instance.
        getService().unregister(this);
    }

    @Override
    public GeofencingInfo getGeofencingInfo() {
        // Returns the stored copy, or null when none is stored, as a new object on each call;
        // handleGeofencingInfo therefore compares with equals.
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        String geofencingInfo = storageManager.getPreferenceHelper().getString("geo_location", "");

        if (!geofencingInfo.isEmpty()) {
            return new Gson().fromJson(geofencingInfo, GeofencingInfo.class);
        } else {
            return null;
        }
    }

    /**
     * Goes through addGpsDevice, so the same guards apply and the call may be dropped silently.
     */
    @Override
    public void setCurrentDeviceGeofencingEnabled(boolean enabled) {
        final GpsDevice gpsDevice = createCurrentGpsDevice();
        gpsDevice.setGeofencingEnabled(enabled);
        addGpsDevice(gpsDevice);
    }

    // Subscribers

    @Subscribe
    public void onGeofencingSettingsChangedMessage(GeofencingSettingsChangedMessage message) {
        // Skipped while a priority-1 task is queued. Otherwise both a settings refresh and a
        // status refresh are queued, and the status event goes to the bus because no callback is
        // given.
        if (!executor.hasTask(1)) {
            resetGeofencing();
            registerStatusCallback(null);
        }
    }

    @Subscribe
    public void onGpsDeviceSettingsChanged(GPSDeviceSettingsChangedMessage message) {
        // Skipped while a priority-5 status task is queued; otherwise queues one whose event goes
        // to the bus.
        if (!executor.hasTask(5)) {
            registerStatusCallback(null);
        }
    }

    // IGeofencingManager
    @Override
    public String getWifiBssid() {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        // Returns an empty string when no BSSID has been stored.
        return storageManager.getPreferenceHelper().getString("wifi_bssid", "");

    }

    /**
     * Queued at priority 4. Nothing is stored locally, and the posted status is null when the call
     * fails.
     */
    @Override
    public void setSwitchBackMode(SwitchBackMode switchBackMode) {
        postWithPriority(4, new Runnable() {
            @Override
            public void run() {
                WebApiManager webApiManager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                String errorMessage = "";
                SwitchBackStatus switchBackStatus = null;
                try {
                    switchBackStatus = webApiManager.updateSwitchBack(switchBackMode);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to set switch back due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to set switch back due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent switchBackModeEvent = new SwitchBackModeEvent(switchBackStatus);
                switchBackModeEvent.setMessage(errorMessage);
                getService().post(switchBackModeEvent);
            }
        });
    }

    /**
     * Receives the single status event in place of the bus when passed to registerStatusCallback.
     */
    public interface StatusUpdateCallback {
        void onStatusUpdate(GeofenceStatusEvent busEvent);
    }
}
