package com.dortevik.hm.core.managers.net.interceptor;

import com.dortevik.hm.core.utils.MaskedValue;

import f.HttpUrl;
import f.Interceptor;
import f.Request;
import f.Response;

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
        Request req = chain.j();
        HttpUrl.Builder builder = req.g().i();
        // Reads the token at call time, so a setToken between requests takes effect on the next
        // one.
        builder.b("access_token", getToken());
        HttpUrl url = builder.a();
        Request.Builder reqBuilder = req.f();
        reqBuilder.url(url);
        Request request = reqBuilder.a();
        return chain.proceed(request);
    }
}
