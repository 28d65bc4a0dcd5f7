/*
 * Keeps the app's cached lists of devices, GPS devices and dashboard containers, and runs the
 * device-related web calls that report their results as events. Most public methods wrap one
 * `WebApiManager` call in a Runnable handed to `postWithPriority`. The Runnable catches
 * `IOException` and `NetworkException`, copies the network error text (and sometimes the status
 * code) into an event, and posts that event through `getService()`. `listDevices` is the only
 * place that replaces the cached lists, and the three `@Subscribe` push-message handlers all end
 * in a refetch through `clearDevices`. Dashboard order is kept per account in storage as a
 * comma-separated tag string that `setContainers` writes and `buildDashboardContainers` reads.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dortevik.hm.core.events.BaseNetworkEvent;
import com.dortevik.hm.core.events.DarwinBaseStationAddSensorEvent;
import com.dortevik.hm.core.events.DarwinBaseStationAppBroughtToForegroundEvent;
import com.dortevik.hm.core.events.DarwinSource;
import com.dortevik.hm.core.events.DeviceDebugInfoGetEvent;
import com.dortevik.hm.core.events.DeviceInfoGetEvent;
import com.dortevik.hm.core.events.DeviceListGetEvent;
import com.dortevik.hm.core.events.DeviceLogsGetEvent;
import com.dortevik.hm.core.events.DeviceNotificationSettingsGetEvent;
import com.dortevik.hm.core.events.DeviceNotificationSettingsUpdateEvent;
import com.dortevik.hm.core.events.DeviceRegisterNewEvent;
import com.dortevik.hm.core.events.DeviceRenameEvent;
import com.dortevik.hm.core.events.DeviceTamperNotificationEvent;
import com.dortevik.hm.core.events.DeviceTamperNotificationUpdateEvent;
import com.dortevik.hm.core.events.DeviceUnpairEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.managers.net.exception.NetworkException;
import com.dortevik.hm.core.managers.push.messages.DeviceListChangedMessage;
import com.dortevik.hm.core.managers.push.messages.DeviceStatusChangedMessage;
import com.dortevik.hm.core.managers.push.messages.UnpairingDeviceFailedMessage;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.core.models.DeviceNotification;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.core.models.TamperNotifications;
import com.dortevik.hm.core.models.internal.BaseStation;
import com.dortevik.hm.core.models.internal.BaseStationsResponse;
import com.dortevik.hm.ui.dashboard.Container;
import com.dortevik.hm.ui.dashboard.DashboardFragment;
import com.dortevik.hm.utils.DeviceUtils;
import com.dortevik.hm.utils.HMEventListener;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm2.core.model.Account;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

/**
 * Reaches the other managers through `ServiceManager.getInstance().getManager(...)` with string
 * keys, casting each result to a concrete class, so those keys and classes must match what the
 * service manager has registered.
 */
