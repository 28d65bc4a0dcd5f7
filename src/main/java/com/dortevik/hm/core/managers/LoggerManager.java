/*
 * Routes logging, crash and analytics calls from the ILoggerManager interface to a
 * ClientLoggingWrapper, mostly one wrapper call per interface method, and reacts to log-control
 * messages from the bus. The wrapper is built in the constructor. Its configuration is pushed only
 * in sendLogs: app name, version, device id, user phone number, log directory and a Firebase
 * analytics listener. sendLogs then forwards the web access token and the configured node address
 * through logConfig. User data is set from a phone number by logUserAction and blanked by openLog.
 * The bus handlers either change the log level in both the stored configuration and the wrapper,
 * or upload all records.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.dortevik.hm.core.analytics.FirebaseAnalyticsListener;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IConfigurationManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.managers.net.WebApiHelper;
import com.dortevik.hm.core.managers.push.messages.CslChangeLogLevelMessage;
import com.dortevik.hm.core.managers.push.messages.CslLogsUploadForceMessage;
import com.dortevik.hm.core.managers.push.messages.CslSendLogsMessage;
import com.dortevik.hm.core.models.Node;
import com.dortevik.hm.core.models.internal.Configuration;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.utils.SystemUtils;
import com.dortevik.hm2.core.model.Account;
import com.dortevik.jcc.ClientLoggingWrapper;
import com.dortevik.jcc.types.CLDeviceSettings;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.hm.core.utils.appcenter.CrashData;

import org.greenrobot.eventbus.Subscribe;

/**
 * Logger manager backed by the native client logging wrapper. It registers on the service bus in
 * its constructor to receive log control messages and unregisters in releaseDependencies.
 */
public class LoggerManager extends AbsManager implements ILoggerManager {

    /**
     * Assigned only in the constructor and never replaced, so every delegating method below talks
     * to the same wrapper instance.
     */
    private ClientLoggingWrapper loggingWrapper;
    /**
     * Null until sendLogs creates it, and replaced with a new listener on every sendLogs call.
     * showLogDialog and releaseLogger dereference it, so sendLogs must have run before either of
     * them.
     */
    private FirebaseAnalyticsListener analyticsListener;

    LoggerManager(Context context) {
        super(context);
        loggingWrapper = new ClientLoggingWrapper(context);
        getService().register(this);
    }

    @Override
    boolean shutdown() {
        return false;
    }

    @Override
    protected void releaseDependencies() {
        super.releaseDependencies();
        // Once released it leaves the bus, so the message handlers below receive messages only
        // until then.
        getService().unregister(this);
    }

    /**
     * The size argument is passed unchanged as the wrapper's log level; unlike the push-message
     * handler below, no clamping to 0..6 is done here.
     */
    @Override
    public void setLogLimit(int size) {
        loggingWrapper.setLogLevel(size);
    }

    /**
     * Returns the wrapper's version string.
     */
    @Override
    public String getLogPath() {
        return loggingWrapper.getVersion();
    }

    @Override
    public void clearLogs() {
        loggingWrapper.logAppStart();
    }

    @Override
    public void rotateLogs() {
        loggingWrapper.logHMPairingModeCancelled();
    }

    @Override
    public void flushLogs() {
        loggingWrapper.logHMPairingModeRequested();
    }

    @Override
    public void uploadLogs() {
        loggingWrapper.logAppInactive();
    }

    @Override
    public void resetLogs() {
        loggingWrapper.logLoginStart();
    }

    @Override
    public void logCode(int code) {
        loggingWrapper.logHMDDeviceUnpaired(code);
    }

    @Override
    public void logTag(String tag, String msg) {
        loggingWrapper.logHMPushTokenRegistrationFailed(tag, msg);
    }

    @Override
    public void logDebug(String msg) {
        loggingWrapper.logLoginResult(msg);
    }

    @Override
    public void logInfo(String msg) {
        loggingWrapper.logBatteryLevel(msg);
    }

    @Override
    public void logDevice(int tag, String msg) {
        loggingWrapper.logHMDeviceRegistered(tag, msg);
    }

    @Override
    public void logWarn(int tag, String msg) {
        loggingWrapper.logHMModeRenamed(tag, msg);
    }

    @Override
    public void logModeChange(int tag, String msg) {
        loggingWrapper.logHMDeviceRegistrationFailed(tag, msg);
    }

