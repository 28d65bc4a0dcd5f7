/*
 * Handles account, profile, address, call-forwarding and notification operations for the user.
 * Most operations queue a Runnable on the executor with a fixed priority, look up other managers
 * by key from ServiceManager ("web" for network calls, "storage", "logger"), and finish by posting
 * an event to the EventBus or calling a listener. The AccountStorage singleton is the shared
 * cache: network results are written into it, and several events are built from what it holds
 * afterwards, so a failed call still reports the last cached value. Network failures are caught
 * and logged rather than thrown; a NetworkException puts its error message on the event, while an
 * IOException usually leaves the message empty.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dortevik.hm.core.events.AccountEmergencyCallEvent;
import com.dortevik.hm.core.events.AccountLastLoginGetEvent;
import com.dortevik.hm.core.events.AccountProfileGetEvent;
import com.dortevik.hm.core.events.AccountProfileUpdateEvent;
import com.dortevik.hm.core.events.AccountSetActiveEvent;
import com.dortevik.hm.core.events.AccountUserAddressGetEvent;
import com.dortevik.hm.core.events.AccountUserAddressUpdateEvent;
import com.dortevik.hm.core.events.BaseNetworkEvent;
import com.dortevik.hm.core.events.CanAddSensorEvent;
import com.dortevik.hm.core.events.SystemNotificationsEvent;
import com.dortevik.hm.core.events.SystemNotificationsUpdateEvent;
import com.dortevik.hm.core.events.UserServiceUpgradeEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.net.exception.NetworkException;
import com.dortevik.hm.core.models.CanAddDevice;
import com.dortevik.hm.core.models.OptionOfferings;
import com.dortevik.hm.core.models.SystemNotifications;
import com.dortevik.hm.core.models.UserServiceUpgrade;
import com.dortevik.hm.core.models.internal.EmergencyCallRequest;
import com.dortevik.hm.core.models.internal.ProfileRequest;
import com.dortevik.hm.core.models.internal.UserAddressRequest;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.utils.HMEventListener;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.TimeZoneUtils;
import com.dortevik.hm2.core.model.Account;
import com.dortevik.hm2.core.model.CallforwardingModel;
import com.dortevik.hm2.core.model.Profile;
import com.dortevik.hm2.core.model.UserAddress;
import com.dortevik.hm2.repository.AccountStorage;
import com.dortevik.jcc.types.CLTypes;

import java.io.IOException;
import java.util.List;

/**
 * The manager works with accounts of user.
 */
public class AccountManager extends AbsManager implements IAccountManager {

    private static final String TAG = AccountManager.class.getSimpleName();

    /**
     * Cache of the active account, profile, address, call-forwarding list and account info, taken
     * from AccountStorage.INSTANCE so every AccountManager instance works on the same data.
     */
    private AccountStorage storage;

    AccountManager(Context context) {
        super(context);
        storage = AccountStorage.INSTANCE;
    }

    @Override
    public List<Account> getAccounts() {
        // Reads straight from the storage manager on every call; unlike getAccount, nothing is
        // cached here.
        return ((StorageManager) ServiceManager.getInstance().getManager("storage")).getAccounts();
    }

    @Override
    public Account getAccount() {
        StorageManager storageManager = (StorageManager) ServiceManager.getInstance().getManager("storage");
        // Lazily fills the cache from the storage manager's active account; if that is also null,
        // the lookup repeats on every call until an account is stored.
        if (storage.getAccount() == null) {
            storage.setAccount((storageManager.getActiveAccount()));
        }
        return storage.getAccount();
    }

    /**
     * Persists the account as active first and updates the cache only when the storage manager
     * reports success, so a failed write keeps the previous cached account.
     */
    boolean storeAccount(Account account) {
        boolean result = ((StorageManager) ServiceManager.getInstance().getManager("storage")).setActiveAccount(account);
        if (result) {
            storage.setAccount(account);
        }
        return result;
    }

    /**
     * Clears the cached account before handing the account to saveAccount, so the next getAccount
     * reloads from storage even if saving fails.
     */
    boolean removeAccount(Account account) {
        storage.setAccount(null);
        return ((StorageManager) ServiceManager.getInstance().getManager("storage")).saveAccount(account);
    }


