package com.dortevik.hm.core.managers.net.interceptor;

import com.dortevik.hm.core.utils.MaskedValue;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * HTTP interceptor that appends the access token as a query parameter into HTTP request
 */
public class AccessTokenInterceptor implements Interceptor {
    /**
     * Wrapped in MaskedValue so the raw token is not stored as a plain String field.
     */
    private MaskedValue<String> token;

    public AccessTokenInterceptor(String accessToken) {
        token = new MaskedValue<String>(accessToken);
    }

    /**
     * Set new user access token
     * @param newToken    new access token string
     */
    public void setToken(String newToken) {
        // Replaces the wrapper instead of mutating it, so later requests pick up the new token.
        token = new MaskedValue<String>(newToken);
    }

    /**
     * Get current access token
     * @return    current token string
     */
    public String getToken() {
        return token.getValue();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Rebuilds the request with the token added to its URL; the original request is left
        // untouched.
        Request req = chain.request();
        HttpUrl.Builder builder = req.url().newBuilder();
        // Reads the token at call time, so a setToken between requests takes effect on the next
        // one.
        builder.addQueryParameter("access_token", getToken());
        HttpUrl url = builder.build();
        Request.Builder reqBuilder = req.newBuilder();
        reqBuilder.url(url);
        Request request = reqBuilder.build();
        return chain.proceed(request);
    }
}
