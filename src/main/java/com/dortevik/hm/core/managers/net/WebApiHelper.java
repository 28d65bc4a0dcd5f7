/*
 * Builds Retrofit clients over OkHttp that share one interceptor chain and a Gson converter with
 * custom adapters. Each create method takes a fresh builder from newClientBuilder, sets a read
 * timeout and passes the client to buildRetrofit. They differ only in the auth interceptor, the
 * timeout and, for home monitoring, the base URL. The class also extracts error messages from
 * error bodies and keeps the access token, customer PK and request token in preferences, with one
 * shared key naming the encryption method for all three.
 */
package com.dortevik.hm.core.managers.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebApiHelper {

    /**
     * Read timeouts in seconds; only createSlowAuthClient uses the 60-second value, and the other
     * OkHttp timeouts stay at their defaults.
     */
    private static final long READ_TIMEOUT = 30;
    private static final long SLOW_READ_TIMEOUT = 60;

    /**
     * Creates a new Gson on every call, so each client and each parseResponseMessage call gets its
     * own instance; lenient mode accepts loosely formed JSON such as unquoted names instead of
     * failing.
     */
    private static Gson createGson() {
        return new GsonBuilder().registerTypeAdapter(Mode.RunSettings.class, new RunSettingsSerializer())
                .registerTypeAdapter(Structures.class, new StructuresDeserializer())
                .registerTypeAdapter(FeatureList.class, new FeatureListDeserializer())
                .setLenient()
                .create();
    }

    /**
     * Retrofit rejects a base URL whose path does not end with a slash, so every endpoint passed
     * to the create methods must end with one; model bodies and results are converted only by the
     * custom Gson.
     */
    private static Retrofit buildRetrofit(OkHttpClient client, String endpoint) {
        return new Retrofit.Builder()
                .baseUrl(endpoint)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .build();
    }

    /**
     * Consumes errorBody, so the caller cannot read it again. Returns the parsed message, or null
     * when the body is exactly the JSON empty string, parses to no model, or has an empty or
     * missing message; malformed JSON surfaces as a Gson exception, not null.
     */
    public static String parseResponseMessage(ResponseBody errorBody) throws IOException {
        // the body can be read only once
        String response = errorBody.string();
        if("\"\"".equals(response)) {
            return null;
        }

        BaseModel model = createGson().fromJson(response, BaseModel.class);
        if (model != null) {
            if (!TextUtils.isEmpty(model.getErrorMessage())) {
                return model.getErrorMessage();
            }
        }

        return null;
    }

    /**
     * Returns a new builder per call so clients never share configuration; interceptors added
     * first see the request first and the response last, which makes the auth interceptor the
     * innermost, and a null one is simply left out.
     */
    private static OkHttpClient.Builder newClientBuilder(Context context, String endpoint, AccessTokenInterceptor authInterceptor) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        for (Interceptor interceptor: createInterceptors(context, endpoint)) {
            httpClient.addInterceptor(interceptor);
        }
        // add last interceptor that provides the access token (if there is any)
        if (authInterceptor != null) {
            httpClient.addInterceptor(authInterceptor);
        }

        return httpClient;
    }

    /**
     * Hands back the same builder object, so wrapping a builder in this call builds exactly what
     * calling build directly would.
     */
    private static OkHttpClient.Builder toBuilder(OkHttpClient.Builder newClientBuilder) {
        return newClientBuilder;
    }

    public static Retrofit createClient(Context context, String endpoint) {
        OkHttpClient.Builder httpClient = newClientBuilder(context, endpoint, null);
        httpClient.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(toBuilder(httpClient).build(), endpoint);
    }

    /**
     * On every request, fetches the logger manager from ServiceManager and logs the endpoint as
     * tag, the full URL with its query string, the upper-cased method and an empty last argument,
     * then forwards the request unchanged.
     */
    private static Interceptor createLoggingInterceptor(final String endpoint) {
        final String tag = endpoint;

        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl httpUrl = request.url();
                ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                loggerManager.logDeviceEvent(tag, httpUrl.toString(), request.method().toUpperCase(), "");
                return chain.proceed(request);
            }
        };
    }

    /**
     * Same setup as createDefaultAuthClient, createPlainAuthClient and createExtendedAuthClient:
     * the shared interceptors, the given auth interceptor last, a 30-second read timeout and the
     * endpoint as base URL.
     */
    public static Retrofit createAuthClient(Context context, String endpoint,
            AccessTokenInterceptor authInterceptor) {
        OkHttpClient.Builder httpClient = newClientBuilder(context, endpoint, authInterceptor);
        httpClient.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(httpClient.build(), endpoint);
    }

    /**
     * Differs from createAuthClient only in the 60-second read timeout.
     */
    public static Retrofit createSlowAuthClient(Context context, String endpoint,
            AccessTokenInterceptor authInterceptor) {
        OkHttpClient.Builder httpClient = newClientBuilder(context, endpoint, authInterceptor);
        httpClient.readTimeout(SLOW_READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(toBuilder(httpClient).build(), endpoint);
    }

    public static Retrofit createHomeMonitoringClient(Context context, String endpoint,
            AccessTokenInterceptor authInterceptor) {
        OkHttpClient.Builder httpClient = newClientBuilder(context, endpoint, authInterceptor);
        httpClient.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(toBuilder(httpClient).build(), endpoint + "home_monitoring/");
    }

    private static Interceptor[] createInterceptors(Context context, String endpoint) {
        // Request and response lines are written without the url query string, which carries the
        // access token.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> HttpLoggingInterceptor.Logger.DEFAULT.log(
                message.startsWith("<-- ") || message.startsWith("--> ") ? message.replaceAll("\\?\\S*", "") : message));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Order matters: ConnectivityInterceptor wraps the rest, so it sees every IOException and
        // its User-Agent header reaches the loggers, while ApiErrorInterceptor runs innermost of
        // these and rewrites the response before the HTTP logger records it.
        return new Interceptor[] {
                new ConnectivityInterceptor(context),
                interceptor,
                createLoggingInterceptor(endpoint),
                new ApiErrorInterceptor(context)
        };
    }

    public static Retrofit createDefaultAuthClient(Context context, String endpoint,
            AccessTokenInterceptor authInterceptor) {
        OkHttpClient.Builder httpClient = newClientBuilder(context, endpoint, authInterceptor);
        httpClient.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);

        return buildRetrofit(toBuilder(httpClient).build(), endpoint);
    }

    private static IPreferenceHelper getPreferences() {
        IStorageManager storageManager = (IStorageManager)ServiceManager.getInstance().getManager("storage");
        return storageManager.getPreferenceHelper();
    }

    public static Retrofit createPlainAuthClient(Context context, String endpoint,
            AccessTokenInterceptor interceptor) {
        OkHttpClient.Builder httpClient = newClientBuilder(context, endpoint, interceptor);
        httpClient.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(httpClient.build(), endpoint);
    }

    public static Retrofit createExtendedAuthClient(Context context, String endpoint,
            AccessTokenInterceptor interceptor) {
        OkHttpClient.Builder httpClient = newClientBuilder(context, endpoint, interceptor);
        httpClient.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        return buildRetrofit(toBuilder(httpClient).build(), endpoint);
    }

    /**
     * Returns "" when nothing is stored; otherwise passes the stored value through
     * CoreUtils.encrypt with the method named by the shared key, while saveAccessToken stored the
     * output of CoreUtils.decrypt. getCustomerPk and getRequestToken do the same for their keys.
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

    private static EncryptionMethod getEncryptionMethod() {
        String identifier = getPreferences().getString("access_token_encryption_method", "");
        return EncryptionMethod.getByIdentifier(identifier);
    }

    /**
     * Stores the CoreUtils.decrypt output for the preferred method, then records that method's id;
     * because the id key is shared, each save also sets the method used when reading the customer
     * PK and the request token.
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

    private static void saveEncryptionMethod(EncryptionMethod encryptionMethod) {
        getPreferences().putString(
                "access_token_encryption_method", encryptionMethod.id);
    }
}