    @Override
    public void subscribeSystemNotifications(final SystemNotifications systemNotifications, final HMEventListener<SystemNotificationsUpdateEvent> listener) {
        // Priority 10. result becomes true only when updateSystemNotifications returns without
        // throwing, and the outcome goes to the listener from inside the queued task rather than
        // to the EventBus.
        postWithPriority(10, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                boolean result = false;
                String errorMessage = "";
                try {
                    manager.updateSystemNotifications(systemNotifications);
                    result = true;
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get user system notifications due to connection issue.", e);
                    // Unlike most handlers in this class, a connection failure here does put the
                    // exception's message on the event.
                    errorMessage = e.getMessage();
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get user system notifications due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                SystemNotificationsUpdateEvent event = new SystemNotificationsUpdateEvent(result);
                event.setMessage(errorMessage);
                listener.onEvent(event);
            }
        });
    }

    @Override
    public void postSystemNotifications(SystemNotifications systemNotifications) {
        // Adapts the listener form to the bus by re-posting the update event from
        // subscribeSystemNotifications on the EventBus.
        subscribeSystemNotifications(systemNotifications, new HMEventListener<SystemNotificationsUpdateEvent>() {
            @Override
            public void onEvent(SystemNotificationsUpdateEvent event) {
                postSystemNotificationsUpdate(event);
            }
        });
    }

    private void postSystemNotificationsUpdate(SystemNotificationsUpdateEvent event) {
        getService().post(event);
    }

    @Override
    public void listenSystemNotifications(final HMEventListener<SystemNotificationsEvent> listener) {
        // Priority 9. On success the message is the one carried inside the response; on a
        // connection failure notifications stays null and the message stays empty.
        postWithPriority(9, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                SystemNotifications notifications = null;
                String errorMessage = "";
                try {
                    notifications = manager.getSystemNotifications();
                    if (notifications != null) {
                        errorMessage = notifications.getErrorMessage();
                    }
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get user system notifications due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get user system notifications due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                SystemNotificationsEvent event = new SystemNotificationsEvent(notifications);
                event.setMessage(errorMessage);
                listener.onEvent(event);
            }
        });
    }

    @Override
    public void unlinkAccount(final String accountPhone) {
        // Priority 5. Sends an emergency call request for the given phone, then logs that phone
        // through the logger manager; the logging is skipped if the request throws, and an
        // AccountEmergencyCallEvent for the phone is posted either way.
        postWithPriority(5, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                String errorMessage = "";
                try {
                    manager.requestEmergencyCall(new EmergencyCallRequest(accountPhone));
                    ILoggerManager logger = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                    logger.logOther(accountPhone);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to request emergency call due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to request emergency call due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new AccountEmergencyCallEvent(accountPhone);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public void applyOptionOfferings(final OptionOfferings offerings) {
        // Priority 8. Posts the UserServiceUpgrade returned by the web API, which is null after
        // any caught failure; a non-null upgrade supplies its own error message.
        postWithPriority(8, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                UserServiceUpgrade upgrade = null;
                String errorMessage = "";
                try {
                    upgrade = manager.upgradeServices(offerings);
                    if (upgrade != null) {
                        errorMessage = upgrade.getErrorMessage();
                    }
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to upgrade users services due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to upgrade users services due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new UserServiceUpgradeEvent(upgrade);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public void refreshAccount() {
        // Fetches system notifications through listenSystemNotifications and forwards the
        // resulting event to the EventBus.
        listenSystemNotifications(new HMEventListener<SystemNotificationsEvent>() {
            @Override
            public void onEvent(SystemNotificationsEvent event) {
                postSystemNotificationsEvent(event);
            }
        });
    }

    private void postSystemNotificationsEvent(SystemNotificationsEvent event) {
        getService().post(event);
    }

    @Override
    public void setProfile(final Profile profile) {
        postWithPriority(4, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                String errorMessage = "";
                try {
                    // Skips the network update when the profile equals the cached one; the cache
                    // is replaced only with the profile the server returns, so a null response
                    // leaves it unchanged.
                    if (!profile.equals(storage.getProfile())) {
                        ProfileRequest response = manager.updateProfile(new ProfileRequest(profile));
                        if (response != null) {
                            storage.setProfile(response.getProfile());
                            ILoggerManager logger = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                            // Logs the requested profile as JSON, not the version the server
                            // returned.
                            logger.logGeofence(new Gson().toJson(profile));
                        }
                    }
                    // Runs even when the profile was unchanged, re-aligning call forwarding with
                    // the cached mobile number; it is skipped if updateProfile throws.
                    updateCallForwarding();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to update profile due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to update profile due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                // Built from the cache, so after a failure subscribers receive the previous
                // profile rather than the one passed in.
                BaseNetworkEvent event = new AccountProfileUpdateEvent(storage.getProfile());
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public Profile getProfile() {
        return storage.getProfile();
    }

    @Override
    public void logoutAccount() {
        postWithPriority(3, new Runnable() {
            @Override
            public void run() {
                String errorMessage = "";
                try {
                    // Priority 3. Refreshes the profile, then the call-forwarding list; if
                    // syncProfile throws, the list is not fetched, and the posted event carries
                    // whatever profile is cached afterwards.
                    syncProfile();
                    fetchAccountFromWeb();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get profile due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get profile due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new AccountProfileGetEvent(storage.getProfile());
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    private void fetchAccountFromWeb() throws IOException, NetworkException {
        WebApiManager webApi = (WebApiManager) ServiceManager.getInstance().getManager("web");
        // Replaces the cached call-forwarding list with the server's; updateCallForwarding later
        // reads and edits this same list.
        storage.setCallForwardingList(webApi.getCallForwarding());
    }

    @Override
    public void setUserAddress(final UserAddress userAddress) {
        postWithPriority(2, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                String errorMessage = "";
                try {
                    // Priority 2. Caches the address the server sends back, not the one passed in,
                    // while the logger records the passed-in address as JSON.
                    UserAddressRequest response = manager.updateUserAddress(new UserAddressRequest(userAddress));
                    if (response != null) {
                        UserAddress apiAddress = response.getAddress();
                        storage.setUserAddress(apiAddress);
                        ILoggerManager logger = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                        logger.logAccount(new Gson().toJson(userAddress));
                    }
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to update user address due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to update user address due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new AccountUserAddressUpdateEvent(storage.getUserAddress());
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public UserAddress getUserAddress() {
        return storage.getUserAddress();
    }

    @Override
    public void clearAccountCache() {
        postWithPriority(1, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                String errorMessage = "";
                try {
                    // Priority 1. Reloads the user address from the web API into the cache; a null
                    // response or a failure keeps the cached address, which the event then
                    // carries.
                    UserAddressRequest response = manager.getUserAddress();
                    if (response != null) {
                        storage.setUserAddress(response.getAddress());
                    }
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get user address due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get user address due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new AccountUserAddressGetEvent(storage.getUserAddress());
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public void switchAccount(final String accountPhone) {
        postWithPriority(7, new Runnable() {
            @Override
            public void run() {
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                CanAddDevice canAddDevice = null;
                String errorMessage = "";
                try {
                    // Priority 7. Asks the web API whether the account for this phone can add a
                    // device; canAddDevice stays null after a caught failure, and the
                    // CanAddSensorEvent carries that null.
                    canAddDevice = manager.canAddDevice(accountPhone);
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to check if user can add new sensor due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to check if user can add new sensor due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                BaseNetworkEvent event = new CanAddSensorEvent(canAddDevice);
                event.setMessage(errorMessage);
                getService().post(event);
            }
        });
    }

    @Override
    public void startAccountSync() {
        postWithPriority(6, new Runnable() {
            @Override
            public void run() {
                StorageManager manager = ((StorageManager) ServiceManager.getInstance().getManager("storage"));
                // Priority 6. Reads the last-login account from local storage without any network
                // call and posts it.
                Account account = manager.getLastLoginAccount();
                AccountLastLoginGetEvent event = new AccountLastLoginGetEvent(account);
                getService().post(event);
            }
        });
    }

    @Override
    public void stopAccountSync() {
        postWithPriority(11, new Runnable() {
            @Override
            public void run() {
                String errorMessage = "";
                WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
                try {
                    // Priority 11. Also catches JsonSyntaxException and IllegalStateException from
                    // parsing; after any failure the cached account info keeps its earlier value.
                    storage.setAccountInfo(manager.getAccountInfo());
                } catch (JsonSyntaxException | IllegalStateException e) {
                    HMLog.errorWithCause(TAG, "Unable to get account info due to wrong JSON format.", e);
                    errorMessage = e.getMessage();
                } catch (IOException e) {
                    HMLog.errorWithCause(TAG, "Unable to get account info due to connection issue.", e);
                } catch (NetworkException e) {
                    HMLog.errorWithCause(TAG, "Unable to get account info due to network issue.", e);
                    errorMessage = e.getErrorMessage();
                }
                // Saves whatever account info is cached, including a value left from an earlier
                // fetch when this one failed; this task posts no event.
                if (storage.getAccountInfo() != null) {
                    TimeZoneUtils.saveAccountInfo(storage.getAccountInfo());
                }
            }
        });
    }

    @Override
    public void setSessionToken(final String accountPhone) {
        postWithPriority(14, new Runnable() {
            @Override
            public void run() {
                postSetActiveAccount(accountPhone);
            }
        });
    }

    private void postSetActiveAccount(String accountPhone) {
        AccountSetActiveEvent event = new AccountSetActiveEvent();
        // Priority 14 via setSessionToken. The event's active flag is set only when a stored
        // account matches the phone, and then reflects whether storing it as active succeeded; the
        // event is posted even when nothing matches.
        Account account = findAccountByPhone(accountPhone);
        if (account != null) {
            boolean result = storeAccount(account);
            event.setActive(result);
        }
        getService().post(event);
    }

    /**
     * Fetches the profile, mirrors it into preferences and the cache, and returns the cached
     * profile, which is the previous one when the response is null. Network errors propagate to
     * the caller, unlike in the queued tasks.
     */
    Profile syncProfile() throws IOException, NetworkException {
        WebApiManager manager = (WebApiManager) ServiceManager.getInstance().getManager("web");
        ProfileRequest response = manager.getProfile();
        if (response != null) {
            IPreferenceHelper preferenceHelper = ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper();
            Account account = ((IAccountManager) ServiceManager.getInstance().getManager("account")).getAccount();

            String prefFirstName = preferenceHelper.getString("profile_first_name", "");
            String prefLastName = preferenceHelper.getString("profile_last_name", "");
            String prefEmail = preferenceHelper.getString("profile_email", "");
            String prefSpn = preferenceHelper.getString("profile_spn", "");

            Profile apiProfile = response.getProfile();
            ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
            // Logs a mandatory change record only when both stored names are non-empty and both
            // differ from the server's ignoring case; stored "x y" against server "x z" is not
            // logged because the first names match.
            if (!prefFirstName.isEmpty() && !prefLastName.isEmpty() &&
                    !prefFirstName.equalsIgnoreCase(apiProfile.getFirstName()) && !prefLastName.equalsIgnoreCase(apiProfile.getLastName())) {
                loggerManager.logAtLevel(CLTypes.LogLevel.LOG_LEVEL_MANDATORY, "Profile data get changed from " + prefFirstName + " " + prefLastName
                        + " " + prefEmail + " " + prefSpn + " to " + apiProfile.getFirstName() + " " + apiProfile.getLastName() + " " + apiProfile.getEmail()
                        + " " + account.getUsername());
            }
            // Overwrites the stored values with the server's every time, so the next comparison is
            // against this response; the spn key holds the account username, not a profile field.
            preferenceHelper.putString("profile_first_name", apiProfile.getFirstName());
            preferenceHelper.putString("profile_last_name", apiProfile.getLastName());
            preferenceHelper.putString("profile_email", apiProfile.getEmail());
            preferenceHelper.putString("profile_spn", account.getUsername());
            storage.setProfile(apiProfile);
        }
        return storage.getProfile();
    }

    /**
     * Keeps the first forwarding entry pointed at the profile's mobile number: a stored entry of
     * 5551000 with a profile mobile of 5552000 is rewritten to 5552000 and the whole list is sent
     * to the web API; an empty mobile number or a match sends nothing.
     */
    private void updateCallForwarding() throws IOException, NetworkException {
        if (storage.getCallForwardingList() != null) {
            List<CallforwardingModel> callforwardingModels = storage.getCallForwardingList().getCallForwarding();
            if (callforwardingModels != null && !callforwardingModels.isEmpty()) {
                // Only the first entry is compared and edited; later entries are sent unchanged.
                CallforwardingModel model = callforwardingModels.get(0);
                String forwardingNumber = model.getExternalNumber();
                String mobileNumber = storage.getProfile().getMobileNumber();
                if (!TextUtils.isEmpty(mobileNumber) && !mobileNumber.equals(forwardingNumber)) {
                    model.setExternalNumber(mobileNumber);
                    WebApiManager webApi = (WebApiManager) ServiceManager.getInstance().getManager("web");
                    webApi.updateCallForwarding(storage.getCallForwardingList());
                }
            }
        }
    }

    /**
     * Returns null for an empty account list before touching the phone; otherwise converts the
     * phone to its national number with PhoneUtils and returns the first account whose username
     * equals it exactly.
     */
    Account findAccountByPhone(String phone) {
        StorageManager storageManager = (StorageManager) ServiceManager.getInstance().getManager("storage");
        List<Account> accountList = storageManager.getAccounts();
        if (accountList.isEmpty()) {
            return null;
        }
        String nationalNumber = PhoneUtils.getNationalNumber(phone);
        for (Account account : accountList) {
            if (nationalNumber.equals(account.getUsername())) {
                return account;
            }
        }
        return null;
    }
}
