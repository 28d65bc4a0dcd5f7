/*
 * Runs login, logout and token-driven logout as tasks queued with postWithPriority, and reports
 * each outcome by posting a LoginEvent or LogoutEvent on the service bus. A login refreshes
 * tokens, checks that pairing is empty and fetches devices. It then stores or updates the account,
 * sets logger user data, requests push registration and adds an enforcement listener. Failed
 * logins other than MULTIPLE_DEVICES clear the web session, and counted failures are tracked in
 * preferences so that the fifth within ten minutes becomes MULTIPLE_ATTEMPS. Logout clears
 * geofencing state, unregisters push, validates the token, removes the account and releases
 * managers.
 */
package com.dortevik.hm.core.managers;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.dortevik.hm.core.enforcement.EnforcementManager;
import com.dortevik.hm.core.enforcement.net.events.EnforcementResponseEvent;
import com.dortevik.hm.core.events.BaseNetworkEvent;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.events.LoginEvent.LoginResult;
import com.dortevik.hm.core.events.LogoutEvent;
import com.dortevik.hm.core.events.LogoutEvent.LogoutResult;
import com.dortevik.hm.core.geofencing.worker.GeofencingInteractor;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.net.exception.Network401Exception;
import com.dortevik.hm.core.managers.net.exception.Network402Exception;
import com.dortevik.hm.core.managers.net.exception.Network503Exception;
import com.dortevik.hm.core.managers.net.exception.NetworkException;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.ui.geofence.GeofenceController;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.SystemUtils;
import com.dortevik.hm2.core.model.Account;

import java.io.IOException;

class LoginManager extends AbsManager implements ILoginManager {

    private static final String logTag = "LoginManager";

    public LoginManager(Context context) {
        super(context);
    }

    @Override
    public void setRememberMe(final boolean remember) {
        // Queued at priority 2, the same as refreshToken, while logins use priority 1. The task
        // logs out whatever account the account manager currently returns; if that is null,
        // performLogout only releases managers.
        postWithPriority(2, new Runnable() {
            @Override
            public void run() {
                ServiceManager services = ServiceManager.getInstance();
                AccountManager accountManager = (AccountManager) services.getManager("account");
                Account account = accountManager.getAccount();
                performLogout(account, remember);
            }
        });
    }

    /**
     * Set at the start of a login task and cleared after its LoginEvent is posted; isLoggedIn
     * returns this flag.
     */
    private boolean loginInProgress = false;

    @Override
    public void loginWithCredentials(final String email, final String pwd) {
        postWithPriority(1, new Runnable() {
            @Override
            public void run() {
                loginInProgress = true;
                // The email argument is reduced to national-number form, and that form is what
                // gets stored as the account name and passed on to the other managers.
                String accountName = PhoneUtils.getNationalNumber(email);
                ServiceManager services = ServiceManager.getInstance();
                WebApiManager webManager = (WebApiManager) services.getManager("web");
                // Starts as OTHER, so the result stays OTHER with no message in three cases:
                // refreshTokens returns false, isPairingEmpty returns false, or a 402 carries a
                // code other than 1038 or 1039.
                LoginResult result = LoginResult.OTHER;
                String message = null;
                try {
                    if (webManager.refreshTokens(accountName, pwd) && webManager.isPairingEmpty()) {
                        try {
                            webManager.getDevices();
                            result = LoginResult.OK;
                            completeLogin(accountName, pwd, true);
                        } catch (Network402Exception e) {
                            int code = e.getStatusCode();
                            // Only these two 402 codes become MULTIPLE_DEVICES; that path runs
                            // completeLogin without storing the account.
                            if (code == 1038 || code == 1039) {
                                result = LoginResult.MULTIPLE_DEVICES;
                                completeLogin(accountName, pwd, false);
                            }
                        }
                    }
                } catch (Network401Exception e) {
                    HMLog.errorWithCause(logTag, "Unable to login to the HMS.", e);
                    result = LoginResult.UNAUTHORIZED;
                } catch (Network503Exception e) {
                    HMLog.errorWithCause(logTag, "Unable to login to the HMS.", e);
                    result = LoginResult.MAINTENENCE;
                    message = e.getErrorMessage();
                } catch (NetworkException e) {
                    HMLog.errorWithCause(logTag, "Unable to login to the HMS.", e);
                    result = LoginResult.OTHER;
                    message = e.getErrorMessage();
                } catch (IOException e) {
                    HMLog.errorWithCause(logTag, "Unable to login to the HMS.", e);
                    result = LoginResult.NO_CONNECTION;
                }
                // Every failure except MULTIPLE_DEVICES clears the web session. All non-OK results
                // go through the attempt limit, which may replace them with MULTIPLE_ATTEMPS.
                if (result != LoginResult.OK) {
                    if (result != LoginResult.MULTIPLE_DEVICES) {
                        webManager.clearSession();
                    }
                    result = applyAttemptLimit(result);
                }
                // The message stays null except for 503 and other NetworkException failures, which
                // carry the server's error message.
                BaseNetworkEvent loginEvent = new LoginEvent(result);
                loginEvent.setMessage(message);
                getService().post(loginEvent);
                loginInProgress = false;
            }
        });

    }

