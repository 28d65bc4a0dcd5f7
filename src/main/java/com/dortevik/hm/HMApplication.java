/*
 * Sets up the process at start and tracks whether any activity is in the foreground. onCreate
 * forces the US locale, initialises ServiceManager, registers this object on its event bus, sets a
 * default configuration, then starts geofencing and remote config. A lifecycle callback keeps the
 * resumed activity in a weak reference. After a pause, a check delayed by 500 ms treats the app as
 * backgrounded if nothing has resumed, and the next resume runs the foreground path. Both paths
 * post ApplicationStateEvent and switch the logger between modes. Main-thread subscribers handle
 * push messages, unpair failures and logout.
 */
package com.dortevik.hm;

import setup.AppSetup;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.work.WorkManager;

import com.dortevik.hm.core.config.FirebaseRemoteConfigProcessor;
import com.dortevik.hm.core.enforcement.EnforcementManager;
import com.dortevik.hm.core.enforcement.net.events.EnforcementResponseEvent;
import com.dortevik.hm.core.events.ApplicationStateEvent;
import com.dortevik.hm.core.events.LogoutEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.IConfigurationManager;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.core.managers.push.messages.TestPushMessage;
import com.dortevik.hm.core.managers.push.messages.UnpairingDeviceFailedMessage;
import com.dortevik.hm.core.models.Node;
import com.dortevik.hm.core.models.internal.Configuration;
import com.dortevik.hm.core.utils.ClPreferencesSettings;
import com.dortevik.hm.ui.geofence.GeofenceController;
import com.dortevik.hm.ui.home.ClearTaskActivity;
import com.dortevik.hm.utils.DateUtils;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.SystemUtils;
import com.dortevik.hm2.HMApp;
import com.dortevik.hm2.core.model.Account;

import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import startup.AppStartup;

import component.AppComponent;

/**
 * Main application class
 */
public class HMApplication extends HMApp {
    private static final String logTag = "HMApplication";

    /**
     * Assigned only in onCreate, after AppStartup.run, so getInstance and getWorkManager see null
     * before that point.
     */
    private static AppComponent instance;

    /**
     * Null from a pause until the next resume. The delayed check and onLogoutEvent read it as "no
     * activity is resumed".
     */
    private WeakReference<Activity> activityRef;
    /**
     * Starts true, so the first resume after launch counts as entering the foreground and runs
     * onEnterForeground.
     */
    private boolean inBackground = true;
    /**
     * Cleared on every return to the foreground and on each logout event. Otherwise it changes
     * only through setLoggedOut.
     */
    private boolean loggedOut = false;