    @Override
    public void logError(int tag, int code, String msg) {
        loggingWrapper.logHMStartTimeAdded(tag, code, msg);
    }

    @Override
    public void logEvent(int tag, String msg) {
        loggingWrapper.logHMNotificationContactDeleted(tag, msg);
    }

    /**
     * Unpacks name, id, reason and date from the crash record and sends them with the fatal flag
     * in a single wrapper call; crashData must not be null.
     */
    @Override
    public void logEvent(CrashData crashData, boolean fatal) {
        loggingWrapper.logAppCrash(crashData.getCrashName(), crashData.getCrashId(),
                crashData.getCrashReason(), crashData.getCrashDate(), fatal);
    }

    @Override
    public void logPush(int tag, String msg) {
        loggingWrapper.logHMModeDeleted(tag, msg);
    }

    @Override
    public void logCrash(int tag, String msg) {
        loggingWrapper.logHMDDeviceRenamed(tag, msg);
    }

    @Override
    public void logUpdate(int tag, String msg) {
        loggingWrapper.logHMNotificationContactAdded(tag, msg);
    }

    @Override
    public void logSystem(int tag, String msg) {
        loggingWrapper.logHMActiveModeChanged(tag, msg);
    }

    @Override
    public void logWarning(int tag, int code, String msg) {
        loggingWrapper.logHMNotificationSettingsChanged(tag, code, msg);
    }

    @Override
    public void logFailure(String msg) {
        loggingWrapper.logHMModeCreated(msg);
    }

    /**
     * The only method here where the caller picks the level; the other logging methods forward to
     * fixed wrapper calls.
     */
    @Override
    public void logAtLevel(CLTypes.LogLevel level, String msg) {
        loggingWrapper.logDebugMsg(level, msg);
    }

    @Override
    public void logTrace(String from, String to, String hash) {
        loggingWrapper.logRemoteNotification(from, to, hash);
    }

    @Override
    public void logPair(String devId, String msg) {
        loggingWrapper.logCLUIAlert(devId, msg);
    }

    @Override
    public void logGeofence(String msg) {
        loggingWrapper.logHMAccountInfoChanged(msg);
    }

    @Override
    public void logDeviceEvent(String deviceId, String eventType, String event, String data) {
        loggingWrapper.logWebRequest(deviceId, eventType, event, data);
    }

    @Override
    public void logSync(String msg) {
        loggingWrapper.logHMPushTokenUnregistered(msg);
    }

    @Override
    public void logAlert(String msg) {
        loggingWrapper.logHMPushTokenRegistrationSuccess(msg);
    }

    @Override
    public void logAccount(String info) {
        loggingWrapper.logHMEmergencyAddressChanged(info);
    }

    @Override
    public void logNetwork(String msg) {
        loggingWrapper.logHMPushTokenRegistrationRequested(msg);
    }

    @Override
    public void logMessage(String only, String uuid, String payload) {
        loggingWrapper.logWebResponse(only, uuid, payload);
    }

    @Override
    public void logNotice(String msg) {
        loggingWrapper.logHMPairingModeRequestFailed(msg);
    }

    @Override
    public void logOther(String event) {
        loggingWrapper.logHM911CallPlaced(event);
    }

    @Override
    public void logDeviceSettings(CLDeviceSettings settings) {
        loggingWrapper.logAppDeviceSettingsChanged(settings);
    }

    /**
     * Goes to the analytics listener rather than the wrapper, so it depends on sendLogs having
     * created that listener.
     */
    @Override
    public void showLogDialog(FragmentActivity activity, String screenName, String screenClass) {
        analyticsListener.setCurrentScreen(activity, screenName, screenClass);
    }

    @Override
    public void logScreenView(String screenName, String screenClass) {
        loggingWrapper.logHMRequestFailed(screenName, screenClass);
    }

    @Override
    public void logWithCode(int tag, int code, String msg) {
        loggingWrapper.logHMStartTimeDeleted(tag, code, msg);
    }

    /**
     * Looks up the configured node on every call. When there is none, the token is dropped and the
     * wrapper's web config is left as it was. Otherwise the token and the node's address are
     * handed to the wrapper asynchronously.
     */
    @Override
    public void logConfig(String accessToken) {
        Node configuredNode = SystemUtils.findConfiguredNode(getContext());
        if (configuredNode != null) {
            loggingWrapper.setWebConfigAsync(accessToken, configuredNode.getAddress());
        }
    }

