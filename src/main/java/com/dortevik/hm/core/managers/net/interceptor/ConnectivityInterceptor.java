/*
 * Outermost interceptor in WebApiHelper's chain. It adds a fixed User-Agent header to each request
 * and remembers the last URL that got a response. On an I/O failure it posts a NetworkRequestEvent
 * to the ServiceManager event bus, except for keep-alive, livestream and account-info URLs, and
 * then rethrows the exception.
 */
package com.dortevik.hm.core.managers.net.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.dortevik.hm.core.events.NetworkRequestEvent;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.utils.NetworkUtils;
import com.dortevik.hm.utils.HMLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Deprecated
public class ConnectivityInterceptor implements Interceptor {

    /**
     * Set only after a response arrives, so during a failure it still names the previous
     * successful request, which the ignore log prints.
     */
    private String lastUrl = "";
    private Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Chooses AIRPLANE_ENABLED when airplane mode is on and no network is available, NO_NETWORK
     * when only the network is missing, and CONNECTION_ERROR when a network is available.
     */
    private void reportConnectionError() {
        boolean isAlive = NetworkUtils.isNetworkAvailable(context);
        NetworkRequestEvent.RequestState state = NetworkRequestEvent.RequestState.CONNECTION_ERROR;
        if (NetworkUtils.isAirplaneModeOn(context.getContentResolver()) && !isAlive) {
            state = NetworkRequestEvent.RequestState.AIRPLANE_ENABLED;
        } else if (!isAlive) {
            state = NetworkRequestEvent.RequestState.NO_NETWORK;
        }
        ServiceManager.getInstance().getEventBus().post(new NetworkRequestEvent(state));
    }

    private static boolean isAccountInfoUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("base/account_info");
    }

    private boolean isAccountInfoRequest() {
        return !TextUtils.isEmpty(lastUrl) && lastUrl.contains("base/account_info");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Starts empty so a failure before the URL is read still posts an event, since "" matches
        // none of the ignored URLs.
        String urlPath = "";
        try {
            Request originalRequest = chain.request();
            Request request = originalRequest.newBuilder()
                    .addHeader("User-Agent", "android-com.dortevik.hm-1.33.7")
                    .build();
            urlPath = request.url().toString();
            Response response = chain.proceed(request);
            lastUrl = request.url().toString();
            return response;
        } catch (IOException e) {
            if (urlPath.contains("keep_alive") || urlPath.contains("butterfleye/livestream")) {
                HMLog.debug(ConnectivityInterceptor.class.getSimpleName(), "ignore ERROR - " +  lastUrl);
            } else if (!isAccountInfoUrl(urlPath)) {
                // Failures of the account-info request itself are not reported.
                reportConnectionError();
            }
            throw e;
        }
    }
}