    /**
     * Reports whether a login task is running right now, read from the flag set and cleared in
     * loginWithCredentials.
     */
    @Override
    public boolean isLoggedIn() {
        return loginInProgress;
    }

    /**
     * Returns the flag that performLogout holds true while it runs.
     */
    @Override
    public boolean isSessionValid() {
        return logoutInProgress;
    }

    /**
     * Reuses the account matching the phone-form username and updates its password, or creates a
     * new one and resets the initial-setup-screen preference to false. The account is always
     * removed first and stored again only when storeAccount is true, so a MULTIPLE_DEVICES login
     * leaves it removed. Every call then sets logger user data, requests push registration and
     * adds an enforcement listener.
     */
    private void completeLogin(String username, String password, boolean storeAccount) {
        ServiceManager services = ServiceManager.getInstance();
        AccountManager accountManager = (AccountManager) services.getManager("account");
        Account account = accountManager.findAccountByPhone(username);
        if (account == null) {
            account = new Account(username, password);
            IStorageManager storageManager = (IStorageManager) services.getManager("storage");
            storageManager.getPreferenceHelper().putBoolean(
                    "is_initial_setup_screen_shown", false);
        } else {
            account.setPassword(password);
        }
        accountManager.removeAccount(account);
        if (storeAccount) {
            accountManager.storeAccount(account);
        }
        ILoggerManager logger = (ILoggerManager) services.getManager("logger");
        logger.logUserAction(username);
        PushManager pushManager = (PushManager) services.getManager("push");
        pushManager.requestPushRegistration(username);
        EnforcementManager enforcement = (EnforcementManager) services
                .getManager("enforcement");
        // A new listener is added on each login; it only writes a debug line saying whether the
        // feature list was updated.
        enforcement.addListener(event -> logFeatureListUpdated(event));
        HMLog.info(logTag, "Logged in with account: " + account.getUsername());
    }

    private static void logFeatureListUpdated(EnforcementResponseEvent event) {
        // TextUtils.isEmpty treats a null or empty message as an update; any text means the list
        // was not updated.
        if (TextUtils.isEmpty(event.getMessage())) {
            HMLog.debug(logTag, "onLoginSuccess Feature list updated");
        } else {
            HMLog.debug(logTag, "onLoginSuccess Feature list NOT updated");
        }
    }

    private boolean logoutInProgress = false;

    /**
     * With no account, only the push manager and then all managers are released, and OK is posted.
     * With an account, geofencing failures are logged and skipped. A NetworkException or
     * IOException in the main block stops the remaining steps there and posts OTHER or
     * NO_CONNECTION instead of OK.
     */
    private void performLogout(final Account account, final boolean rememberPassword) {
        logoutInProgress = true;
        ServiceManager services = ServiceManager.getInstance();
        if (account != null) {
            WebApiManager webManager = (WebApiManager) services.getManager("web");
            GeofencingManager geofencingManager = (GeofencingManager) services.getManager(
                    "geofencing");
            try {
                // If removing the GPS device fails, clearing the stored geofencing info and
                // resetting updates are skipped too. Local geofences are still removed and the
                // logout goes on.
                geofencingManager.removeGpsDeviceInternal(
                        geofencingManager.createCurrentGpsDevice());
                geofencingManager.clearStoredGeofencingInfo();
                new GeofencingInteractor().resetUpdates();
            } catch (IOException e) {
                HMLog.errorWithCause(logTag, "Unable to remove GPS device due to network issue.", e);
            } catch (NetworkException e) {
                HMLog.errorWithCause(logTag, "Unable to remove GPS device due to connection issue.", e);
            }
            GeofenceController.getInstance().removeGeofences(false);
            try {
                // With rememberPassword, a listener that logs non-empty enforcement error messages
                // is registered before push and account teardown begins.
                if (rememberPassword) {
                    EnforcementManager enforcementManager = (EnforcementManager) services
                            .getManager("enforcement");
                    enforcementManager.registerListener(event -> logFeatureListError(event));
                }

                PushManager pushManager = (PushManager) services.getManager("push");
                // An IllegalStateException from unregistering the push token is logged, and the
                // logout continues.
                try {
                    pushManager.unregisterPushToken();
                } catch (IllegalStateException e) {
                    HMLog.error(logTag, e.getMessage());
                }
                try {
                    webManager.validateAccountToken(account);
                } catch (Network401Exception e) {
                    // A 401 here does not stop the logout.
                    HMLog.error(logTag, "Ignore this exception and just do logout");
                }
                // Remember-me is cleared on the account object before it is removed, whatever
                // rememberPassword was.
                account.setRememberMe(false);
                AccountManager accountManager = (AccountManager) services
                        .getManager("account");
                accountManager.removeAccount(account);
                geofencingManager.setCurrentDeviceUpdatable(true);
                pushManager.deleteFirebaseToken();
                services.releaseManager("push");
                services.releaseAll();
                SystemUtils.clearCookies(getContext());
                NotificationManager manager = (NotificationManager) getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // getSystemService may return null, so notifications are cancelled only when the
                // service is available.
                if (manager != null) {
                    manager.cancelAll();
                }
                getService().post(new LogoutEvent(LogoutResult.OK));
            } catch (NetworkException e) {
                HMLog.errorWithCause(logTag, "Unable to perform logout due to network issue.", e);
                getService().post(new LogoutEvent(LogoutResult.OTHER));
            } catch (IOException e) {
                HMLog.errorWithCause(logTag, "Unable to perform logout due to connection issue.", e);
                getService().post(new LogoutEvent(LogoutResult.NO_CONNECTION));
            }
            // Runs after success and after either caught failure, so logger user data is blanked
            // even when the logout posts an error result.
            ILoggerManager loggerManager = (ILoggerManager) services.getManager("logger");
            loggerManager.openLog();
        } else {
            services.releaseManager("push");
            services.releaseAll();
            getService().post(new LogoutEvent(LogoutResult.OK));
        }
        logoutInProgress = false;
    }

