/*
 * Coordinates pairing of a new device, management of notification contacts and retrieval of device
 * logs. Each public request hands its work to postWithPriority, calls the WebApiManager looked up
 * through ServiceManager, and announces the result as an event on the service bus. Pairing
 * progress is held in pairingState: setDeviceType moves it to IN_PROGRESS and arms a timeout on a
 * private HandlerThread, and pairing-mode push messages swap that timeout for the next one. A
 * success message, any fired timeout or resetTelo sets the state back to CANCELED, and while it is
 * CANCELED the pairing subscribers ignore incoming messages. The latest status, contact lists and
 * device type are cached in fields for the getters, while device logs are cached through
 * StorageManager and read back from it when the web request fails.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dortevik.hm.core.events.BaseNetworkEvent;
import com.dortevik.hm.core.events.DeviceLogsGetEvent;
import com.dortevik.hm.core.events.DevicePairedEvent;
import com.dortevik.hm.core.events.DeviceRegistrationTimeoutEvent;
import com.dortevik.hm.core.events.NoNewDevicesEvent;
import com.dortevik.hm.core.events.ServiceStatusEvent;
import com.dortevik.hm.core.events.StartPairingTimeoutEvent;
import com.dortevik.hm.core.events.StopPairingTimeoutEvent;
import com.dortevik.hm.core.events.TeloNotificationContactAddEvent;
import com.dortevik.hm.core.events.TeloNotificationContactDeleteEvent;
import com.dortevik.hm.core.events.TeloNotificationContactGetAllEvent;
import com.dortevik.hm.core.events.TeloNotificationContactGetEvent;
import com.dortevik.hm.core.events.TeloNotificationContactTestEvent;
import com.dortevik.hm.core.events.TeloPairingModeChangedEvent;
import com.dortevik.hm.core.events.TeloPauseAllNotificationsEvent;
import com.dortevik.hm.core.events.TeloStatusGetEvent;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.net.WebApiHelper;
import com.dortevik.hm.core.managers.net.exception.Network500Exception;
import com.dortevik.hm.core.managers.net.exception.NetworkException;
import com.dortevik.hm.core.managers.push.messages.DeviceSuccessfullyPairedMessage;
import com.dortevik.hm.core.managers.push.messages.NoNewDeviceFoundMessage;
import com.dortevik.hm.core.managers.push.messages.TeloPairingModeChangedMessage;
import com.dortevik.hm.core.managers.push.messages.TeloStatusChanged;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.core.models.ServiceStatus;
import com.dortevik.hm.core.models.TeloStatus;
import com.dortevik.hm.core.models.internal.AddNotificationContactRequest;
import com.dortevik.hm.core.models.internal.DeleteNotificationContactRequest;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.core.utils.TeloUtils;
import com.dortevik.hm.utils.DeviceUtils;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm2.core.model.Account;
import com.dortevik.hm2.core.model.Profile;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;

import okhttp3.ResponseBody;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TeloManager extends AbsManager implements ITeloManager {

    private static final String TAG = "TeloManager";

    /**
     * One limit of 240,000 ms is shared by all three pairing timeouts. Each one is armed only
     * after the previous step has disarmed its own.
     */
    private static final long PAIRING_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(4);

    /**
     * This is 604,800,000 ms. Stored logs older than now minus this are dropped only when logs are
     * fetched with the empty window of isEmptyLogWindow.
     */
    private static final long LOG_RETENTION_MS = TimeUnit.DAYS.toMillis(7);

    /**
     * This is 15,000 ms, measured from pairingStartTime. A "no new devices" push arriving sooner
     * than this after setDeviceType is swallowed.
     */
    private static final long NO_DEVICES_THRESHOLD_MS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Stays null until cancelPairing has loaded every contact type without an exception. A failed
     * load leaves the previous map in place.
     */
    private Map<ContactType, List<String>> contactNotifications;

    /**
     * Set by setDeviceType before its web call and cleared to null by resetTelo.
     */
    private Device.Type deviceType;

    /**
     * Backed by the dedicated HandlerThread started in the constructor, so the timeout runnables
     * below run on that thread rather than on the caller's.
     */
    private Handler handler;

    /**
     * Written from the handler's timeout tasks, from the postWithPriority runnables and from the
     * bus subscribers. Only CANCELED makes the subscribers ignore pairing messages.
     */
    private PairingState pairingState;

    private TeloStatus teloStatus;

    /**
     * Zero until the first setDeviceType call. It is the reference point for
     * NO_DEVICES_THRESHOLD_MS in onNoNewDevicesFound.
     */
    private long pairingStartTime = 0;

    /**
     * Armed by setDeviceType once the pairing request succeeds, and removed when a STARTED
     * pairing-mode message arrives. If it fires, pairing is abandoned and a
     * StartPairingTimeoutEvent is posted.
     */
    private Runnable startPairingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            pairingState = PairingState.CANCELED;
            getService().post(new StartPairingTimeoutEvent());
        }
    };

    /**
     * Armed when pairing mode reports STARTED and removed when it reports STOPPED. Firing cancels
     * the pairing and posts a StopPairingTimeoutEvent.
     */
    private Runnable stopPairingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            pairingState = PairingState.CANCELED;
            getService().post(new StopPairingTimeoutEvent());
        }
    };

    /**
     * Armed when pairing mode reports STOPPED and removed by onDeviceSuccessfullyPaired. Firing
     * cancels the pairing and posts a DeviceRegistrationTimeoutEvent.
     */
    private Runnable registrationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            pairingState = PairingState.CANCELED;
            getService().post(new DeviceRegistrationTimeoutEvent());
        }
    };

    TeloManager(Context context) {
        super(context);
        // Registers for push messages while the manager is being built. releaseDependencies
        // unregisters it again.
        getService().register(this);
        // The thread is started before its looper is read, since a HandlerThread has no looper
        // until it runs.
        HandlerThread handlerThread = new HandlerThread("TeloManagerPosponedHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Starting in CANCELED makes every pairing subscriber ignore push messages until
        // setDeviceType begins a pairing.
        pairingState = PairingState.CANCELED;
    }

    /**
     * All time checks in this class go through this single wrapper.
     */
    private long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Fetches the contacts of one type and, when a profile is available, puts the user's own entry
     * first. Example: a list of a@x, me@x, b@x with profile email me@x comes back as me@x, a@x,
     * b@x. If several entries match, each one is removed and only the last match is put back. The
     * returned list must be mutable because entries are removed and inserted in place. Network and
     * IO failures propagate to the caller.
     */
    private List<String> loadContacts(ContactType contactType) throws NetworkException, IOException {
        ServiceManager serviceManager = ServiceManager.getInstance();

        WebApiManager apiManager = (WebApiManager) serviceManager.getManager("web");
        List<String> contacts = apiManager.getDeviceTypes(contactType.getValue());
        AccountManager accountManager = (AccountManager) serviceManager.getManager("account");
        Profile profile = accountManager.getProfile();
        // A missing cached profile triggers a sync. If that also yields null, the list is returned
        // in server order.
        if (profile == null) {
            profile = accountManager.syncProfile();
        }
        // The contact matching the user's own profile is moved to the front of the list
        String profileContactNotification = null;
        if (profile != null && contacts != null) {
            for (Iterator<String> iterator = contacts.iterator(); iterator.hasNext(); ) {
                String contact = iterator.next();
                // Phone and SMS entries are compared by national number, so differently formatted
                // forms of the same number still match. Email entries must equal the profile email
                // exactly, and other types are never reordered.
                boolean forPhone = contactType == ContactType.PHONE || contactType == ContactType.SMS;
                if (forPhone) {
                    String nationalNumber = PhoneUtils.getNationalNumber(contact);
                    String phoneNumber = profile.getMobileNumber();

                    if (phoneNumber != null && nationalNumber.equals(PhoneUtils.getNationalNumber(phoneNumber))) {
                        iterator.remove();
                        profileContactNotification = contact;
                    }
                } else if (contactType == ContactType.EMAIL && contact.equals(profile.getEmail())) {
                    iterator.remove();
                    profileContactNotification = contact;
                }
            }

            if (profileContactNotification != null) {
                contacts.add(0, profileContactNotification);
            }
        }

        return contacts;
    }

    /**
     * True when neither bound is given and maxEvents is anything other than 100. For example, (0,
     * 0, 50) gives true, while (0, 0, 100) gives false.
     */
    private boolean isEmptyLogWindow(long startTime, long endTime, int maxEvents) {
        return startTime == 0 && endTime == 0 && maxEvents != 100;
    }

    /**
     * True only for an open-ended request with a start time and exactly 100 events. For example,
     * (1000, 0, 100) gives true, while (1000, 0, 50) or (1000, 2000, 100) give false.
     */
    private boolean isFullLogWindow(long startTime, long endTime, int maxEvents) {
        return startTime != 0 && endTime == 0 && maxEvents == 100;
    }

    private void sendPairingModeChanged(PairingState pairingState, String message) {
        BaseNetworkEvent event = new TeloPairingModeChangedEvent(pairingState);
        event.setMessage(message);
        getService().post(event);
    }

    private void sendServiceStatus(ServiceStatus serviceStatus, String message) {
        BaseNetworkEvent event = new ServiceStatusEvent(serviceStatus);
        event.setMessage(message);
        getService().post(event);
    }

    private void sendTeloStatus(TeloStatus teloStatus, String message) {
        BaseNetworkEvent event = new TeloStatusGetEvent(teloStatus);
        event.setMessage(message);
        getService().post(event);
    }

    @Override
    public Map<ContactType, List<String>> getContactsByType() {
        return contactNotifications;
    }

    @Override
    public Device.Type getDeviceType() {
        return deviceType;
    }

    @Override
    public PairingState getPairingState() {
        return pairingState;
    }

    @Override
    public TeloStatus getTeloStatus() {
        return teloStatus;
    }

    /**
     * Priority 10 lets this subscriber receive the message before lower-priority EventBus
     * subscribers. The cancelled check drops late success messages, such as one that arrives after
     * a timeout or reset.
     */
    @Subscribe(priority = 10)
    public void onDeviceSuccessfullyPaired(DeviceSuccessfullyPairedMessage message) {
        if (pairingState == PairingState.CANCELED) {
            return;
        }
        HMLog.debug(TAG, "Registration timeout task is removed.");
        handler.removeCallbacks(registrationTimeoutTask);

        // The status carried by the push is cached for getTeloStatus before the pairing is closed
        // and announced.
        teloStatus = message.getTeloStatus();
        pairingState = PairingState.CANCELED;
        DevicePairedEvent event = new DevicePairedEvent(teloStatus);
        getService().post(event);
    }

    @Subscribe
    public void onNoNewDevicesFound(NoNewDeviceFoundMessage message) {
        if (pairingState == PairingState.CANCELED) {
            return;
        }
        // For example, if pairing started at t and the push arrives at t+10 s, nothing is posted.
        // At t+20 s, a NoNewDevicesEvent is posted.
        if (currentTimeMillis() - pairingStartTime > NO_DEVICES_THRESHOLD_MS) {
            getService().post(new NoNewDevicesEvent());
        }
    }

    @Subscribe(priority = 10)
    public void onTeloPairingModeChanged(TeloPairingModeChangedMessage message) {
        PairingState newPairingState = message.getPairingState();
        // Any pending timeout is cleared here, so a stray mode change cannot leave a task that
        // would later fire on a pairing that has already ended.
        if (pairingState == PairingState.CANCELED) {
            handler.removeCallbacksAndMessages(null);
            return;
        }
        // States other than STARTED and STOPPED are still stored and broadcast, but no timer is
        // changed for them.
        pairingState = newPairingState;
        if (newPairingState == PairingState.STARTED) {
            HMLog.debug(TAG, "Start pairing timeout task is removed.");
            handler.removeCallbacks(startPairingTimeoutTask);
            HMLog.debug(TAG, "Stop pairing timeout task is started.");
            handler.postDelayed(stopPairingTimeoutTask, PAIRING_TIMEOUT_MS);
        } else if (newPairingState == PairingState.STOPPED) {
            HMLog.debug(TAG, "Stop pairing timeout task is removed.");
            handler.removeCallbacks(stopPairingTimeoutTask);
            handler.postDelayed(registrationTimeoutTask, PAIRING_TIMEOUT_MS);
            HMLog.debug(TAG, "Registration timeout task is started.");
        }

        sendPairingModeChanged(pairingState, null);
    }

    @Subscribe
    public void onTeloStatusChanged(TeloStatusChanged message) {
        // The received status object is modified in place with the connection flag and then
        // cached. getTeloStatus then returns this same instance.
        TeloStatus teloStatus = message.getTeloStatus();
        teloStatus.setOnline(message.isConnected());
        this.teloStatus = teloStatus;
        sendTeloStatus(teloStatus, null);
    }

    @Override
    protected void releaseDependencies() {
        super.releaseDependencies();
        // Stops receiving push messages from the service once released.
        getService().unregister(this);
    }

    @Override
    public void addContact(final ContactType type, final String contact) {
        // Calls deleteNotificationContact on the web API. The logger records the event only when
        // the call returns normally. A TeloNotificationContactDeleteEvent is always posted
        // afterwards, and its message is filled only for NetworkException, so an IOException
        // leaves it empty.
        postWithPriority(TeloUtils.getContactTypeCodeSeries2(type), new Runnable() {
            @Override
            public void run() {
                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager apiManager = (WebApiManager) serviceManager.getManager("web");
                String contactTypeValue = type.getValue();

                String errorMessage = "";
                try {
                    apiManager.deleteNotificationContact(contactTypeValue, new DeleteNotificationContactRequest(contact));
                    ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
                    // The contact type's ordinal is passed as the log code.
                    loggerManager.logEvent(type.ordinal(), contact);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to delete " + contactTypeValue + " notification contacts due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to delete " + contactTypeValue + " notification contacts due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                BaseNetworkEvent event = new TeloNotificationContactDeleteEvent();
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public void clearContacts(final ContactType type) {
        // Calls removeDeviceByName with the type's value and posts a
        // TeloNotificationContactTestEvent. Only the generic NetworkException branch sets the
        // message, so IO failures and Network500Exception both leave it empty.
        postWithPriority(TeloUtils.getContactTypeCodeSeries3(type), new Runnable() {
            @Override
            public void run() {
                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager apiManager = (WebApiManager) serviceManager.getManager("web");
                String contactTypeValue = type.getValue();

                String errorMessage = "";
                try {
                    apiManager.removeDeviceByName(contactTypeValue);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to test " + contactTypeValue + " notification contacts due to connection issue.", e);
                } catch (Network500Exception e) {
                    HMLog.errorWithCause(TAG, "Test of " + contactTypeValue + " notification contacts was successful.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to test " + contactTypeValue + " notification contacts due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                BaseNetworkEvent event = new TeloNotificationContactTestEvent();
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public void finishPairing() {
        // Runs with priority 2. It pauses all notifications and posts a
        // TeloPauseAllNotificationsEvent carrying the network error message, if there was one.
        postWithPriority(2, new Runnable() {
            @Override
            public void run() {
                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager apiManager = (WebApiManager) serviceManager.getManager("web");

                String errorMessage = "";
                try {
                    apiManager.pauseAllNotifications();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to pause all notifications due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to pause all notifications due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                BaseNetworkEvent event = new TeloPauseAllNotificationsEvent();
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public void setDeviceType(final Device.Type type) {
        // Runs with priority 5 and begins a pairing for the given device type. It always ends with
        // a pairing-mode event: IN_PROGRESS on success, or CANCELED together with any error text.
        postWithPriority(5, new Runnable() {
            @Override
            public void run() {
                // The start time is recorded before the request so that onNoNewDevicesFound
                // measures its 15 s from here.
                pairingStartTime = currentTimeMillis();

                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager apiManager = (WebApiManager) serviceManager.getManager("web");
                ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
                loggerManager.flushLogs();

                String errorMessage = "";
                try {
                    // The state leaves CANCELED before the request, so pairing push messages are
                    // no longer discarded by the subscribers' CANCELED checks.
                    pairingState = PairingState.IN_PROGRESS;
                    deviceType = type;
                    apiManager.pairDeviceWithPin(type.getDeviceTypeId());
                    HMLog.debug(TAG, "Start pairing timeout task is started.");
                    // The first timeout is armed only if the request did not throw.
                    handler.postDelayed(startPairingTimeoutTask, PAIRING_TIMEOUT_MS);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to start pairing mode due to connection issue.", e);
                    pairingState = PairingState.CANCELED;
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to start pairing mode due to network issue.", e);
                    pairingState = PairingState.CANCELED;
                    errorMessage = e.getErrorMessage();
                }

                // Only NetworkException supplies text here. Connection failures cancel the pairing
                // without a logged notice.
                if (!TextUtils.isEmpty(errorMessage)) {
                    loggerManager.logNotice(errorMessage);
                }
                sendPairingModeChanged(pairingState, errorMessage);
            }
        });
    }

    @Override
    public void cancelPairing() {
        // Runs with priority 7 and loads the contacts of every ContactType into a fresh map. Types
        // whose list comes back null are left out. The cached map is replaced only when all loads
        // succeed. Otherwise the event carries a null map, and the message is the network error
        // text, or null for IO failures and for success.
        postWithPriority(7, new Runnable() {
            @Override
            public void run() {
                Map<ContactType, List<String>> contactMap = new HashMap<ContactType, List<String>>();

                List<String> list;
                String errorMessage = null;
                try {
                    for (ContactType type : ITeloManager.ContactType.values()) {
                        list = loadContacts(type);
                        if (list != null) {
                            contactMap.put(type, list);
                        }
                    }
                    contactNotifications = contactMap;
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get all contact notifications due to connection issue", e);
                    contactMap = null;
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get all contact notifications due to network issue", e);
                    errorMessage = e.getErrorMessage();
                    contactMap = null;
                }

                BaseNetworkEvent event = new TeloNotificationContactGetAllEvent(contactMap);
                event.setMessage(errorMessage);
                getService().post(event);

            }
        });
    }

    @Override
    public void getTeloLogs(final long startTime, final long endTime, final int maxEvents, final String eventType) {
        // Runs with priority 3. It fetches logs from the web, replaces the matching range in local
        // storage, and attaches contact names. If either exception occurs, it returns whatever
        // storage holds for the account instead. The event always carries the original request
        // bounds and event type.
        postWithPriority(3, new Runnable() {
            @Override
            public void run() {
                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager webApiManager = (WebApiManager) serviceManager.getManager("web");
                StorageManager storageManager = (StorageManager) serviceManager.getManager("storage");
                ContactsManager contactsManager = (ContactsManager) serviceManager.getManager("contacts");
                AccountManager accountManager = (AccountManager) serviceManager.getManager("account");

                List<DeviceLog> deviceLogs = null;
                boolean shouldHandleError = true;
                String errorMessage = "";
                try {
                    deviceLogs = webApiManager.getDeviceLogs(startTime, endTime, maxEvents, eventType);
                    DeviceUtils.localizeDeviceLogs(getContext(), deviceLogs);

                    Account account = accountManager.getAccount();
                    if (deviceLogs != null && !deviceLogs.isEmpty() && account != null) {
                        // The list is read as newest first: index 0 gives the upper bound and the
                        // last element gives the lower bound. With a single log both bounds are
                        // that log's time.
                        long firstTimestamp = deviceLogs.get(0).getTime();
                        // For example, logs timed 500, 400 and 300 give a lower bound of 300 and
                        // an upper bound of 500.
                        if (deviceLogs.size() > 1) {
                            DeviceLog lastDeviceLog = deviceLogs.get(deviceLogs.size() - 1);
                            firstTimestamp = lastDeviceLog.getTime();
                        }
                        long lastTimestamp = deviceLogs.get(0).getTime();
                        boolean isEmptyWindow = isEmptyLogWindow(startTime, endTime, maxEvents);
                        boolean isFullWindow = isFullLogWindow(startTime, endTime, maxEvents);
                        // An unbounded default request also prunes anything older than seven days
                        // before the new batch is stored.
                        if (isEmptyWindow) {
                            storageManager.deleteDeviceLogsBefore(account, currentTimeMillis() - LOG_RETENTION_MS);
                        }
                        // The stored range covered by this batch is cleared first, so saving it
                        // does not leave older copies of the same entries. The full window skips
                        // that deletion.
                        if (!isFullWindow) {
                            storageManager.deleteDeviceLogsBetween(account, firstTimestamp, lastTimestamp);
                        }
                        storageManager.saveDeviceLogs(account, deviceLogs);

                        // Both special windows drop the contact name cache before names are
                        // attached, so the names are looked up fresh.
                        if (isEmptyWindow || isFullWindow) {
                            HMLog.debug(TAG, "removeCachedLogContacts");
                            contactsManager.resetNameCache();
                        }

                        contactsManager.attachContactNames(deviceLogs);
                    }
                    // Reached only when no exception occurred, even if the fetch returned no logs.
                    // In that case the possibly null result is posted as is, without any storage
                    // fallback.
                    shouldHandleError = false;
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get telo events log due to connection issue.", e);
                    // Connection failures report the exception's own message, while network
                    // failures use the server's error text.
                    errorMessage = e.getMessage();
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get telo events log due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }

                if (shouldHandleError) {
                    Account account = accountManager.getAccount();
                    // Without an account, the event carries null logs.
                    if (account != null) {
                        deviceLogs = storageManager.getDeviceLogs(account);
                    }
                }

                BaseNetworkEvent event = new DeviceLogsGetEvent(deviceLogs, startTime, endTime, eventType);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public void removeContact(final ContactType type) {
        // Loads one contact type with the profile's own entry first, and posts it in a
        // TeloNotificationContactGetEvent. The list is null whenever the load threw.
        postWithPriority(TeloUtils.getContactTypeCodeSeries0(type), new Runnable() {
            @Override
            public void run() {
                List<String> contacts = null;
                String contactTypeValue = type.getValue();

                String errorMessage = "";
                try {
                    contacts = loadContacts(type);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get " + contactTypeValue + " notification contacts due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get " + contactTypeValue + " notification contacts due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new TeloNotificationContactGetEvent(type, contacts);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public void resetTelo() {
        // Runs with priority 6. Before the web call, it returns the state to CANCELED, clears the
        // device type and removes every pending timeout, so a failed request still leaves pairing
        // reset. Logs are rotated only after the call succeeds.
        postWithPriority(6, new Runnable() {
            @Override
            public void run() {
                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager apiManager = (WebApiManager) serviceManager.getManager("web");

                String errorMessage = "";
                try {
                    pairingState = PairingState.CANCELED;
                    deviceType = null;
                    handler.removeCallbacksAndMessages(null);
                    apiManager.startPairing();
                    ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
                    loggerManager.rotateLogs();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to stop pairing mode due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to stop pairing mode due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                // The event always reports CANCELED, with error text only for NetworkException.
                sendPairingModeChanged(pairingState, errorMessage);
            }
        });
    }

    @Override
    public void startPairing() {
        // Runs with priority 1 and refreshes the cached status. On NetworkException the cache is
        // left unchanged and a null status is sent with the error text. An IOException also leaves
        // the cache alone but sends a null status with an empty message.
        postWithPriority(1, new Runnable() {
            @Override
            public void run() {
                TeloStatus teloStatus = null;

                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager apiManager = (WebApiManager) serviceManager.getManager("web");
                try {
                    teloStatus = apiManager.getTeloStatus();
                    TeloManager.this.teloStatus = teloStatus;
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to request telo status due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to request telo status due to network issue.", e);
                    sendTeloStatus(null, e.getErrorMessage());
                    return;
                }
                sendTeloStatus(teloStatus, "");
            }
        });
    }

    @Override
    public void stopPairing() {
        // Runs with priority 8 and posts the service status from the web API. The status is null
        // if either exception occurred, with error text only for NetworkException.
        postWithPriority(8, new Runnable() {
            @Override
            public void run() {
                ServiceStatus serviceStatus = null;
                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager apiManager = (WebApiManager) serviceManager.getManager("web");
                String errorMessage = "";
                try {
                    serviceStatus = apiManager.getServiceStatus();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to request service status due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to request service status due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                sendServiceStatus(serviceStatus, errorMessage);
            }
        });
    }

    @Override
    public void updateContact(final ContactType type, final String contact) {
        // Sends the contact through addNotificationContact and reports success only when the
        // response parses to an empty message. Exceptions leave the result false.
        postWithPriority(TeloUtils.getContactTypeCodeSeries1(type), new Runnable() {
            @Override
            public void run() {
                ServiceManager serviceManager = ServiceManager.getInstance();
                WebApiManager apiManager = (WebApiManager) serviceManager.getManager("web");

                ContactType contactType = type;
                String contactTypeValue = contactType.getValue();

                boolean result = false;
                String errorMessage = "";
                try {
                    String contactValue;
                    // Only PHONE is reduced to its national number before sending. SMS and the
                    // other types are sent exactly as entered.
                    if (contactType == ContactType.PHONE) {
                        contactValue = PhoneUtils.getNationalNumber(contact);
                    } else {
                        contactValue = contact;
                    }
                    ResponseBody httpResponse = apiManager.addNotificationContact(contactTypeValue, new AddNotificationContactRequest(contactValue));
                    errorMessage = WebApiHelper.parseResponseMessage(httpResponse);
                    if (TextUtils.isEmpty(errorMessage)) {
                        result = true;
                        ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
                        // The log records the contact as the caller entered it, not the normalised
                        // value that was sent.
                        loggerManager.logUpdate(contactType.ordinal(), contact);
                    }
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to add " + contactTypeValue + " notification contacts due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to add " + contactTypeValue + " notification contacts due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new TeloNotificationContactAddEvent(result);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }
}
