/*
 * Exposes the app's backend requests as synchronous methods. Most of them build a Retrofit call on
 * one of the service fields and pass it to executeCall. applyConfiguration builds those services
 * for the active configuration key: once with the default configuration in the constructor, and
 * again on each ConfigurationChangedEvent. All clients except the authorization one are built with
 * the shared AccessTokenInterceptor, so a token set there reaches them all at once. handleResponse
 * maps server and HTTP error codes to NetworkException subclasses and retries a 401 once, after
 * refreshTokens gets new tokens with the stored account's credentials. Methods that need the
 * Firebase installation id return early while it is still being fetched in the background.
 */
package com.dortevik.hm.core.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dortevik.hm.core.butterfleye.net.ButterfleyeAuthRequest;
import com.dortevik.hm.core.butterfleye.net.HmsButterfleyeService;
import com.dortevik.hm.core.enforcement.models.FeatureList;
import com.dortevik.hm.core.enforcement.models.Offer;
import com.dortevik.hm.core.enforcement.models.UpgradeOptions;
import com.dortevik.hm.core.enforcement.net.HmsEnforcementService;
import com.dortevik.hm.core.events.ConfigurationChangedEvent;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.managers.net.AuthorizationService;
import com.dortevik.hm.core.managers.net.HmsActivationServices;
import com.dortevik.hm.core.managers.net.HmsWebService;
import com.dortevik.hm.core.managers.net.WebApiHelper;
import com.dortevik.hm.core.managers.net.WebApiService;
import com.dortevik.hm.core.managers.net.exception.Network400Exception;
import com.dortevik.hm.core.managers.net.exception.Network401Exception;
import com.dortevik.hm.core.managers.net.exception.Network402Exception;
import com.dortevik.hm.core.managers.net.exception.Network403Exception;
import com.dortevik.hm.core.managers.net.exception.Network404Exception;
import com.dortevik.hm.core.managers.net.exception.Network405Exception;
import com.dortevik.hm.core.managers.net.exception.Network409Exception;
import com.dortevik.hm.core.managers.net.exception.Network500Exception;
import com.dortevik.hm.core.managers.net.exception.Network503Exception;
import com.dortevik.hm.core.managers.net.exception.NetworkException;
import com.dortevik.hm.core.managers.net.models.AuthOneResponse;
import com.dortevik.hm.core.managers.net.models.AuthTwoResponse;
import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm.core.models.ActionCenterStatus;
import com.dortevik.hm.core.models.ActionCenterUpdate;
import com.dortevik.hm.core.models.CanAddDevice;
import com.dortevik.hm.core.models.CommonArray;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.core.models.DeviceNotification;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.GpsDeviceInfo;
import com.dortevik.hm.core.models.GpsDeviceName;
import com.dortevik.hm.core.models.LiveStreamResponse;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.ModeTriggers;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.core.models.OptionOfferings;
import com.dortevik.hm.core.models.PinItem;
import com.dortevik.hm.core.models.PinNew;
import com.dortevik.hm.core.models.SchedulingEnabled;
import com.dortevik.hm.core.models.ServiceSettings;
import com.dortevik.hm.core.models.ServiceStatus;
import com.dortevik.hm.core.models.SirenNotifications;
import com.dortevik.hm.core.models.SirenTriggerState;
import com.dortevik.hm.core.models.SwitchBackMode;
import com.dortevik.hm.core.models.SwitchBackStatus;
import com.dortevik.hm.core.models.SystemNotifications;
import com.dortevik.hm.core.models.TamperNotifications;
import com.dortevik.hm.core.models.TeloStatus;
import com.dortevik.hm.core.models.Trigger;
import com.dortevik.hm.core.models.VideoList;
import com.dortevik.hm.core.models.VideoResetEntry;
import com.dortevik.hm.core.models.UserServiceUpgrade;
import com.dortevik.hm.core.models.internal.AddNotificationContactRequest;
import com.dortevik.hm.core.models.internal.BaseStationsResponse;
import com.dortevik.hm.core.models.internal.Configuration;
import com.dortevik.hm.core.models.internal.DeleteNotificationContactRequest;
import com.dortevik.hm.core.models.internal.DeviceRegistrationRequest;
import com.dortevik.hm.core.models.internal.EmergencyCallRequest;
import com.dortevik.hm.core.models.internal.PairingRequest;
import com.dortevik.hm.core.models.internal.PauseAllNotificationsRequest;
import com.dortevik.hm.core.models.internal.PinCodeRequest;
import com.dortevik.hm.core.models.internal.ProfileRequest;
import com.dortevik.hm.core.models.internal.UserAddressRequest;
import com.dortevik.hm.core.models.internal.push.HttpPushTestRequest;
import com.dortevik.hm.core.models.internal.push.PushToken;
import com.dortevik.hm.core.nest.models.NestAuthInfo;
import com.dortevik.hm.core.nest.models.Structures;
import com.dortevik.hm.core.nest.models.UserStructures;
import com.dortevik.hm.core.nest.net.HmsNestService;
import com.dortevik.hm.ui.butterfleye.net.AWSService;
import com.dortevik.hm.core.promonitoring.models.Agency;
import com.dortevik.hm.core.promonitoring.models.Agreement;
import com.dortevik.hm.core.promonitoring.models.Availability;
import com.dortevik.hm.core.promonitoring.models.Distress;
import com.dortevik.hm.core.promonitoring.models.EmergencyContact;
import com.dortevik.hm.core.promonitoring.models.EmergencyContactList;
import com.dortevik.hm.core.promonitoring.models.HomeLocationConfirmed;
import com.dortevik.hm.core.promonitoring.models.HomeLocationEntered;
import com.dortevik.hm.core.promonitoring.models.HomeLocationIn;
import com.dortevik.hm.core.promonitoring.models.HomeLocationOut;
import com.dortevik.hm.core.promonitoring.models.HomeLocationValidation;
import com.dortevik.hm.core.promonitoring.models.Permit;
import com.dortevik.hm.core.promonitoring.models.PracticeModeIn;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringEnabled;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringStatus;
import com.dortevik.hm.core.promonitoring.models.Safeword;
import com.dortevik.hm.core.promonitoring.models.TokenDTO;
import com.dortevik.hm.core.promonitoring.net.HmsProMonitoringService;
import com.dortevik.hm.core.utils.CoreUtils;
import com.dortevik.hm.core.utils.MaskedValue;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm2.core.model.Account;
import com.dortevik.hm2.core.model.AccountInfo;
import com.dortevik.hm2.core.model.CallforwardingListModel;
import com.dortevik.hm2.core.net.interceptor.AccessTokenInterceptor;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Manager responsible for executing web API requests.
 */
