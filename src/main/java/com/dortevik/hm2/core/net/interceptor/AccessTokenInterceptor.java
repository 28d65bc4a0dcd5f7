package com.dortevik.hm2.core.net.interceptor;

import com.dortevik.hm.core.utils.MaskedValue;

import java.io.IOException;

import qa.Interceptor;
import qa.Request;
import qa.Response;

import v9.Intrinsics;

/**
 * Adds the current access token as the "access_token" query parameter on every request it
 * intercepts.
 */
public final class AccessTokenInterceptor implements Interceptor {
    private static final String ACCESS_TOKEN_PARAM = "access_token";
    public static final AccessTokenInterceptor INSTANCE = new AccessTokenInterceptor();
    /**
     * Shared by all users of INSTANCE; it starts as an empty token until setAccessToken is called.
     */
    private static MaskedValue<String> accessToken = new MaskedValue<>("");

    private AccessTokenInterceptor() {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.e(chain, "chain");
        Request request = chain.g();
        // Rebuilds the URL with the parameter added and sends the rebuilt request instead of the
        // original.
        return chain.a(request.i().k(request.k().k().b(ACCESS_TOKEN_PARAM, getAccessToken()).c()).b());
    }

    public final String getAccessToken() {
        String value = accessToken.getValue();
        // A null stored value is reported as an empty string, so the query parameter is always
        // present.
        return value == null ? "" : value;
    }

    public final void setAccessToken(String token) {
        Intrinsics.e(token, "accessToken");
        accessToken = new MaskedValue<>(token);
    }
}
