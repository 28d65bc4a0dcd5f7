/*
 * Listens for connectivity-change broadcasts and posts a NetworkConnectEvent on the ServiceManager
 * event bus whenever a broadcast arrives while NetworkUtils reports a network available. register
 * sets a flag and unregister only unregisters while that flag is set.
 */
package com.dortevik.hm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dortevik.hm.core.events.NetworkConnectEvent;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.utils.NetworkUtils;

public class ConnectivityChangeReceiver extends android.content.BroadcastReceiver {

    private static final String TAG = ConnectivityChangeReceiver.class.getSimpleName();

    private boolean registered;

    public boolean isRegistered() {
        return registered;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        this.registered = true;
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            this.registered = false;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The broadcast also fires when connectivity is lost; this check means only changes that
        // leave a network available post an event.
        if (NetworkUtils.isNetworkAvailable(context)) {
            HMLog.debug(TAG, "On Network Enabled");
            ServiceManager.getInstance().getEventBus().post(new NetworkConnectEvent());
        }
    }
}
