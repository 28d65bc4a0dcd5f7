/*
 * Declares the Retrofit calls for base stations, account profile and address, push notification
 * registration and testing, and call-forwarding preferences. Paths are relative, so they resolve
 * against the base URL of whichever WebApiHelper client creates the proxy; each returns a Call
 * that the caller executes or enqueues.
 */
package com.dortevik.hm.core.managers.net;

import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm.core.models.internal.BaseStationsResponse;
import com.dortevik.hm.core.models.internal.ProfileRequest;
import com.dortevik.hm.core.models.internal.UserAddressRequest;
import com.dortevik.hm.core.models.internal.push.HttpPushTestRequest;
import com.dortevik.hm.core.models.internal.push.PushToken;
import com.dortevik.hm2.core.model.CallforwardingListModel;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface WebApiService {

    @GET("base_stations")
    Call<BaseStationsResponse> getBaseStations();

    @GET("account/profile")
    Call<ProfileRequest> getProfile();

    @PUT("account/profile")
    Call<ProfileRequest> updateProfile(@Body ProfileRequest request);

    @GET("account/address")
    Call<UserAddressRequest> getAddress();

    @PUT("account/address")
    Call<UserAddressRequest> updateAddress(@Body UserAddressRequest userAddress);

    //region PushNotifications
    @HTTP(method = "DELETE", path = "notification/register" , hasBody = true)
    Call<BaseModel> unregisterPush(@Body PushToken dataToUnregister);

    /**
     * Shares its path with unregisterPush above, which uses the generic HTTP annotation with
     * hasBody because Retrofit's DELETE annotation cannot carry a body.
     */
    @POST("notification/register")
    Call<BaseModel> registerPush(@Body PushToken dataToRegister);

    @POST("notification/send")
    Call<Void> sendPushTest(@Body HttpPushTestRequest httpPushTestRequest);
    //endregion

    //region CallForwarding
    @GET("res/preferences/call_forwarding")
    Call<CallforwardingListModel> getCallForwarding();

    /**
     * The raw ResponseBody bypasses the Gson converter, so the caller reads and closes it.
     */
    @PUT("res/preferences/call_forwarding")
    Call<ResponseBody> updateCallForwarding(@Body CallforwardingListModel model);
    //endregion
}
