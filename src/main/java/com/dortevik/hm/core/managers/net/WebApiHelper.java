package com.dortevik.hm.core.managers.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.e_2;
import com.dortevik.hm.core.enforcement.models.FeatureList;
import com.dortevik.hm.core.enforcement.net.gson.FeatureListDeserializer;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.crypto.EncryptionMethod;
import com.dortevik.hm.core.managers.net.gson.RunSettingsSerializer;
import com.dortevik.hm.core.managers.net.interceptor.ApiErrorInterceptor;
import com.dortevik.hm.core.managers.net.interceptor.ConnectivityInterceptor;
import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.nest.models.Structures;
import com.dortevik.hm.core.nest.net.gson.StructuresDeserializer;
import com.dortevik.hm.core.utils.CoreUtils;
import com.dortevik.hm2.core.net.interceptor.AccessTokenInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import qa.b0_2;
import qa.d0_2;
import qa.e0_2;
import qa.v_2;
import qa.w_2;
import qa.z_2;

import qc.g0_2;

/**
 * Static factory for the service clients and the store for the saved tokens. Every client gets the
 * same interceptor chain and differs only in read timeout, auth and base path.
 */
public class WebApiHelper {

    /**
     * Read timeouts in seconds. The slow client gets 60 instead of 30.
     */
    private static final long READ_TIMEOUT = 30;
    private static final long SLOW_READ_TIMEOUT = 60;

    /**
     * A new instance is built on every call, so the registered adapters are the same for client
     * bodies and for parsed error messages.
     */
    private static Gson createGson() {
        return new e_2().c(Mode.RunSettings.class, new RunSettingsSerializer())
                .c(Structures.class, new StructuresDeserializer())
                .c(FeatureList.class, new FeatureListDeserializer())
                .d()
                .b();
    }

    private static g0_2 buildRetrofit(z_2 client, String endpoint) {
        return new g0_2.b_2()
                .b(endpoint)
                .f(client)
                .a(rc.a_2.f(createGson()))
                .d();
    }

    /**
     * Returns the server's error text, or null when the body is a JSON empty string, has no error
     * message, or parses to nothing.
     */
    public static String parseResponseMessage(e0_2 errorBody) throws IOException {
        // the body can be read only once
        String response = errorBody.l();
        // A literal two-quote body is what some endpoints send for "nothing". It is treated as no
        // message, not as JSON to parse.
        if("\"\"".equals(response)) {
            return null;
        }

        BaseModel model = createGson().j(response, BaseModel.class);
        if (model != null) {
            if (!TextUtils.isEmpty(model.getErrorMessage())) {
                return model.getErrorMessage();
            }
        }

        return null;
    }

    /**
     * Order matters. The shared interceptors run first and the access-token interceptor is added
     * last, so it sees the request only after they have handled it.
     */
    private static z_2.a_2 newClientBuilder(Context context, String endpoint, AccessTokenInterceptor authInterceptor) {
        z_2.a_2 httpClient = new z_2.a_2();
        for (w_2 interceptor: createInterceptors(context, endpoint)) {
            httpClient.a(interceptor);
        }
        // add last interceptor that provides the access token (if there is any)
        if (authInterceptor != null) {
            httpClient.a(authInterceptor);
        }

        return httpClient;
    }

    /**
     * Returns the same builder unchanged, so calling build through it is the same as calling build
     * directly.
     */
    private static z_2.a_2 toBuilder(z_2.a_2 newClientBuilder) {
        return newClientBuilder;
    }