public class WebApiManager extends AbsManager {

    private static final String TAG = "WebApiManager";

    /**
     * applyConfiguration replaces the service fields below together, so each holds the service for
     * the configuration applied most recently.
     */
    private HmsWebService hmsWebService;
    /**
     * This service is built on the only client here created without accessTokenInterceptor. It
     * carries the request-token, session and deleteSession calls.
     */
    private AuthorizationService authorizationService;
    private WebApiService webApiService;

    /**
     * The Firebase installation id, written later by fetchInstallationId's listener. It stays null
     * until the first successful fetch, and getDevices, syncEnforcement and checkEnforcement
     * return early while it is null.
     */
    private String installationId;

    /**
     * Holds whichever client was created last. After applyConfiguration that is the client from
     * createButterfleyeService, and parseErrorModel borrows its converter to read error bodies.
     */
    private Retrofit retrofit;
    private HmsActivationServices hmsActivationServices;
    private HmsNestService hmsNestService;

    /**
     * The request token, from requestAuthSession or loaded from WebApiHelper. clearSession sets it
     * to null, and validateAccountToken checks for that.
     */
    private MaskedValue<String> clientId;
    /**
     * The customer pk, from the access-token response or from WebApiHelper. getNestAuthInfo
     * refreshes tokens when this is null or its value is empty.
     */
    private MaskedValue<String> refreshToken;

    /**
     * A shared singleton. A token set on it is seen by every client built with it, so new tokens
     * take effect without rebuilding the services.
     */
    private AccessTokenInterceptor accessTokenInterceptor;
    private HmsEnforcementService hmsEnforcementService;
    private HmsProMonitoringService hmsProMonitoringService;
    private HmsButterfleyeService hmsButterfleyeService;
    /**
     * Created from the same client as hmsButterfleyeService inside createButterfleyeService, so
     * both are replaced together.
     */
    private AWSService awsService;

    /**
     * Order matters here. The persisted tokens go into the fields and the interceptor before
     * applyConfiguration builds the clients around that interceptor. The manager subscribes to
     * configuration events only after the default configuration is in place. The installation id
     * request started first completes later on its own.
     */
    WebApiManager(Context context) {
        super(context);
        // Firebase installation id
        fetchInstallationId();
        // Fill the access token if a user is already logged in.
        String accessToken = WebApiHelper.getAccessToken();
        // Restores the persisted request token into clientId, where validateAccountToken reads it.
        String requestToken = WebApiHelper.getRequestToken();
        this.clientId = new MaskedValue<>(requestToken);
        // Restores the persisted customer pk into refreshToken, which getNestAuthInfo tests before
        // deciding whether to refresh.
        String customerPk = WebApiHelper.getCustomerPk();
        this.refreshToken = new MaskedValue<>(customerPk);
        accessTokenInterceptor = AccessTokenInterceptor.INSTANCE;
        accessTokenInterceptor.setAccessToken(accessToken);
        // The configuration manager is looked up by the key "config". Its default configuration
        // decides the first set of clients.
        ConfigurationManager configManager =
                ((ConfigurationManager) ServiceManager.getInstance().getManager("config"));
        Configuration defaultConfig = configManager.getDefaultConfiguration();
        applyConfiguration(defaultConfig);
        // Registered after the default is applied, so a later ConfigurationChangedEvent replaces
        // the default through onConfigurationChanged.
        this.getService().register(this);
    }

    /**
     * Each create method builds its own client for the configuration title through a different
     * WebApiHelper factory and stores it in retrofit, overwriting the previous one. The returned
     * service stays bound to the client it was created from.
     */
    private HmsWebService createWebService(String configTitle) {
        retrofit = WebApiHelper.createHomeMonitoringClient(getContext(), configTitle, accessTokenInterceptor);
        return retrofit.create(HmsWebService.class);
    }

    /**
     * The only factory here that takes no interceptor, so the interceptor adds no access token to
     * calls on authorizationService.
     */
    private AuthorizationService createAuthorizationService(String configTitle) {
        retrofit = WebApiHelper.createClient(getContext(), configTitle);
        return retrofit.create(AuthorizationService.class);
    }

    private WebApiService createWebApiService(String configTitle) {
        retrofit = WebApiHelper.createExtendedAuthClient(getContext(), configTitle, accessTokenInterceptor);
        return retrofit.create(WebApiService.class);
    }

    /**
     * Uses WebApiHelper's slow-auth factory for the activation calls used below: assertService,
     * canAddSensor and upgradeService.
     */
    private HmsActivationServices createActivationService(String configTitle) {
        retrofit = WebApiHelper.createSlowAuthClient(getContext(), configTitle, accessTokenInterceptor);
        return retrofit.create(HmsActivationServices.class);
    }

    private HmsNestService createNestService(String configTitle) {
        retrofit = WebApiHelper.createDefaultAuthClient(getContext(), configTitle, accessTokenInterceptor);
        return retrofit.create(HmsNestService.class);
    }

    private HmsEnforcementService createEnforcementService(String configTitle) {
        retrofit = WebApiHelper.createAuthClient(getContext(), configTitle, accessTokenInterceptor);
        return retrofit.create(HmsEnforcementService.class);
    }

    private HmsProMonitoringService createProMonitoringService(String configTitle) {
        retrofit = WebApiHelper.createPlainAuthClient(getContext(), configTitle, accessTokenInterceptor);
        return retrofit.create(HmsProMonitoringService.class);
    }

    private HmsButterfleyeService createButterfleyeService(String configTitle) {
        // Builds one client and two services from it. awsService is assigned as a side effect, and
        // this client is the one left in retrofit once applyConfiguration finishes.
        retrofit = WebApiHelper.createDefaultAuthClient(getContext(), configTitle, accessTokenInterceptor);
        awsService = retrofit.create(AWSService.class);
        return retrofit.create(HmsButterfleyeService.class);
    }

    /**
     * Neither logs in nor throws here: when LoginManager reports an authenticated user, it only
     * turns remember-me on. handleResponse calls it after a failed 401 retry and for server codes
     * 1016 and 1017.
     */
    private void relogin() throws NetworkException {
        LoginManager loginManager = (LoginManager) ServiceManager.getInstance().getManager("login");
        if (loginManager.isAuthenticated()) {
            loginManager.setRememberMe(true);
        }
    }

