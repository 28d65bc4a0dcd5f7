package com.dortevik.hm.core.managers.net.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.dortevik.hm.core.events.NetworkRequestEvent;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.utils.NetworkUtils;
import com.dortevik.hm.utils.HMLog;

import java.io.IOException;

import qa.b0_2;
import qa.d0_2;
import qa.w_2;

/**
 * Adds the User-Agent header to every request and turns I/O failures into connection-state events
 * before rethrowing them.
 */
@Deprecated
public class ConnectivityInterceptor implements w_2 {

    /**
     * Holds the URL of the last request that succeeded, not of the one that failed. It is shared
     * by every request through this instance.
     */
    private String lastUrl = "";
    private Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Airplane mode is reported only when the network is also down. Otherwise the state falls back
     * to no network, then to a generic connection error.
     */
    private void reportConnectionError() {
        boolean isAlive = NetworkUtils.b(context);
        NetworkRequestEvent.RequestState state = NetworkRequestEvent.RequestState.CONNECTION_ERROR;
        if (NetworkUtils.a(context.getContentResolver()) && !isAlive) {
            state = NetworkRequestEvent.RequestState.AIRPLANE_ENABLED;
        } else if (!isAlive) {
            state = NetworkRequestEvent.RequestState.NO_NETWORK;
        }
        // The check uses lastUrl, so a failure is skipped only when the previous successful
        // request was to the account-info URL.
        if (isAccountInfoRequest()) return;
        ServiceManager.getInstance().getEventBus().m(new NetworkRequestEvent(state));
    }

    private boolean isAccountInfoRequest() {
        return !TextUtils.isEmpty(lastUrl) && lastUrl.contains("base/account_info");
    }

    @Override
    public d0_2 a(a_2 chain) throws IOException {
        String urlPath = "";
        try {
            b0_2 originalRequest = chain.g();
            b0_2 request = originalRequest.i()
                    .a("User-Agent", "android-com.dortevik.hm-1.33.7")
                    .b();
            urlPath = request.k().toString();
            d0_2 response = chain.a(request);
            lastUrl = request.k().toString();
            return response;
        } catch (IOException e) {
            // Keep-alive and live-stream failures are logged but not reported. The exception is
            // still rethrown.
            if (urlPath.contains("keep_alive") || urlPath.contains("butterfleye/livestream")) {
                HMLog.debug(ConnectivityInterceptor.class.getSimpleName(), "ignore ERROR - " +  lastUrl);
            } else {
                reportConnectionError();
            }
            // The exception is always rethrown, so callers still see the failure.
            throw e;
        }
    }
}