    private final Application.ActivityLifecycleCallbacks activityCallbacks = new ActivityCallbacksAdapter() {

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            activityRef = null;
            // A no-argument Handler posts to the calling thread's looper, and lifecycle callbacks
            // run on the main thread. The 500 ms gap lets a switch between activities pass
            // unnoticed: when A pauses and B resumes within it, B sets activityRef again, so the
            // check finds it non-null and no background event is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityRef == null) {
                        inBackground = true;
                        onEnterBackground();
                    }
                }
            }, 500);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            activityRef = new WeakReference<Activity>(activity);
            // Only the first resume after a background period runs the foreground path. Resumes
            // while already in the foreground just update the reference.
            if (inBackground) {
                inBackground = false;
                loggedOut = false;
                onEnterForeground(activity);
            }

        }
    };

    /**
     * Takes the server node at the index given by an integer resource and uses its URL as the key.
     * The configuration starts disabled, with level 6 on debug builds and 0 otherwise.
     */
    private Configuration createDefaultConfiguration() {
        Configuration result = new Configuration();
        final int pos = getResources().getInteger(R.integer.default_server_url_position);
        final Node node = SystemUtils.getNodes(this).get(pos);
        result.setKey(node.getUrl());
        result.setEnabled(false);
        result.setLevel(SystemUtils.isDebugBuild() ? 6 : 0);
        return result;
    }

    public static AppComponent getInstance() {
        return instance;
    }

    /**
     * For work scheduled outside a Context; valid once onCreate has made the component.
     */
    public static WorkManager getWorkManager() {
        return instance.getWorkManager();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(activityCallbacks);
        DateUtils.setContext(getApplicationContext());
        forceEnglishLocale();
        SystemUtils.setReleaseBuildType();
        ServiceManager manager = ServiceManager.getInstance();
        // init runs before every getManager call in this class, and those calls look managers up
        // by string keys such as "config" and "logger".
        manager.init(this);
        // Registering here lets the @Subscribe methods below receive events from the shared bus.
        manager.getEventBus().register(this);
        final Configuration configuration = createDefaultConfiguration();
        IConfigurationManager configManager = (IConfigurationManager)manager.getManager("config");
        configManager.setConfiguration(configuration);
        GeofenceController.init(getApplicationContext());
        AppStartup.run(this);

        ILoggerManager loggerManager = (ILoggerManager)manager.getManager("logger");
        loggerManager.sendLogs();

        instance = AppComponent.get(this);
        AppSetup.install(this);
        startGeofencing();
        initRemoteConfig();
    }

    private void startGeofencing() {
        GeofenceController controller = GeofenceController.getInstance();
        controller.restartGeofencing();
    }

    private void initRemoteConfig() {
        FirebaseRemoteConfigProcessor.getInstance();
    }

    private static void onFeatureListUpdated(EnforcementResponseEvent event) {
        if (TextUtils.isEmpty(event.getMessage())) {
            HMLog.debug(logTag, "Feature list updated");
        } else {
            HMLog.debug(logTag, "Feature list NOT updated");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushReceived(PushMessage msg) {
        final boolean testMsg = msg instanceof TestPushMessage;
        IConfigurationManager configManager = (IConfigurationManager)ServiceManager.getInstance()
                .getManager("config");
        final Configuration configuration = configManager.getDefaultConfiguration();
        // The toast appears when the default configuration is enabled, or for any test message. A
        // test message sent at timestamp 1000 and handled at 1250 shows "RTT: 250ms".
        // GeofenceController is notified of every push either way.
        if (configuration.isEnabled() || testMsg) {
            String txt = msg.toString();
            if (testMsg) {
                txt += "\nRTT: " + (System.currentTimeMillis() -
                        ((TestPushMessage)msg).getTimestamp()) + "ms";
            }
            Toast.makeText(this, txt, Toast.LENGTH_LONG).show();

        }
        final GeofenceController controller = GeofenceController.getInstance();
        controller.onPushReceived();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUnpairFailed(UnpairingDeviceFailedMessage msg) {
        final String txt = getString(R.string.device_details_unpair_failed);
        Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
    }

    /**
     * Priority 1 puts this ahead of default-priority subscribers on the same thread mode.
     * loggedOut is cleared whatever the result. A successful logout starts ClearTaskActivity only
     * when no activity is resumed.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        loggedOut = false;
        if (event.getResult() == LogoutEvent.LogoutResult.OK) {
            if (activityRef == null) {
                ClearTaskActivity.start(this);
            }
        }
    }

    private void onEnterBackground() {
        ServiceManager.getInstance().getEventBus().post(new ApplicationStateEvent(false));

        ILoggerManager loggerManager = (ILoggerManager)ServiceManager.getInstance()
                .getManager("logger");
        loggerManager.uploadLogs();
        loggerManager.enableLogging();
    }

    private void onEnterForeground(Activity activity) {
        ServiceManager.getInstance().getEventBus().post(new ApplicationStateEvent(true));

        ILoggerManager loggerManager = (ILoggerManager)ServiceManager.getInstance()
                .getManager("logger");

        loggerManager.disableLogging();
        loggerManager.clearLogQueue();
        loggerManager.initLogger();
        loggerManager.logInfo("App will enter foreground");
        ClPreferencesSettings.syncPreferences(getApplicationContext());

        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance()
                .getManager("account");
        Account account = accountManager.getAccount();
        // Enforcement updates are observed only for a stored account that has remember-me set.
        if (account != null && account.isRememberMe()) {
            observeEnforcement();
        }

        IDeviceManager deviceManager = (IDeviceManager) ServiceManager.getInstance()
                .getManager("device");
        deviceManager.setDevicesEnabled(true);
    }

    /**
     * Sets Locale.US on the app's base resources, on the system resources and as the JVM default.
     * Resource lookups and default-locale formatting then ignore the device language.
     */
    private void forceEnglishLocale() {
        android.content.res.Configuration config = getBaseContext().getResources().getConfiguration();
        final Locale locale = Locale.US;
        config.setLocale(locale);
        getBaseContext()
                .getResources()
                .updateConfiguration(config, getResources().getDisplayMetrics());
        android.content.res.Configuration conf = android.content.res.Resources.getSystem().getConfiguration();
        conf.setLocale(locale);
        android.content.res.Resources.getSystem().updateConfiguration(conf, android
                .content.res.Resources.getSystem().getDisplayMetrics());
        Locale.setDefault(locale);
    }

    private void observeEnforcement() {
        EnforcementManager manager = (EnforcementManager) ServiceManager.getInstance()
                .getManager("enforcement");
        manager.addListener(event -> onFeatureListUpdated(event));
    }

    /**
     * Returns null while no activity is resumed. Even when it is non-null, the activity inside may
     * already have been collected.
     */
    public WeakReference<Activity> getCurrentActivity() {
        return activityRef;
    }

    /**
     * initLogger runs before trimLogs, so trimming always acts on an initialised logger.
     */
    @Override
    public void onLowMemory() {
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance()
                .getManager("logger");
        loggerManager.initLogger();
        loggerManager.trimLogs();
        super.onLowMemory();
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }
}