    private static void logFeatureListError(EnforcementResponseEvent event) {
        String errorMessage = event.getMessage();
        if (!TextUtils.isEmpty(errorMessage)) {
            HMLog.error(logTag, errorMessage);
        }
    }

    @Override
    public void refreshToken(final String accountName) {
        // Does nothing and posts no event when no account matches accountName. A matching account
        // that is not remember-me, while an access token exists, gets the flag set and is removed
        // first. In every case with an account, performLogout then runs with rememberPassword
        // true.
        postWithPriority(2, new Runnable() {
            @Override
            public void run() {
                ServiceManager services = ServiceManager.getInstance();
                AccountManager accountManager = (AccountManager) services.getManager("account");
                WebApiManager webManager = (WebApiManager) services.getManager("web");
                Account account = accountManager.findAccountByPhone(accountName);
                if (account != null) {
                    if (!account.isRememberMe() && webManager.hasAccessToken()) {
                        account.setRememberMe(true);
                        accountManager.removeAccount(account);
                    }
                    performLogout(account, true);
                }
            }
        });
    }

    @Override
    public boolean isAuthenticated() {
        // Runs on the caller's thread, unlike the queued methods. It returns false without an
        // access token, and otherwise true only when the account manager returns a current
        // account.
        ServiceManager services = ServiceManager.getInstance();
        WebApiManager webManager = (WebApiManager) services.getManager("web");
        if (!webManager.hasAccessToken()) {
            return false;
        }
        AccountManager accountManager = (AccountManager) services.getManager("account");
        Account account = accountManager.getAccount();
        return account != null;
    }

    private LoginResult applyAttemptLimit(LoginResult result) {
        // Leaves the result unchanged unless registerFailedAttempt reports that the limit was
        // reached.
        return registerFailedAttempt(result) ? LoginResult.MULTIPLE_ATTEMPS : result;
    }

    /**
     * NO_CONNECTION and MULTIPLE_DEVICES are not counted. The window runs from the first failure:
     * its time is saved with count 1, and later failures within 600000 ms keep that time and add
     * 1. For example, failures at minutes 0, 1, 2 and 3 give counts 1 to 4. A fifth at minute 4
     * finds 4, saves the current time with count 0 and returns true. With no stored values, the
     * defaults 0 and 0 make the first failure open a new window.
     */
    private boolean registerFailedAttempt(LoginResult result) {
        if ((result == LoginResult.NO_CONNECTION) || (result == LoginResult.MULTIPLE_DEVICES)) {
            return false;
        }
        ServiceManager serviceManager = ServiceManager.getInstance();
        StorageManager storageManager = (StorageManager) serviceManager.getManager("storage");
        IPreferenceHelper helper = storageManager.getPreferenceHelper();
        long curentTime = System.currentTimeMillis();
        long loginFailedDate = helper.getLong("key_login_failed_date", 0);
        int loginAttempts = helper.getInt("key_failed_login_attempts", 0);
        if (curentTime > loginFailedDate + 600000L) {
            // It was more than 10 min since last login problems
            saveFailedLogin(curentTime, 1);
        } else if (loginAttempts == 4) {
            // we already have 4 problems
            saveFailedLogin(curentTime, 0);
            return true;
        } else {
            saveFailedLogin(loginFailedDate, loginAttempts + 1);
        }
        return false;
    }

    /**
     * Writes time and count together so they stay paired; the time is the window start, not always
     * the latest failure.
     */
    private void saveFailedLogin(long login, int count) {
        ServiceManager serviceManager = ServiceManager.getInstance();
        StorageManager storageManager = (StorageManager) serviceManager.getManager("storage");
        IPreferenceHelper helper = storageManager.getPreferenceHelper();
        helper.putLong("key_login_failed_date", login);
        helper.putInt("key_failed_login_attempts", count);
    }
}
