package com.dortevik.hm.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps a stop() that arrives while the service is still starting from reaching it until
 * onServiceStarted(). All three methods lock this object, so the two flags always change together.
 */
public final class ForegroundServiceLauncher {

    private final Class<? extends Service> serviceClass;

    /**  True after start() until onServiceStarted() fires. */
    private boolean launching;

    /**  True when stop() was called while launching was still true. */
    private boolean stopRequested;

    public ForegroundServiceLauncher(Class<? extends Service> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /**
     * Start the foreground service and reset any pending stop request.
     */
    public final synchronized void start(Context context, Intent intent) {
        launching = true;
        // A new start() drops any stop that was requested before an earlier launch attached.
        stopRequested = false;
        androidx.core.content.ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Request service shutdown.
     *
     * - If start() has been called but onServiceStarted() has NOT yet fired
     *   (the service is still booting), the shutdown is deferred until the
     *   service attaches via onServiceStarted().
     * - Otherwise a normal stopService() is sent immediately.
     */
    public final synchronized void stop(Context context) {
        if (launching) {
            stopRequested = true;
        } else {
            context.stopService(new Intent(context, serviceClass));
        }
    }

    /**
     * - Clears the launching flag so subsequent stop() calls behave normally.
     * - If a stop was deferred it is executed here.
     */
    public final synchronized void onServiceStarted(Service service) {
        // The service must call this itself. Until it does, every stop() is only recorded.
        launching = false;
        if (stopRequested) {
            stopRequested = false;
            service.stopSelf();
        }
    }
}
