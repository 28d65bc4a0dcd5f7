/*
 * OkHttp interceptor, used through its single INSTANCE, that appends the current access token as
 * an access_token query parameter to the URL of every outgoing request.
 */
package com.dortevik.hm2.core.net.interceptor;

import com.dortevik.hm.core.utils.MaskedValue;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;

public final class AccessTokenInterceptor implements Interceptor {
    private static final String ACCESS_TOKEN_PARAM = "access_token";
    public static final AccessTokenInterceptor INSTANCE = new AccessTokenInterceptor();
    /**
     * Static, so a token set through INSTANCE applies to all later requests; each set wraps the
     * token anew instead of changing the old wrapper in place.
     */
    private static MaskedValue<String> accessToken = new MaskedValue<>("");

    private AccessTokenInterceptor() {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request request = chain.request();
        // addQueryParameter appends rather than replaces, so a URL that already carries
        // access_token ends up with two of them.
        return chain.proceed(request.newBuilder().url(request.url().newBuilder().addQueryParameter(ACCESS_TOKEN_PARAM, getAccessToken()).build()).build());
    }

    public final String getAccessToken() {
        String value = accessToken.getValue();
        return value == null ? "" : value;
    }

    public final void setAccessToken(String token) {
        Intrinsics.checkNotNullParameter(token, "accessToken");
        accessToken = new MaskedValue<>(token);
    }
}