    @Override
    public void initLogger() {
        loggingWrapper.logAppMemory();
    }

    @Override
    public void closeLog() {
        loggingWrapper.uploadAllCLRecords();
    }

    /**
     * The value is reduced to national-number form and stored as the first user-data field, with
     * the other two set empty. LoginManager calls this from completeLogin with the account name.
     */
    @Override
    public void logUserAction(String who) {
        loggingWrapper.setUserData(PhoneUtils.getNationalNumber(who), "", "");
    }

    /**
     * Flushes, then blanks all three user-data fields that logUserAction set. LoginManager calls
     * this at the end of any logout that had an account.
     */
    @Override
    public void openLog() {
        loggingWrapper.flush();
        loggingWrapper.setUserData("", "", "");
    }

    @Override
    public void enableLogging() {
        loggingWrapper.logAppBackground();
    }

    @Override
    public void disableLogging() {
        loggingWrapper.logAppActive();
    }

    @Override
    public void clearLogQueue() {
        loggingWrapper.logAppForeground();
    }

    @Override
    public void trimLogs() {
        loggingWrapper.logAppTerminated();
    }

    /**
     * The user id is the stored account's national phone number, or null when there is no account,
     * and the log directory comes from resolveLogPath. A fresh analytics listener is created on
     * each call and handed to initCLConfig. After that, logConfig sends the current access token.
     */
    @Override
    public void sendLogs() {
        ServiceManager manager = ServiceManager.getInstance();
        Context context = getContext();

        String appName = "ExampleAlarmApp";
        String appVersion = SystemUtils.getAppVersionWithLogger(context, true);
        String userId = getUserPhoneNumber(manager);
        String logPath = resolveLogPath(context);

        analyticsListener = new FirebaseAnalyticsListener(getContext());
        loggingWrapper.initCLConfig(appName, appVersion, SystemUtils.getDeviceId(getContext()),
                userId, logPath, analyticsListener);
        logConfig(WebApiHelper.getAccessToken());
    }

    /**
     * Prefers the app's external files directory; when SystemUtils returns an empty path, it falls
     * back to the absolute path of the external storage root.
     */
    private String resolveLogPath(Context context) {
        String appFilesDirectory = SystemUtils.getExternalFilesPath(context);
        String logPath;
        if (appFilesDirectory.isEmpty()) {
            logPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            logPath = appFilesDirectory;
        }
        return logPath;
    }

    /**
     * Returns null when the account manager has no current account; otherwise returns the account
     * username in national-number form.
     */
    private String getUserPhoneNumber(ServiceManager manager) {
        String nationalNumber = null;
        IAccountManager accountManager = (IAccountManager) manager.getManager("account");
        Account account = accountManager.getAccount();
        if (account != null) {
            nationalNumber = PhoneUtils.getNationalNumber(account.getUsername());
        }
        return nationalNumber;
    }

    /**
     * Calls into the listener created by sendLogs, so sendLogs must have run first.
     */
    @Override
    public void releaseLogger() {
        analyticsListener.releaseProcessors();
    }

    /**
     * Clamps the requested level into 0..6 before using it: -2 becomes 0, 9 becomes 6, and 3 stays
     * 3. The clamped value is written to the default configuration and applied, then set on the
     * wrapper, so the stored configuration and the live logger end up with the same level.
     */
    @Subscribe
    public void onCslChangeLogLevelMessage(CslChangeLogLevelMessage msg) {
        int level = msg.getLogLevel();
        IConfigurationManager configManager = (IConfigurationManager) ServiceManager.getInstance().getManager("config");
        Configuration defaultConfiguration = configManager.getDefaultConfiguration();
        if (level < 0) {
            level = 0;
        } else if (level > 6) {
            level = 6;
        }
        defaultConfiguration.setLevel(level);
        configManager.applyConfiguration(defaultConfiguration);
        loggingWrapper.setLogLevel(level);
    }

    /**
     * This and the force-upload handler both do what closeLog does: upload every client-logging
     * record, without reading the message contents.
     */
    @Subscribe
    public void onCslSendLogsMessage(CslSendLogsMessage msgSendLogs) {
        loggingWrapper.uploadAllCLRecords();
    }

    @Subscribe
    public void onCslLogsUploadForceMessage(CslLogsUploadForceMessage csl) {
        loggingWrapper.uploadAllCLRecords();
    }
}