    /**
     * Client with no access-token interceptor, for calls made before a token exists.
     */
    public static g0_2 createClient(Context context, String endpoint) {
        z_2.a_2 httpClient = newClientBuilder(context, endpoint, null);
        httpClient.H(READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(toBuilder(httpClient).b(), endpoint);
    }

    /**
     * Logs each request's URL and upper-cased method, using the endpoint as the tag, then passes
     * the request on unchanged.
     */
    private static w_2 createLoggingInterceptor(final String endpoint) {
        final String tag = endpoint;

        return new w_2() {
            @Override
            public d0_2 a(a_2 chain) throws IOException {
                b0_2 request = chain.g();
                v_2 httpUrl = request.k();
                // The logger is looked up on every request rather than captured once. A missing
                // "logger" service fails here, at request time.
                ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                loggerManager.logDeviceEvent(tag, httpUrl.toString(), request.h().toUpperCase(), "");
                return chain.a(request);
            }
        };
    }

    public static g0_2 createAuthClient(Context context, String endpoint,
            AccessTokenInterceptor authInterceptor) {
        z_2.a_2 httpClient = newClientBuilder(context, endpoint, authInterceptor);
        httpClient.H(READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(httpClient.b(), endpoint);
    }

    /**
     * Same as the auth client but with the 60-second read timeout, for calls expected to take
     * longer.
     */
    public static g0_2 createSlowAuthClient(Context context, String endpoint,
            AccessTokenInterceptor authInterceptor) {
        z_2.a_2 httpClient = newClientBuilder(context, endpoint, authInterceptor);
        httpClient.H(SLOW_READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(toBuilder(httpClient).b(), endpoint);
    }

    public static g0_2 createHomeMonitoringClient(Context context, String endpoint,
            AccessTokenInterceptor authInterceptor) {
        z_2.a_2 httpClient = newClientBuilder(context, endpoint, authInterceptor);
        httpClient.H(READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(toBuilder(httpClient).b(), endpoint + "home_monitoring/");
    }

    /**
     * Chain order: connectivity check, body logging, URL logging, then error rewriting. Because
     * the error interceptor is innermost, the body-logging interceptor already sees the rewritten
     * status and body.
     */
    private static w_2[] createInterceptors(Context context, String endpoint) {
        eb.a_2 interceptor = new eb.a_2();
        interceptor.e(eb.a_2.a_3.BODY);

        return new w_2[] {
                new ConnectivityInterceptor(context),
                interceptor,
                createLoggingInterceptor(endpoint),
                new ApiErrorInterceptor(context)
        };
    }

    public static g0_2 createDefaultAuthClient(Context context, String endpoint,
            AccessTokenInterceptor authInterceptor) {
        z_2.a_2 httpClient = newClientBuilder(context, endpoint, authInterceptor);
        httpClient.H(READ_TIMEOUT, TimeUnit.SECONDS);

        return buildRetrofit(toBuilder(httpClient).b(), endpoint);
    }

    private static IPreferenceHelper getPreferences() {
        IStorageManager storageManager = (IStorageManager)ServiceManager.getInstance().getManager("storage");
        return storageManager.getPreferenceHelper();
    }

    public static g0_2 createPlainAuthClient(Context context, String endpoint,
            AccessTokenInterceptor interceptor) {
        z_2.a_2 httpClient = newClientBuilder(context, endpoint, interceptor);
        httpClient.H(READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(httpClient.b(), endpoint);
    }

    public static g0_2 createExtendedAuthClient(Context context, String endpoint,
            AccessTokenInterceptor interceptor) {
        z_2.a_2 httpClient = newClientBuilder(context, endpoint, interceptor);
        httpClient.H(READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(toBuilder(httpClient).b(), endpoint);
    }

    /**
     * Returns an empty string when nothing is stored, without touching the stored method.
     * Otherwise the value is transformed with the method saved alongside it.
     */
    public static String getAccessToken() {
        String token = getPreferences().getString("access_token", "");
        // decrypt only token without method
        return !TextUtils.isEmpty(token) ? CoreUtils.encrypt(token, getEncryptionMethod()) : "";
    }

    public static String getCustomerPk() {
        String customerPk = getPreferences().getString("customer_pk", "");
        // decrypt only customer PK
        return !TextUtils.isEmpty(customerPk) ? CoreUtils.encrypt(customerPk, getEncryptionMethod()) : "";
    }

    public static String getRequestToken() {
        String requestToken = getPreferences().getString("request_token", "");
        // decrypt only request token
        return !TextUtils.isEmpty(requestToken) ? CoreUtils.encrypt(requestToken, getEncryptionMethod()) : "";
    }

    /**
     * An empty identifier is passed through when no method was ever saved.
     */
    private static EncryptionMethod getEncryptionMethod() {
        String identifier = getPreferences().getString("access_token_encryption_method", "");
        return EncryptionMethod.getByIdentifier(identifier);
    }

    /**
     * Always stored with the preferred method, and that method is recorded. A later read then uses
     * the same method that wrote the value.
     */
    public static void saveAccessToken(String accessToken) {
        accessToken = CoreUtils.decrypt(accessToken, EncryptionMethod.PREFERRED_ENCRYPTION_METHOD);
        getPreferences().putString("access_token", accessToken);
        saveEncryptionMethod(EncryptionMethod.PREFERRED_ENCRYPTION_METHOD);
    }

    public static void saveCustomerPk(String customerPk) {
        customerPk = CoreUtils.decrypt(customerPk, EncryptionMethod.PREFERRED_ENCRYPTION_METHOD);
        getPreferences().putString("customer_pk", customerPk);
        saveEncryptionMethod(EncryptionMethod.PREFERRED_ENCRYPTION_METHOD);
    }

    public static void saveRequestToken(String requestToken) {
        requestToken = CoreUtils.decrypt(requestToken, EncryptionMethod.PREFERRED_ENCRYPTION_METHOD);
        getPreferences().putString("request_token", requestToken);
        saveEncryptionMethod(EncryptionMethod.PREFERRED_ENCRYPTION_METHOD);
    }

    /**
     * One method key is shared by the access token, the customer PK and the request token. Saving
     * any one of them overwrites the method recorded for the other two.
     */
    private static void saveEncryptionMethod(EncryptionMethod encryptionMethod) {
        getPreferences().putString(
                "access_token_encryption_method", encryptionMethod.id);
    }
}