    /**
     * Requests a new request token for this device.
     *
     * @return fetched request token or null otherwise
     * @throws IOException
     */
    private String requestAuthSession() throws NetworkException, IOException {
        // The nonce is the current time in milliseconds times 1000, plus a random value from 0 to
        // 998; for example, 5 ms and a random 42 give "5042". The signature is the MD5 of the
        // nonce, ANDROID_ID and the fixed secret string, concatenated in that order. The server
        // receives these together with the client name and the version code.
        final Context context = getContext();
        Random r = new Random();
        String rand = Long.toString(System.currentTimeMillis() * 1000L + r.nextInt(999));
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String md5 = CoreUtils.md5(rand + deviceId + "ACCESS_SECRET_PLACEHOLDER");
        Response<AuthOneResponse> response2 = authorizationService.requestOAuthToken(
                rand, deviceId, "android_app_hms", md5, getPackageVersionCode()).execute();
        // A null callback makes a 401 here throw at once. Retrying would go through
        // refreshAndRetry and refreshTokens, which calls this method again. A null body gives a
        // null token, which refreshTokens treats as failure.
        AuthOneResponse handleResponse = handleResponse(response2, null);
        return handleResponse != null ? handleResponse.getRequestToken() : null;
    }

    /**
     * Returns the app's versionCode as a decimal string, or null when the package manager cannot
     * find the app's own package. The value is sent with the request-token call.
     */
    private String getPackageVersionCode() {
        String version = null;
        try {
            final Context context = getContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = String.valueOf(pInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * The signature is computed over the raw password before it is URL-encoded, while the encoded
     * form is what gets sent. If UTF-8 encoding throws, the raw password is sent instead.
     */
    private AuthTwoResponse requestAccessToken(String token, String email, String password) throws IOException, NetworkException {
        String sign = CoreUtils.md5(token + email + password + "ACCESS_SECRET_PLACEHOLDER");
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HMLog.error(TAG, "getAccessToken encoding password exception");
        }
        Response<AuthTwoResponse> response = authorizationService.getSession(
                token, email, password, "android_app_hms", sign, 2592000).execute();
        AuthTwoResponse authResponse = handleResponse(response, null);
        if (authResponse != null) {
            // The new access token goes onto the shared interceptor at once, so any authenticated
            // service call made next carries it. refreshTokens also persists it.
            accessTokenInterceptor.setAccessToken(authResponse.getAccessToken());
        }
        return authResponse;
    }

    /**
     * Decides the outcome of a response. The error code comes from the parsed error model when it
     * has one, else from the HTTP status, and the code is matched before the message is looked at.
     * The callback is an unexecuted copy of the call, used only to retry a 401; passing null turns
     * the retry off.
     */
    private <T> T handleResponse(final Response<T> response, final Call<T> callback)
            throws NetworkException, IOException {
        ILoggerManager loggerManager = ((ILoggerManager) ServiceManager.getInstance().getManager("logger"));
        int errorCode;

        BaseModel errorModel = parseErrorModel(response);
        String message = errorModel.getErrorMessage();
        // For example, HTTP 400 with an error body code of "7008" gives errorCode 7008 and a
        // Network400Exception carrying 7008. HTTP 500 with no code in its body still gives 500,
        // because parseErrorModel fills in the status.
        if (!TextUtils.isEmpty(errorModel.getErrorCode())) {
            errorCode = Integer.parseInt(errorModel.getErrorCode());
        } else {
            errorCode = response.code();
        }

        String logRequest;
        // With an error body the parsed model is logged, since body() is null for such a response.
        // Otherwise the successful body is serialised with Gson. Every response is logged with its
        // URL before any exception is thrown.
        if (response.errorBody() != null) {
            logRequest = new Gson().toJson(errorModel);
        } else {
            logRequest = new Gson().toJson(response.body());
        }
        loggerManager.logMessage(response.raw().request().url().toString(),
                logRequest, message);

        // A 401 is retried once: refreshAndRetry gets new tokens and runs the copy, and the nested
        // handleResponse gets a null callback, so a second 401 throws instead of looping. If the
        // retry or the refresh ends in a 401, relogin runs and the exception is rethrown.
        if (errorCode == 401) {
            if (callback == null) {
                throw new Network401Exception(message);
            }
            // Retry once with refreshed tokens
            try {
                Response<T> f0Response = refreshAndRetry(callback);
                return handleResponse(f0Response, null);
            } catch (Network401Exception e) {
                relogin();
                throw e;
            }
        } else if (errorCode == 409) {
            throw new Network409Exception(message);
        } else if (errorCode == 500) {
            throw new Network500Exception(message);
        } else if (errorCode == 503) {
            throw new Network503Exception(message);
        } else if (errorCode == 5000) {
            throw new Network500Exception(message);
        } else if (errorCode == 6004) {
            if (response.code() == 400) {
                throw new Network400Exception(message);
            } else {
                throw new NetworkException(message);
            }
        } else if (errorCode == 7008) {
            throw new Network400Exception(7008, message);
        } else if (errorCode == 1016 || errorCode == 1017) {
            relogin();
        } else if (errorCode == 1038) {
            throw new Network402Exception(1038, message);
        } else if (errorCode == 1039) {
            throw new Network402Exception(1039, message);
        } else if (errorCode == 403) {
            throw new Network403Exception(403, message);
        } else if (errorCode == 404) {
            throw new Network404Exception(message);
        } else if (errorCode == 405) {
            throw new Network405Exception(message);
        } else if (!TextUtils.isEmpty(message)) {
            throw new NetworkException(message);
        }

        return response.body();
    }

    /**
     * Gets fresh tokens with the stored account's username and password. A missing account or a
     * failed refresh becomes Network401Exception, which handleResponse's catch sends to relogin.
     * The call passed in must not have run yet, because a Retrofit Call executes only once.
     */
    private <T> Response<T> refreshAndRetry(final Call<T> call) throws NetworkException, IOException {
        final AccountManager accountManager = (AccountManager) ServiceManager.getInstance().getManager("account");
        Account account = accountManager.getAccount();
        if (account != null) {
            if (!refreshTokens(account.getUsername(), account.getPassword())) {
                throw new Network401Exception("Unable to update access token due to some issues.");
            }
        } else {
            HMLog.warn(TAG, "Account is null during token update procedure.");
            throw new Network401Exception("Active account not found.");
        }
        // Runs the clone from executeCall, with the interceptor now holding the new access token.
        return call.execute();
    }

    /**
     * Clones the call before running it, because a Retrofit Call cannot be executed twice and
     * handleResponse may need a fresh copy to retry a 401. NetworkException is logged and rethrown
     * unchanged. Parse failures, IllegalStateException and IOException are logged with the URL and
     * then surface as a new generic IOException, so a normal return always comes from
     * handleResponse.
     */
    private <T> T executeCall(Call<T> call) throws IOException, NetworkException {
        Call<T> callClone = call.clone();
        String url = call.request().url().toString();
        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        try {
            return handleResponse(call.execute(), callClone);
        } catch (IllegalStateException | JsonSyntaxException e) {
            Log.e(TAG, "Failed to execute call, json parsing error", e);
            loggerManager.logScreenView(url, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Failed to execute call, cannot parse response", e);
            loggerManager.logScreenView(url, e.getMessage());
        } catch (NetworkException e) {
            loggerManager.logScreenView(url, e.getMessage());
            throw e;
        }

        throw new IOException("Call went wrong");
    }

    /**
     * Push registration and unregistration go through webApiService, the client from the
     * extended-auth factory.
     */
    void registerPushToken(PushToken pushToken) throws NetworkException, IOException {
        executeCall(webApiService.registerPush(pushToken));
    }

    void unregisterPushToken(PushToken pushToken) throws NetworkException, IOException {
        executeCall(webApiService.unregisterPush(pushToken));
    }

    /**
     * Sends PairingRequest(true, pin) to pairBase. startPairing uses the same endpoint with false
     * and a pin of 0.
     */
    void pairDeviceWithPin(int pin) throws NetworkException, IOException {
        executeCall(hmsWebService.pairBase(new PairingRequest(true, pin)));
    }

    void startPairing() throws NetworkException, IOException {
        executeCall(hmsWebService.pairBase(new PairingRequest(false, 0)));
    }

    ActionCenterStatus getActionCenterStatus() throws IOException, NetworkException {
        return executeCall(hmsWebService.getSirenStatus());
    }

    void updateActionCenter(ActionCenterUpdate actionCenterUpdate) throws IOException, NetworkException {
        executeCall(hmsWebService.updateSirenStatus(actionCenterUpdate));
    }

    ServiceStatus getServiceStatus() throws IOException, NetworkException {
        return executeCall(hmsWebService.getServiceStatus());
    }

    /**
     * Only codes handleResponse leaves unmapped reach this check, and only when the response
     * carries no message. So false means an unmapped code with no message, and true means an empty
     * code.
     */
    boolean isPairingEmpty() throws NetworkException, IOException {
        return TextUtils.isEmpty(executeCall(hmsActivationServices.assertService()).getErrorCode());
    }

    SwitchBackStatus updateSwitchBack(SwitchBackMode switchBackMode) throws IOException, NetworkException  {
        return executeCall(hmsWebService.switchBackMode(switchBackMode));
    }

    GeofencingInfo getGeofencingInfo() throws IOException, NetworkException {
        return executeCall(hmsWebService.getGeofencingSettings());
    }

    GeofencingInfo updateGeofencing(GeofencingInfo geofencingInfo) throws IOException, NetworkException {
        return executeCall(hmsWebService.setGeofencingSettings(geofencingInfo));
    }

    SchedulingEnabled getSchedulingEnabled() throws IOException, NetworkException {
        return executeCall(hmsWebService.getSchedulingEnabled());
    }

    SchedulingEnabled updateScheduling(SchedulingEnabled schedulingEnabled) throws IOException, NetworkException {
        return executeCall(hmsWebService.setSchedulingEnabled(schedulingEnabled));
    }

    List<GpsDevice> getGpsDevices() throws IOException, NetworkException {
        return executeCall(hmsWebService.getGpsDevices());
    }

    /**
     * The device's identifier is passed as the first argument to updateGpsDevice, alongside the
     * whole info object.
     */
    GpsDevice registerGpsDevice(GpsDeviceInfo gpsDeviceInfo) throws IOException, NetworkException {
        return executeCall(hmsWebService.updateGpsDevice(gpsDeviceInfo.getIdentifier(), gpsDeviceInfo));
    }

    /**
     * The id comes from the GpsDeviceName object, which is also sent whole.
     */
    GpsDevice updateGpsDevice(GpsDeviceName gpsDeviceName) throws IOException, NetworkException {
        return executeCall(hmsWebService.renameGpsDevice(gpsDeviceName.getDeviceId(), gpsDeviceName));
    }

    void unpairDevice(int pinId) throws IOException, NetworkException {
        executeCall(hmsWebService.deletePin(pinId));
    }

    /**
     * Needs the installation id. While it is null, another fetch is started and an empty list is
     * returned without calling the server, so an empty result can mean either no devices or no id
     * yet.
     */
    public List<Device> getDevices() throws NetworkException, IOException {
        if (installationId != null) {
            return executeCall(hmsWebService.getDevices(installationId));
        }
        fetchInstallationId();
        return new ArrayList<>();
    }

    List<Device> getDevicesById(long categoryId) throws NetworkException, IOException {
        return executeCall(hmsWebService.getModeDevices(categoryId));
    }

    /**
     * Returns the raw ResponseBody unparsed. The caller owns it and has to read or close it.
     */
    ResponseBody getDeviceData(long deviceId) throws NetworkException, IOException {
        return executeCall(hmsWebService.getDeviceInfo(deviceId));
    }

    /**
     * The device id is taken from the device itself, and the same object is sent as the body.
     */
    void updateDevice(Device device) throws NetworkException, IOException {
        executeCall(hmsWebService.updateDevice(device.getDeviceId(), device));
    }

    /**
     * The device is wrapped in DeviceRegistrationRequest, and the device returned by the server is
     * passed back.
     */
    Device registerDevice(Device device) throws NetworkException, IOException {
        return executeCall(hmsWebService.registerDevice(new DeviceRegistrationRequest(device)));
    }

    CanAddDevice canAddDevice(String deviceType) throws NetworkException, IOException {
        return executeCall(hmsActivationServices.canAddSensor(deviceType));
    }

    void deleteSchedule(long deviceId) throws NetworkException, IOException {
        executeCall(hmsWebService.deleteDevice(deviceId));
    }

    /**
     * The parameter shadows the installationId field, so the caller's id is sent, not the Firebase
     * one.
     */
    void unregisterDevice(String installationId) throws IOException, NetworkException {
        executeCall(hmsWebService.deleteGpsDevice(installationId));
    }

    public List<Mode> getModes() throws NetworkException, IOException {
        return executeCall(hmsWebService.getModes());
    }

    List<Mode> getModesById(long categoryId) throws NetworkException, IOException {
        return executeCall(hmsWebService.getDeviceModes(categoryId));
    }

    Mode getMode(long modeId) throws NetworkException, IOException {
        return executeCall(hmsWebService.getMode(modeId));
    }

    Mode createMode(Mode mode) throws NetworkException, IOException {
        return executeCall(hmsWebService.createMode(mode));
    }

    /**
     * The mode id is taken from the mode object, which is also sent as the body.
     */
    Mode updateMode(Mode mode) throws NetworkException, IOException {
        return executeCall(hmsWebService.updateMode(mode.getId(), mode));
    }

    Mode updateModeSettings(Mode mode) throws NetworkException, IOException {
        return executeCall(hmsWebService.setCurrentMode(mode));
    }

    void deleteMode(long modeId) throws NetworkException, IOException {
        executeCall(hmsWebService.deleteMode(modeId));
    }

    public void purchaseOffer(Offer offer) throws IOException, NetworkException {
        executeCall(hmsEnforcementService.submitOffer(offer));
    }

    /**
     * The same name is passed twice to authCallback, after the device id.
     */
    public void updateNestDevice(String nestDeviceId, String name) throws IOException, NetworkException {
        executeCall(hmsNestService.authCallback(nestDeviceId, name, name));
    }

    /**
     * The ids are wrapped in UserStructures to form the request.
     */
    public void updateNestStructures(String[] structureIds) throws IOException, NetworkException {
        executeCall(hmsNestService.saveUserStructures(new UserStructures(structureIds)));
    }

    public void unlinkNest() throws IOException, NetworkException {
        executeCall(hmsNestService.deleteAuth());
    }

    public void disconnectNest() throws IOException, NetworkException {
        executeCall(hmsNestService.syncNest());
    }

    void requestEmergencyCall(EmergencyCallRequest callRequest) throws NetworkException, IOException {
        executeCall(hmsWebService.callEmergency(callRequest));
    }

    BaseStationsResponse getBaseStations() throws NetworkException, IOException {
        return executeCall(webApiService.getBaseStations());
    }

    NotificationSettings getNotificationSettings(long modeId) throws NetworkException, IOException {
        return executeCall(hmsWebService.getDeviceNotificationSettings(modeId));
    }

    void updateNotificationSettings(long modeId, NotificationSettings notificationSettings) throws NetworkException, IOException {
        executeCall(hmsWebService.setDeviceNotificationSettings(modeId, notificationSettings));
    }

    /**
     * Returns the raw response body, which the caller has to close.
     */
    ResponseBody addNotificationContact(String type, AddNotificationContactRequest request) throws NetworkException, IOException {
        return executeCall(hmsWebService.addNotificationContact(type, request));
    }

    void deleteNotificationContact(String type, DeleteNotificationContactRequest request) throws NetworkException, IOException {
        executeCall(hmsWebService.removeNotificationContact(type, request));
    }

    void updateDeviceNotification(long notificationId, DeviceNotification deviceNotification) throws NetworkException, IOException {
        executeCall(hmsWebService.setAllDeviceNotifications(notificationId, deviceNotification));
    }

    /**
     * Zero ids and an empty filter are turned into null before the call. For example, deviceId 0,
     * modeId 7, page 2 and filter "" give getBaseEventLog(null, 7, 2, null).
     */
    List<DeviceLog> getDeviceLogs(long deviceId, long modeId, int page, String filter) throws NetworkException, IOException {
        Long actualDeviceId = deviceId != 0 ? deviceId : null;
        Long actualModeId = modeId != 0 ? modeId : null;
        String actualFilter = !TextUtils.isEmpty(filter) ? filter : null;
        return executeCall(hmsWebService.getBaseEventLog(actualDeviceId, actualModeId, page, actualFilter));
    }

    /**
     * A startRow or modeId of zero becomes null, while startId and count are sent as given.
     */
    List<DeviceLog> getDeviceLogsPage(long startId, Long startRow, Long modeId, int count) throws NetworkException, IOException {
        return executeCall(hmsWebService.getDeviceEventLog(startId, startRow == 0 ? null : startRow, modeId == 0 ? null : modeId, count));
    }

    Mode.ModeSchedule updateModeSchedule(long modeId, Mode.ModeSchedule schedule) throws NetworkException, IOException {
        return executeCall(hmsWebService.updateModeSchedule(modeId, schedule));
    }

    /**
     * Goes to createModeSchedule rather than updateModeSchedule, with the same arguments.
     */
    Mode.ModeSchedule updateModeScheduleFor(long modeId, Mode.ModeSchedule schedule) throws NetworkException, IOException {
        return executeCall(hmsWebService.createModeSchedule(modeId, schedule));
    }

    void updateNotificationSettingsFor(long modeId, long deviceId, NotificationSettings notificationSettings) throws NetworkException, IOException {
        executeCall(hmsWebService.setModeNotificationSettings(modeId, deviceId, notificationSettings));
    }

    /**
     * Two steps, in order: requestAuthSession gets a request token, then requestAccessToken
     * exchanges it with the credentials for an access token. An empty request token or a null
     * access response returns false without changing the access token. Returns true only when the
     * access token is non-empty.
     */
    boolean refreshTokens(String username, String password) throws NetworkException, IOException {
        String clientId = requestAuthSession();
        if (TextUtils.isEmpty(clientId)) {
            return false;
        }
        // clientId is replaced and persisted before the access-token step, so a failure in that
        // step still leaves the new request token stored.
        this.clientId = new MaskedValue<>(clientId);
        WebApiHelper.saveRequestToken(clientId);

        AuthTwoResponse authTwoResponse = requestAccessToken(clientId, username, password);
        if (authTwoResponse != null) {
            String accessToken = authTwoResponse.getAccessToken();
            accessTokenInterceptor.setAccessToken(accessToken);
            WebApiHelper.saveAccessToken(accessToken);
            // refreshToken and its persisted copy are replaced only when the response carries a
            // non-empty customer pk; otherwise the previous value stays.
            String customerPk = authTwoResponse.getCustomerPk();
            if (!TextUtils.isEmpty(customerPk)) {
                this.refreshToken = new MaskedValue<>(customerPk);
                WebApiHelper.saveCustomerPk(customerPk);
            }
            ((ILoggerManager) ServiceManager.getInstance().getManager("logger")).logConfig(accessToken);
            return !TextUtils.isEmpty(accessToken);
        }
        return false;
    }

    /**
     * Signs clientId, username and password with the fixed secret and calls deleteSession. Returns
     * false only when clientId is null, as after clearSession. A mapped server error throws
     * through handleResponse, and the null callback means a 401 is not retried.
     */
    boolean validateAccountToken(Account account) throws NetworkException, IOException {
        if (clientId == null) {
            return false;
        }
        String clientIdValue = clientId.getValue();
        String logoutSign = CoreUtils.md5(clientIdValue + account.getUsername() + account.getPassword() + "ACCESS_SECRET_PLACEHOLDER");
        handleResponse(authorizationService.deleteSession(clientIdValue, logoutSign).execute(), null);
        return true;
    }

    /**
     * Sets clientId and refreshToken to null rather than to empty MaskedValues;
     * validateAccountToken and getNestAuthInfo test for that null. Also blanks the interceptor
     * token and all three persisted values.
     */
    void clearSession() {
        this.clientId = null;
        this.refreshToken = null;
        accessTokenInterceptor.setAccessToken("");
        WebApiHelper.saveAccessToken("");
        WebApiHelper.saveRequestToken("");
        WebApiHelper.saveCustomerPk("");
    }

    public Structures getNestStructures() throws IOException, NetworkException {
        return executeCall(hmsNestService.getStructures());
    }

    /**
     * Tokens are refreshed first only when refreshToken is missing or empty and an account is
     * stored. A failed refresh returns null, while a missing account skips the refresh and makes
     * the call anyway.
     */
    public NestAuthInfo getNestAuthInfo() throws IOException, NetworkException {
        if (refreshToken == null || TextUtils.isEmpty(refreshToken.getValue())) {
            final Account account = ((AccountManager) ServiceManager.getInstance().getManager("account")).getAccount();
            if (account != null) {
                boolean isUpdated = refreshTokens(account.getUsername(), account.getPassword());
                if (!isUpdated) {
                    return null;
                }
            }
        }
        return executeCall(hmsNestService.getAuthInfo());
    }

    public CallforwardingListModel getCallForwarding() throws IOException, NetworkException {
        return executeCall(webApiService.getCallForwarding());
    }

    public void updateCallForwarding(CallforwardingListModel callforwardingListModel) throws NetworkException, IOException {
        executeCall(webApiService.updateCallForwarding(callforwardingListModel));
    }

    public UserAddressRequest getUserAddress() throws NetworkException, IOException {
        return executeCall(webApiService.getAddress());
    }

    UserAddressRequest updateUserAddress(UserAddressRequest userAddress) throws NetworkException, IOException {
        return executeCall(webApiService.updateAddress(userAddress));
    }

    ProfileRequest getProfile() throws NetworkException, IOException {
        return executeCall(webApiService.getProfile());
    }

    ProfileRequest updateProfile(ProfileRequest profileRequest) throws NetworkException, IOException {
        return executeCall(webApiService.updateProfile(profileRequest));
    }

    /**
     * Session state and persisted tokens are wiped whenever the manager releases its dependencies.
     */
    @Override
    protected void releaseDependencies() {
        super.releaseDependencies();
        clearSession();
    }

    void verifyPinCode(PinCodeRequest pinCodeRequest) throws NetworkException, IOException {
        executeCall(hmsWebService.setPinCode(pinCodeRequest));
    }

    List<PinItem> getPinItems() throws IOException, NetworkException {
        return executeCall(hmsWebService.getPins());
    }

    PinItem createPinItem(PinNew pinCodeRequest) throws IOException, NetworkException {
        return executeCall(hmsWebService.createPin(pinCodeRequest));
    }

    /**
     * The transaction id is passed to updatePin together with the pin body.
     */
    PinItem createPin(int transactionId, PinNew pinCodeRequest) throws IOException, NetworkException {
        return executeCall(hmsWebService.updatePin(transactionId, pinCodeRequest));
    }

    void sendPushTest(HttpPushTestRequest httpPushTestRequest) throws NetworkException, IOException {
        executeCall(webApiService.sendPushTest(httpPushTestRequest));
    }

    /**
     * Calls deleteModeSchedule with tamperId and notificationId, in that order.
     */
    void removeNotification(long tamperId, long notificationId) throws NetworkException, IOException {
        executeCall(hmsWebService.deleteModeSchedule(tamperId, notificationId));
    }

    /**
     * The url string is passed to getNotificationContacts, and the result is read as a list of
     * strings.
     */
    List<String> getDeviceTypes(String url) throws NetworkException, IOException {
        return executeCall(hmsWebService.getNotificationContacts(url));
    }

    TeloStatus getTeloStatus() throws NetworkException, IOException {
        return executeCall(hmsWebService.getTeloStatus());
    }

    /**
     * The device name is sent to testNotificationContact.
     */
    void removeDeviceByName(String deviceName) throws NetworkException, IOException {
        executeCall(hmsWebService.testNotificationContact(deviceName));
    }

    void updateSirenTriggers(CommonArray<SirenTriggerState> sirenTriggerState) throws IOException, NetworkException {
        executeCall(hmsWebService.setSirenTriggers(sirenTriggerState));
    }

    public SirenNotifications getSirenNotifications() throws IOException, NetworkException {
        return executeCall(hmsWebService.getSirenNotifications());
    }

    SystemNotifications getSystemNotifications() throws IOException, NetworkException {
        return executeCall(hmsWebService.getSystemNotifications());
    }

    void updateSystemNotifications(SystemNotifications systemNotifications) throws IOException, NetworkException {
        executeCall(hmsWebService.setSystemNotifications(systemNotifications));
    }

    TamperNotifications getTamperNotifications(long tamperId) throws NetworkException, IOException {
        return executeCall(hmsWebService.getTamperNotifications(tamperId));
    }

    TamperNotifications updateTamperNotifications(long tamperId, TamperNotifications tamperNotifications) throws NetworkException, IOException {
        return executeCall(hmsWebService.setTamperNotifications(tamperId, tamperNotifications));
    }

    /**
     * Unregisters from what the constructor registered with, before the base shutdown, so
     * configuration events stop rebuilding the services.
     */
    @Override
    boolean shutdown() {
        this.getService().unregister(this);
        return super.shutdown();
    }

    void pauseAllNotifications() throws NetworkException, IOException {
        // Sends a newly constructed PauseAllNotificationsRequest with no arguments.
        executeCall(hmsWebService.pauseAllNotifications(new PauseAllNotificationsRequest()));
    }

    AccountInfo getAccountInfo() throws IOException, NetworkException {
        return executeCall(hmsWebService.getAccountInfo());
    }

    public SirenNotifications updateSirenNotifications(SirenNotifications sirenNotifications) throws IOException, NetworkException {
        return executeCall(hmsWebService.setSirenNotifications(sirenNotifications));
    }

    /**
     * Like getDevices: a null installation id only starts a new fetch and returns without a
     * request, so an early call can do nothing at all.
     */
    public void syncEnforcement() throws NetworkException, IOException {
        if (installationId == null) {
            fetchInstallationId();
            return;
        }
        executeCall(hmsEnforcementService.updateMobileDevice(installationId));
    }

    /**
     * Same early return as syncEnforcement, but this method calls logoutMobileDevice.
     */
    public void checkEnforcement() throws NetworkException, IOException {
        if (installationId == null) {
            fetchInstallationId();
            return;
        }
        executeCall(hmsEnforcementService.logoutMobileDevice(installationId));
    }

    public FeatureList getFeatures() throws IOException, NetworkException {
        return executeCall(hmsEnforcementService.getFeatureList());
    }

    public UpgradeOptions getUpgradeOptions() throws IOException, NetworkException {
        return executeCall(hmsEnforcementService.getUpgradeOptions());
    }

    public HomeLocationValidation validateHomeLocation(HomeLocationIn homeLocation) throws NetworkException, IOException {
        return executeCall(hmsProMonitoringService.validateHomeLocation(homeLocation));
    }

    public TokenDTO enterHomeLocation(HomeLocationEntered homeLocationEntered) throws NetworkException, IOException {
        return executeCall(hmsProMonitoringService.saveEnteredHomeLocation(homeLocationEntered));
    }

    public List<Agency> getAgencies() throws NetworkException, IOException {
        return executeCall(hmsProMonitoringService.getAgencies());
    }

    public Availability getAvailability(String zipCode) throws NetworkException, IOException {
        return executeCall(hmsProMonitoringService.getRegionAvailability(zipCode));
    }

    /**
     * moduleId is passed through as a nullable Long.
     */
    public void updateTriggers(Long moduleId, CommonArray<Trigger> triggers) throws IOException, NetworkException {
        executeCall(hmsProMonitoringService.saveEmergencyTriggers(moduleId, triggers));
    }

    public void updatePracticeMode(final PracticeModeIn practiceModeIn) throws NetworkException, IOException {
        executeCall(hmsProMonitoringService.updatePracticeMode(practiceModeIn));
    }

    public ProMonitoringStatus getProMonitoringStatus() throws IOException, NetworkException {
        return executeCall(hmsProMonitoringService.getProMonitoringStatus());
    }

    public ProMonitoringAlertStatus getProMonitoringAlertStatus() throws NetworkException, IOException {
        return executeCall(hmsProMonitoringService.getAlertStatus());
    }

    public void setProMonitoringEnabled(ProMonitoringEnabled proMonitoringEnabled) throws IOException, NetworkException {
        executeCall(hmsProMonitoringService.setEnabledProMonitoring(proMonitoringEnabled));
    }

    public HomeLocationOut getHomeLocation() throws NetworkException, IOException {
        return executeCall(hmsProMonitoringService.getHomeLocation());
    }

    public Agreement saveAgreement(Agreement agreement) throws NetworkException, IOException {
        return executeCall(hmsProMonitoringService.saveAgreement(agreement));
    }

    public List<ModeTriggers> getModeTriggerList() throws IOException, NetworkException {
        return executeCall(hmsProMonitoringService.getEmergencyTriggers());
    }

    public TokenDTO confirmHomeLocation(HomeLocationConfirmed homeLocation) throws NetworkException, IOException {
        return executeCall(hmsProMonitoringService.saveConfirmedHomeLocation(homeLocation));
    }

    public void updateEmergencyContacts(EmergencyContactList contacts) throws NetworkException, IOException {
        executeCall(hmsProMonitoringService.updateEmergencyContactList(contacts));
    }

    public List<EmergencyContact> getEmergencyContacts() throws IOException, NetworkException {
        return executeCall(hmsProMonitoringService.getEmergencyContacts());
    }

    public void deleteEmergencyContact(EmergencyContact emergencyContact) throws NetworkException, IOException {
        executeCall(hmsProMonitoringService.deleteEmergencyContact(emergencyContact));
    }

    public void addEmergencyContact(EmergencyContact emergencyContact) throws NetworkException, IOException {
        executeCall(hmsProMonitoringService.addEmergencyContact(emergencyContact));
    }

    public void addEmergencyContactEntry(EmergencyContact emergencyContact) throws NetworkException, IOException {
        executeCall(hmsProMonitoringService.updateEmergencyContact(emergencyContact));
    }

    /**
     * The sid is sent to cancelAlert.
     */
    public void removeProMonitoringEntry(String sid) throws NetworkException, IOException {
        executeCall(hmsProMonitoringService.cancelAlert(sid));
    }

    public Safeword getSafeword() throws NetworkException, IOException {
        return executeCall(hmsProMonitoringService.getSafeword());
    }

    public void saveSafeword(Safeword safeword) throws NetworkException, IOException {
        executeCall(hmsProMonitoringService.saveSafeword(safeword));
    }

    public void savePermit(int userId, Permit permit) throws NetworkException, IOException {
        executeCall(hmsProMonitoringService.addPermit(userId, permit));
    }

    public void sendDistress(Distress distress) throws NetworkException, IOException {
        executeCall(hmsProMonitoringService.sendDistressSignal(distress));
    }

    List<ModeTriggers> getModeTriggers() throws IOException, NetworkException {
        return executeCall(hmsWebService.getSirenTriggers());
    }

    /**
     * Goes through the activation client, like isPairingEmpty and canAddDevice.
     */
    UserServiceUpgrade upgradeServices(OptionOfferings optionOfferings) throws IOException, NetworkException {
        return executeCall(hmsActivationServices.upgradeService(optionOfferings));
    }

    /**
     * Only checks that the interceptor holds a non-empty token; the server is not asked whether
     * the token is still valid.
     */
    boolean hasAccessToken() {
        return !TextUtils.isEmpty(accessTokenInterceptor.getAccessToken());
    }

    /**
     * Returns at once, and the Task listener writes installationId later. A failed task leaves the
     * field as it was, so methods that still find it null call this again.
     */
    private void fetchInstallationId() {
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) return;

                String id = task.getResult();
                installationId = id;
            }
        });
    }

    /**
     * Always returns a BaseModel. For an error response it converts the error body, copies its
     * message and code, and fills whichever is empty from the HTTP status code or status message.
     * A conversion failure keeps only the exception message, so handleResponse falls back to the
     * HTTP status. For a successful response whose body is a BaseModel, that body itself is
     * returned.
     */
    private <T> BaseModel parseErrorModel(final Response<T> jsonResponse) {
        BaseModel errorModel = new BaseModel();
        if (jsonResponse != null) {
            if (jsonResponse.errorBody() != null) {
                try {
                    // Uses the converter of the client last stored in retrofit. Reading the error
                    // body consumes it, so it cannot be read again afterwards.
                    BaseModel errorBody =
                            (BaseModel) retrofit.responseBodyConverter(BaseModel.class, new Annotation[0]).convert(jsonResponse.errorBody());
                    if (errorBody != null) {
                        errorModel.setErrorMessage(errorBody.getErrorMessage());
                        errorModel.setErrorCode(errorBody.getErrorCode());
                    }
                    if (TextUtils.isEmpty(errorModel.getErrorCode())) {
                        errorModel.setErrorCode(String.valueOf(jsonResponse.code()));
                    }
                    if (TextUtils.isEmpty(errorModel.getErrorMessage())) {
                        errorModel.setErrorMessage(jsonResponse.message());
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    errorModel.setErrorMessage(e.getMessage());
                } catch (IOException e) {
                    errorModel.setErrorMessage(e.getMessage());
                }
            } else {
                Object body = jsonResponse.body();
                if (body instanceof BaseModel) {
                    errorModel = (BaseModel) body;
                }
            }
        }
        return errorModel;
    }

    // Camera service (ButterfleyeManagerImpl, KeepAliveTask)

    public void syncButterfleyeAccount() throws IOException, NetworkException {
        // The camera-service methods below use hmsButterfleyeService (awsService for getVideoUrl)
        // through executeCall, so they get the same error mapping and single 401 retry.
        executeCall(hmsButterfleyeService.syncAccount());
    }

    public void syncButterfleyeDevice(long deviceId) throws IOException, NetworkException {
        executeCall(hmsButterfleyeService.syncDevice(deviceId));
    }

    public void authButterfleye(ButterfleyeAuthRequest request) throws IOException, NetworkException {
        executeCall(hmsButterfleyeService.postSimpleAuth(request));
    }

    public void updateButterfleyeCredentials(String username, String password) throws IOException, NetworkException {
        executeCall(hmsButterfleyeService.updateSimpleAuth(username, password));
    }

    public void logoutButterfleye() throws IOException, NetworkException {
        executeCall(hmsButterfleyeService.deleteSimpleAuth());
    }

    public ServiceSettings getSettings() throws IOException, NetworkException {
        return executeCall(hmsButterfleyeService.getServiceSettings());
    }

    /**
     * Builds a ServiceSettings with only the record duration set, and sends it.
     */
    public void saveButterfleyeSettings(int recordDuration) throws IOException, NetworkException {
        ServiceSettings settings = new ServiceSettings();
        settings.setRecordDuration(recordDuration);
        executeCall(hmsButterfleyeService.saveServiceSettings(settings));
    }

    /**
     * The time range and count are passed through unchanged; getDeviceVideoList adds the device
     * id.
     */
    public VideoList getVideoList(long startTime, long endTime, int count) throws IOException, NetworkException {
        return executeCall(hmsButterfleyeService.getTimeline(startTime, endTime, count));
    }

    public VideoList getDeviceVideoList(long deviceId, long startTime, long endTime, int count)
            throws IOException, NetworkException {
        return executeCall(hmsButterfleyeService.getDeviceTimeline(deviceId, startTime, endTime, count));
    }

    /** Fetches a video's presigned URL; one that has expired answers 403. */
    public void getVideoUrl(String url) throws IOException, NetworkException {
        // The URL goes to awsService, built on the camera service's client, so a 403 surfaces as
        // Network403Exception through handleResponse.
        executeCall(awsService.fetchUrl(url));
    }

    /**
     * The device and video ids are strings here, unlike the long device ids of the other camera
     * calls.
     */
    public VideoResetEntry resetVideoUrl(String deviceId, String videoId, boolean autoPlay)
            throws IOException, NetworkException {
        return executeCall(hmsButterfleyeService.resetVideoUrl(deviceId, videoId, autoPlay));
    }

    public void sendKeepAlive(long deviceId, String deviceUdid) throws IOException, NetworkException {
        executeCall(hmsButterfleyeService.keepAlive(deviceId, deviceUdid));
    }

    /**
     * Returns null, instead of throwing, when the response or its data is null.
     */
    public String getLiveStreamUri(long deviceId) throws IOException, NetworkException {
        LiveStreamResponse response = executeCall(hmsButterfleyeService.getLivestream(deviceId));
        return response == null || response.getData() == null ? null : response.getData().getUri();
    }

    public void stopStream(long deviceId) throws IOException, NetworkException {
        executeCall(hmsButterfleyeService.stopLivestream(deviceId));
    }

    public void startLiveStreamRecording(long deviceId) throws IOException, NetworkException {
        executeCall(hmsButterfleyeService.startLivestreamRecording(deviceId));
    }

    public void stopLiveStreamRecording(long deviceId) throws IOException, NetworkException {
        executeCall(hmsButterfleyeService.stopLivestreamRecording(deviceId));
    }

    /**
     * Rebuilds every service for the selected configuration. The tokens carry over, because the
     * same shared interceptor is passed to the new clients.
     */
    @Subscribe
    public void onConfigurationChanged(ConfigurationChangedEvent configurationChanged) {
        Configuration selectedConfiguration = configurationChanged.getConfiguration();
        applyConfiguration(selectedConfiguration);
    }

    /**
     * Replaces all eight service fields and awsService, using the configuration's key. Each create
     * call overwrites retrofit, so the last one, createButterfleyeService, decides whose converter
     * parseErrorModel uses; reordering these lines changes that.
     */
    private void applyConfiguration(Configuration configuration) {
        String key = configuration.getKey();

        hmsWebService = createWebService(key);
        authorizationService = createAuthorizationService(key);
        webApiService = createWebApiService(key);
        hmsActivationServices = createActivationService(key);
        hmsNestService = createNestService(key);
        hmsEnforcementService = createEnforcementService(key);
        hmsProMonitoringService = createProMonitoringService(key);
        hmsButterfleyeService = createButterfleyeService(key);
    }
}