public class DeviceManager extends AbsManager implements IDeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * Cached device list, replaced as a whole by `listDevices` only when the device fetch returns
     * a list; `renameDevice` and `mergeDeviceUpdate` change its elements in place.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * Cached GPS devices, always taken back from the geofencing manager after `listDevices` hands
     * it the fetched list, rather than from the web result directly.
     */
    private List<GpsDevice> gpsDevices = new ArrayList<>();
    /**
     * Dashboard order currently in use; rebuilt by `listDevices` and replaced by `setContainers`,
     * and handed out only as a copy by `getContainers`.
     */
    private List<Container> dashboardContainers = new ArrayList<>();
    // Base stations whose hex id is below this value are Darwin or lower.
    private int sizeLimit = 2 * 1024 * 1024;

    DeviceManager(Context context) {
        super(context);

        getService().register(this);
    }

    /**
     * Any source other than `AppBroughtToForeground`, null included, falls to the add-sensor
     * event, so both paths in `setDarwinSource` always get a non-null event.
     */
    private BaseNetworkEvent createDarwinEvent(DarwinSource source, boolean isDarwin) {
        if (source == DarwinSource.AppBroughtToForeground) {
            return new DarwinBaseStationAppBroughtToForegroundEvent(isDarwin);
        } else {
            return new DarwinBaseStationAddSensorEvent(isDarwin);
        }
    }

    /**
     * Linear scan that returns the first device with a matching id, or null when the cache is null
     * or holds no such id.
     */
    private Device findDeviceInList(long deviceId) {
        if (devices == null) {
            return null;
        }
        for (Device device : devices) {
            if (device.getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    /**
     * Serves as the listener `clearDevices` passes to `listDevices`, so the refreshed list reaches
     * subscribers on the event bus instead of a single caller.
     */
    private void postDeviceListEvent(DeviceListGetEvent event) {
        getService().post(event);
    }

    /**
     * Builds one container per device and then one per GPS device, and reorders them by the saved
     * tag string only when a user is signed in. Ordered items come first and the rest follow in
     * build order. For example, with devices 5 and 7, GPS device "ab", and the saved order
     * "gpsdevice:ab,device:7", the result is ab, 7, 5.
     */
    private List<Container> buildDashboardContainers(List<Device> deviceList, List<GpsDevice> gpsDeviceList) {
        List<Container> list = new ArrayList<>();
        boolean addDevices = deviceList != null && deviceList.size() > 0;
        boolean addGpsDevices = gpsDeviceList != null && gpsDeviceList.size() > 0;
        // Returns a new empty list without touching the login or storage managers when neither
        // input has any items.
        if (!addDevices && !addGpsDevices) {
            return list;
        }

        if (addDevices) {
            for (Device device : deviceList) {
                list.add(Device.DeviceFactory.INSTANCE.toContainer(device));
            }
        }
        if (addGpsDevices) {
            for (GpsDevice gpsDevice : gpsDeviceList) {
                list.add(GpsDevice.GpsDeviceFactory.INSTANCE.toContainer(gpsDevice));
            }
        }

        // Receives containers in saved-order sequence; whatever is still in `list` afterwards is
        // appended at the end, so no container is ever dropped.
        List<Container> result = new ArrayList<>();

        // Try to order list according to local settings.

        ServiceManager s = ServiceManager.getInstance();
        LoginManager loginManager = (LoginManager) s.getManager("login");

        // Order by local settings only when user is signed in.

        if (loginManager.isAuthenticated()) {
            AccountManager accountManager = (AccountManager) s.getManager("account");
            Account account = accountManager.getAccount();

            StorageManager storageManager = (StorageManager) s.getManager("storage");
            String deviceOrder = storageManager.getDeviceOrder(account);
            // A null or empty order string skips reordering, and `result` then ends up holding
            // `list` unchanged.
            if (deviceOrder != null && !TextUtils.isEmpty(deviceOrder)) {
                // `split` drops trailing empty strings, so the trailing comma that `setContainers`
                // can leave produces no extra tag.
                String[] orderItems = deviceOrder.split(",");
                for (String order : orderItems) {
                    DashboardFragment.DashboardType type;
                    if (order.startsWith("device:")) {
                        type = DashboardFragment.DashboardType.SENSOR;
                    } else if (order.startsWith("gpsdevice:")) {
                        type = DashboardFragment.DashboardType.GPS_DEVICE;
                    } else {
                        HMLog.debug(TAG, "orderItems(): Unsupported device tag: " + order);
                        // An unknown prefix ends the whole loop, not just this entry. For
                        // "device:5,foo:1,device:7" only device 5 is moved up, and device 7 keeps
                        // its build position.
                        break;
                    }

                    // Removing each match from `list` means a tag repeated in the string finds
                    // nothing the second time, and a tag whose id no longer exists simply matches
                    // nothing.
                    Iterator<Container> it = list.iterator();
                    while (it.hasNext()) {
                        Container container = it.next();
                        // Only containers of the tag's own kind are compared, so a sensor id is
                        // never tested against a GPS identifier.
                        if (!type.isType(container.getType())) {
                            continue;
                        }
                        boolean hasId;
                        if (type == DashboardFragment.DashboardType.SENSOR) {
                            // The part after the first colon must parse as a long; a non-numeric
                            // sensor id makes `Long.valueOf` throw `NumberFormatException`.
                            long id = Long.valueOf(order.substring(order.indexOf(":") + 1));
                            hasId = id == Device.DeviceFactory.INSTANCE.fromContainer(container).getDeviceId();
                        } else {
                            // GPS devices are matched by exact string equality on their
                            // identifier, not by a number.
                            String id = order.substring(order.indexOf(":") + 1);
                            hasId = id.equals(GpsDevice.GpsDeviceFactory.INSTANCE.fromContainer(container).getIdentificator());
                        }
                        if (hasId) {
                            result.add(container);
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }

        result.addAll(list);

        return result;
    }

    /**
     * Attaches the error text to the event even when `info` is null, so subscribers can tell a
     * failed fetch from a missing body.
     */
    private void postDebugInfoEvent(JSONObject info, String errorMessage) {
        DeviceDebugInfoGetEvent event = new DeviceDebugInfoGetEvent(info);
        event.setMessage(errorMessage);
        getService().post(event);
    }

    /**
     * Used by the status-change handler, which passes a null message and possibly a null device
     * when the id is not cached.
     */
    private void postDeviceInfoEvent(Device device, String errorMessage) {
        DeviceInfoGetEvent event = new DeviceInfoGetEvent(device);
        event.setMessage(errorMessage);
        getService().post(event);
    }

    /**
     * Lets `IOException` and `NetworkException` propagate so `renameDevice` can decide whether to
     * roll back.
     */
    private void updateDeviceOnServer(Device device) throws IOException, NetworkException {
        ServiceManager s = ServiceManager.getInstance();
        WebApiManager webApiManager = (WebApiManager) s.getManager("web");
        webApiManager.updateDevice(device);
    }

    /**
     * Copies status, state, name and type into the cached object in place, so anyone holding that
     * object sees the change. It returns the last cached device with the same id, or null when
     * none is cached.
     */
    private Device mergeDeviceUpdate(Device update) {
        long deviceId = update.getDeviceId();
        Device device = null;

        for (Device iterator : devices) {
            if (deviceId == iterator.getDeviceId()) {
                iterator.setStatus(update.getStatus());
                iterator.setState(update.getState());
                iterator.setDeviceName(update.getDeviceName());
                iterator.setType(update.getType());
                device = iterator;
            }
        }
        return device;
    }

    /**
     * Returns the stored `need_ask_if_telo_darwin_or_lower` flag, which defaults to false and is
     * written only by `setDevicesEnabled`.
     */
    @Override
    public boolean hasDevices() {
        ServiceManager s = ServiceManager.getInstance();
        StorageManager preferencesManager = (StorageManager) s.getManager("storage");
        return preferencesManager.getPreferenceHelper().getBoolean("need_ask_if_telo_darwin_or_lower", false);
    }

    /**
     * Works out whether the first base station counts as "darwin or lower" and posts the event
     * type chosen by `darwinSource`. The stored result is reused only for `AddSensor` when it is
     * already false; every other case asks the server. A failed or empty response posts false
     * without changing the stored flag.
     */
    @Override
    public void setDarwinSource(DarwinSource darwinSource) {
        postWithPriority(16, new Runnable() {
            @Override
            public void run() {
                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");
                BaseStationsResponse baseStationResponse;
                IPreferenceHelper helper = ((StorageManager) ServiceManager
                        .getInstance()
                        .getManager("storage"))
                        .getPreferenceHelper();
                // Defaults to true, so until a fetch has stored a value, even the `AddSensor` path
                // goes to the server.
                boolean isDarwinOrLower = helper.getBoolean("telo_is_darwin_or_lower", true);
                boolean isDarwin;
                BaseNetworkEvent event;
                int code = 0;
                String errorMessage = "";

                // The shortcut applies only to `AddSensor`; `AppBroughtToForeground` always
                // refetches, so a station change can flip the stored flag back.
                if (!isDarwinOrLower && darwinSource == DarwinSource.AddSensor) {
                    isDarwin = false;
                    event = createDarwinEvent(darwinSource, isDarwin);
                } else {
                    try {
                        baseStationResponse = webApiManager.getBaseStations();
                    } catch (IOException e) {
                        baseStationResponse = null;
                        HMLog.errorWithCause(TAG, "Unable to get base stations due to connection issue.", e);
                    } catch (NetworkException e) {
                        baseStationResponse = null;
                        HMLog.errorWithCause(TAG, "Unable to get base stations due to network issue.", e);
                        errorMessage = e.getErrorMessage();
                        code = e.getStatusCode();
                    }
                    // `code` and `errorMessage` stay 0 and "" for an `IOException`, so only a
                    // `NetworkException` reports a status code to subscribers.
                    if (baseStationResponse != null) {
                        List<BaseStation> baseStations = baseStationResponse.getBaseStations();
                        boolean isBaseStationsEmpty = baseStations.isEmpty();
                        if (!isBaseStationsEmpty) {
                            // Only the first station in the list is checked; any further stations
                            // are ignored.
                            BaseStation baseStation = baseStations.get(0);
                            String id = baseStation.getId();
                            // Parses the id as hexadecimal and compares it with `sizeLimit`, which
                            // is 2 * 1024 * 1024 = 2097152. For example, "1FFFFF" is 2097151 and
                            // gives true, while "200000" is 2097152 and gives false. An id that is
                            // not hex or does not fit in an int makes `parseInt` throw
                            // `NumberFormatException`, which these catch blocks do not cover.
                            int intId = Integer.parseInt(id, 16);
                            isDarwinOrLower = intId < sizeLimit;
                            // Only this branch writes the preference, so the shortcut above relies
                            // on a value from a successful, non-empty response.
                            helper.putBoolean("telo_is_darwin_or_lower", isDarwinOrLower);
                            HMLog.debug(TAG, "Preference telo_is_darwin_or_lower is " + isDarwinOrLower);
                            event = createDarwinEvent(darwinSource, isDarwinOrLower);
                        } else {
                            isDarwin = false;
                            event = createDarwinEvent(darwinSource, isDarwin);
                            HMLog.info(TAG, "The base stations list is empty in response");
                        }
                    } else {
                        isDarwin = false;
                        event = createDarwinEvent(darwinSource, isDarwin);
                        HMLog.debug(TAG, "The base stations response is null reference");
                    }
                }
                event.setMessage(errorMessage);
                event.setCode(code);
                getService().post(event);
            }
        });
        // Runs on the calling thread right after the Runnable is queued, so it clears the ask flag
        // independently of when or whether the fetch finishes.
        if (darwinSource == DarwinSource.AppBroughtToForeground) {
            setDevicesEnabled(false);
        }
    }

    /**
     * Fetches one page of logs, localizes them, then attaches contact names, and posts
     * `DeviceLogsGetEvent` with the requested range. A failed fetch leaves `logs` null in the
     * event.
     */
    @Override
    public void getDeviceLogs(final long deviceId, final long startTimestamp, final long endTimestamp, final int limit) {
        postWithPriority(12, new Runnable() {
            @Override
            public void run() {
                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");
                ContactsManager contactsManager = (ContactsManager) s.getManager("contacts");
                List<DeviceLog> logs = null;
                String errorMessage = "";
                try {
                    logs = webApiManager.getDeviceLogsPage(deviceId, startTimestamp, endTimestamp, limit);
                    DeviceUtils.localizeDeviceLogs(getContext(), logs);
                    // With `endTimestamp` equal to 0 the contacts name cache is reset before names
                    // are attached; other values reuse the cached names.
                    if (endTimestamp == 0) {
                        contactsManager.resetNameCache();
                    }
                    contactsManager.attachContactNames(logs);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get device events log due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get device events log due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new DeviceLogsGetEvent(logs, startTimestamp, endTimestamp, null);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * Requests the device's data, parses the body as JSON, and posts it as
     * `DeviceDebugInfoGetEvent`. No deletion call is made here.
     */
    @Override
    public void deleteDevice(final long deviceId) {
        postWithPriority(13, new Runnable() {
            @Override
            public void run() {
                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");
                ResponseBody response;
                JSONObject jsonResponse = null;
                String errorMessage = "";
                try {
                    response = webApiManager.getDeviceData(deviceId);
                    jsonResponse = new JSONObject(response.string());
                } catch (JSONException e) {
                    HMLog.debug(TAG, "Error parsing string");
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get device info due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get device info due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                postDebugInfoEvent(jsonResponse, errorMessage);
            }
        });
    }

    /**
     * Runs `fetchNotificationSettings` inside a Runnable and posts the settings, or null with the
     * error text when the fetch failed.
     */
    @Override
    public void loadNotificationSettings(final long deviceId) {
        postWithPriority(6, new Runnable() {
            @Override
            public void run() {
                NotificationSettings notificationSettings = null;
                String errorMessage = "";

                try {
                    notificationSettings = fetchNotificationSettings(deviceId);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get device notification settings due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get device notification settings due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                final DeviceNotificationSettingsGetEvent event = new DeviceNotificationSettingsGetEvent(notificationSettings);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * Fetches the device's tamper notifications and posts them in `DeviceTamperNotificationEvent`;
     * no reboot request is sent here.
     */
    @Override
    public void rebootDevice(final long deviceId) {
        postWithPriority(14, new Runnable() {
            @Override
            public void run() {
                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");
                TamperNotifications tamperNotifications = null;
                String errorMessage = "";

                try {
                    tamperNotifications = webApiManager.getTamperNotifications(deviceId);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get device tamper notification due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get device tamper notification due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                final DeviceTamperNotificationEvent event = new DeviceTamperNotificationEvent(tamperNotifications);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * Sends the device to `registerDevice` and posts the returned device, or null on failure, as
     * `DeviceRegisterNewEvent`.
     */
    @Override
    public void updateDevice(final Device device) {
        postWithPriority(11, new Runnable() {
            @Override
            public void run() {
                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");
                ILoggerManager loggerManager = (ILoggerManager) s.getManager("logger");
                Device registerDevice = null;
                String errorMessage = "";
                // Type id and name are read before the web call so the logger in the catch blocks
                // can use them too; this needs `device.getType()` to be non-null.
                int type = device.getType().getDeviceTypeId();
                String name = device.getDeviceName();
                try {
                    // On success `logDevice` is called, and on either failure `logModeChange` is
                    // called with the same values.
                    registerDevice = webApiManager.registerDevice(device);
                    loggerManager.logDevice(type, name);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to register new device due to connection issue.", e);
                    loggerManager.logModeChange(type, name);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to register new device due to network issue.", e);
                    loggerManager.logModeChange(type, name);
                    errorMessage = e.getErrorMessage();
                }
                final DeviceRegisterNewEvent event = new DeviceRegisterNewEvent(registerDevice);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * `isSuccess` turns true only when `updateTamperNotifications` returns without throwing; the
     * event then carries the server's returned settings rather than the ones passed in.
     */
    @Override
    public void setTamperNotifications(final long deviceId, final TamperNotifications tamperNotifications) {
        postWithPriority(15, new Runnable() {
            @Override
            public void run() {
                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");
                TamperNotifications tamperNotificationsNew = null;
                boolean isSuccess = false;
                String errorMessage = "";

                try {
                    tamperNotificationsNew = webApiManager.updateTamperNotifications(deviceId, tamperNotifications);
                    isSuccess = true;
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to set device tamper notification due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to set device tamper notification due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                final DeviceTamperNotificationUpdateEvent event = new DeviceTamperNotificationUpdateEvent(tamperNotificationsNew, isSuccess);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * Unregisters from the service after the base class releases its dependencies, so no further
     * push messages reach the handlers below.
     */
    @Override
    protected void releaseDependencies() {
        super.releaseDependencies();

        getService().unregister(this);
    }

    /**
     * Does not empty anything. It refetches through `listDevices` and posts the resulting
     * `DeviceListGetEvent` on the bus.
     */
    @Override
    public void clearDevices() {
        listDevices(this::postDeviceListEvent);
    }

    /**
     * Returns a shallow copy, so callers can reorder the list without changing the cached order;
     * the containers themselves are shared.
     */
    @Override
    public List<Container> getContainers() {
        return new ArrayList<>(dashboardContainers);
    }

    @Override
    public List<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    /**
     * Saves the given order for the current account as tags such as "device:5,gpsdevice:ab", then
     * adopts a copy of the list. Containers that are neither sensors nor GPS devices are left out
     * of the string but kept in the list.
     */
    @Override
    public void setContainers(List<Container> containers) {
        ServiceManager s = ServiceManager.getInstance();
        StorageManager storageManager = (StorageManager) s.getManager("storage");
        AccountManager accountManager = (AccountManager) s.getManager("account");

        StringBuilder builder = new StringBuilder();
        for (int idx = 0; idx < containers.size(); idx++) {
            Container container = containers.get(idx);
            String deviceTag = null;
            if (DashboardFragment.DashboardType.SENSOR.isType(container.getType())) {
                deviceTag = "device:" + Device.DeviceFactory.INSTANCE.fromContainer(container).getDeviceId();
            } else if (DashboardFragment.DashboardType.GPS_DEVICE.isType(container.getType())) {
                deviceTag = "gpsdevice:" + GpsDevice.GpsDeviceFactory.INSTANCE.fromContainer(container).getIdentificator();
            } else {
                continue;
            }

            builder.append(deviceTag);

            // The separator depends on list position, not on whether a later item is written, so a
            // skipped last container leaves a trailing comma; for example [sensor 5, other] gives
            // "device:5,".
            if (idx + 1 < containers.size()) {
                builder.append(",");
            }
        }

        storageManager.updateDeviceOrder(accountManager.getAccount(), builder.toString());
        dashboardContainers = new ArrayList<>(containers);
    }

    /**
     * Fetches devices and GPS devices, refreshes all three cached fields, and hands the event
     * straight to `listener` instead of posting it.
     */
    @Override
    public void listDevices(final HMEventListener<DeviceListGetEvent> listener) {
        postWithPriority(1, new Runnable() {
            @Override
            public void run() {
                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");

                List<Device> devices = null;
                List<GpsDevice> gpsDevices = null;

                String errorMessage = "";
                int code = 0;
                try {
                    // If this call succeeds and the GPS call throws, the device list is still kept
                    // while `gpsDevices` stays null.
                    devices = webApiManager.getDevices();
                    gpsDevices = webApiManager.getGpsDevices();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get devices due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get devices due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                    code = e.getStatusCode();
                }

                // A failed device fetch keeps the old cache, so containers are rebuilt from the
                // previous devices.
                if (devices != null) {
                    DeviceManager.this.devices = devices;
                }

                IGeofencingManager geofencingManager = (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");
                // Passes null when the GPS fetch failed; the cached GPS list is whatever the
                // geofencing manager returns afterwards.
                geofencingManager.setGpsDevices(gpsDevices);
                DeviceManager.this.gpsDevices = geofencingManager.getGpsDevices();

                dashboardContainers = buildDashboardContainers(DeviceManager.this.devices, DeviceManager.this.gpsDevices);

                // The event carries a copy of the cache only when this run fetched devices;
                // otherwise it carries null together with the error text and code.
                DeviceListGetEvent event = new DeviceListGetEvent(devices != null ? new ArrayList<>(DeviceManager.this.devices) : null);
                event.setMessage(errorMessage);
                event.setCode(code);
                listener.onEvent(event);
            }
        });
    }

    /**
     * Renames the cached device first and sends it to the server, restoring the previous name if
     * either exception is thrown. A device id missing from the cache returns silently without
     * posting any event.
     */
    @Override
    public void renameDevice(final long deviceId, final String deviceName) {
        postWithPriority(4, new Runnable() {
            @Override
            public void run() {
                Device device = findDeviceInList(deviceId);
                if (device == null) {
                    return;
                }

                String prevName = device.getDeviceName();
                device.setDeviceName(deviceName);

                // Starts as null here rather than "", so a successful or connection-failed rename
                // posts a null message.
                String errorMessage = null;
                boolean success = false;
                try {
                    updateDeviceOnServer(device);
                    success = true;
                    // The logger is called only after `updateDeviceOnServer` returns, so a failed
                    // rename is not logged through it.
                    ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                    loggerManager.logCrash((int) deviceId, deviceName);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to update device due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to update device due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                if (!success) {
                    // Rollback device's name change.
                    device.setDeviceName(prevName);
                }

                DeviceRenameEvent event = new DeviceRenameEvent(device);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * Posts `DeviceNotificationSettingsUpdateEvent` with null settings and only the success flag,
     * unlike the two settings methods below, which echo the settings they sent.
     */
    @Override
    public void sendDeviceNotification(final long deviceId, final DeviceNotification notificationSettings) {
        postWithPriority(10, new Runnable() {

            @Override
            public void run() {
                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");

                String errorMessage = "";
                boolean success = false;
                try {
                    webApiManager.updateDeviceNotification(deviceId, notificationSettings);
                    success = true;
                    ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                    Gson gson = new Gson();
                    String settingsJson = gson.toJson(notificationSettings);
                    // Runs only after a successful update; the settings are serialized to JSON
                    // with Gson for the logger, with zeros as the first two arguments.
                    loggerManager.logWarning((int) 0, 0, settingsJson);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to update device notifications settings for all modes due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to update device notifications settings for all modes due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                DeviceNotificationSettingsUpdateEvent event = new DeviceNotificationSettingsUpdateEvent(
                        null, success);

                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * Sends settings for the device as a whole and echoes the same object in the event whether or
     * not the call succeeded, so subscribers must check the success flag.
     */
    @Override
    public void updateNotificationSettings(final long deviceId, final NotificationSettings notificationSettings) {
        postWithPriority(8, new Runnable() {
            @Override
            public void run() {
                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");

                String errorMessage = "";
                boolean success = false;
                try {
                    webApiManager.updateNotificationSettings(deviceId, notificationSettings);
                    success = true;
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to update device notifications settings due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to update device notifications settings due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                DeviceNotificationSettingsUpdateEvent event = new DeviceNotificationSettingsUpdateEvent(
                        notificationSettings, success);

                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * Same flow as `updateNotificationSettings`, but the request is scoped to `mode`. On success
     * it also logs the settings as JSON, with `mode` cast to int, which keeps only the low 32 bits
     * of the long.
     */
    @Override
    public void updateDeviceNotificationSettings(final long deviceId, final long mode, final NotificationSettings notificationSettings) {
        postWithPriority(9, new Runnable() {
            @Override
            public void run() {
                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");

                String errorMessage = "";
                boolean success = false;
                try {
                    webApiManager.updateNotificationSettingsFor(deviceId, mode, notificationSettings);
                    success = true;
                    ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                    Gson gson = new Gson();
                    String settingsJson = gson.toJson(notificationSettings);
                    loggerManager.logWarning((int) mode, 0, settingsJson);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to update device notifications settings due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to update device notifications settings due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                DeviceNotificationSettingsUpdateEvent event = new DeviceNotificationSettingsUpdateEvent(
                        notificationSettings, success);

                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * Writes the same preference that `hasDevices` reads; `setDarwinSource` calls this with false
     * for the foreground source.
     */
    @Override
    public void setDevicesEnabled(boolean enabled) {
        ServiceManager s = ServiceManager.getInstance();
        StorageManager preferencesManager = (StorageManager) s.getManager("storage");
        preferencesManager.getPreferenceHelper().putBoolean("need_ask_if_telo_darwin_or_lower", enabled);
    }

    /**
     * Calls `deleteSchedule` for the device and posts `DeviceUnpairEvent`, which carries the
     * device id on success and -1 on failure.
     */
    @Override
    public void selectDevice(final long deviceId) {
        postWithPriority(3, new Runnable() {
            @Override
            public void run() {

                ServiceManager s = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) s.getManager("web");

                String errorMessage = "";
                long unpairedDeviceId = -1;

                try {
                    webApiManager.deleteSchedule(deviceId);
                    unpairedDeviceId = deviceId;
                    ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                    loggerManager.logCode((int) deviceId);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to unpair device due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to unpair device due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                DeviceUnpairEvent event = new DeviceUnpairEvent(unpairedDeviceId);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    /**
     * A push saying the device list changed triggers a full refetch that is posted on the bus.
     */
    @Subscribe
    public void onDeviceListChangedMessage(DeviceListChangedMessage msg) {
        clearDevices();
    }

    /**
     * Applies the pushed fields to the cached device and posts it at once, then refetches the full
     * list. The info event carries null when the device is not cached.
     */
    @Subscribe
    public void onDeviceStateChangedMessage(DeviceStatusChangedMessage msg) {
        Device device = mergeDeviceUpdate(msg.getDevice());
        postDeviceInfoEvent(device, null);
        clearDevices();
    }

    /**
     * A failed unpair refetches the list so the dashboard reflects the server's state again.
     */
    @Subscribe
    public void onDeviceUnpairFailed(UnpairingDeviceFailedMessage msg) {
        clearDevices();
    }

    /**
     * Package-private helper that lets both exception types reach the caller, as
     * `loadNotificationSettings` expects.
     */
    NotificationSettings fetchNotificationSettings(long deviceId) throws IOException, NetworkException {
        ServiceManager s = ServiceManager.getInstance();
        WebApiManager webApiManager = (WebApiManager) s.getManager("web");
        return webApiManager.getNotificationSettings(deviceId);
    }
}
