package com.dortevik.hm.core.managers.net;

import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm.core.models.internal.BaseStationsResponse;
import com.dortevik.hm.core.models.internal.ProfileRequest;
import com.dortevik.hm.core.models.internal.UserAddressRequest;
import com.dortevik.hm.core.models.internal.push.HttpPushTestRequest;
import com.dortevik.hm.core.models.internal.push.PushToken;
import com.dortevik.hm2.core.model.CallforwardingListModel;

import qa.e0_2;

import qc.d_2;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Relative paths are resolved against the client's base URL, so a leading slash would drop any
 * path in the endpoint.
 */
public interface WebApiService {

    @GET("base_stations")
    d_2<BaseStationsResponse> getBaseStations();

    @GET("account/profile")
    d_2<ProfileRequest> getProfile();

    @PUT("account/profile")
    d_2<ProfileRequest> updateProfile(@Body ProfileRequest request);

    @GET("account/address")
    d_2<UserAddressRequest> getAddress();

    @PUT("account/address")
    d_2<UserAddressRequest> updateAddress(@Body UserAddressRequest userAddress);

    //region PushNotifications
    @HTTP(method = "DELETE", path = "notification/register" , hasBody = true)
    d_2<BaseModel> unregisterPush(@Body PushToken dataToUnregister);

    @POST("notification/register")
    d_2<BaseModel> registerPush(@Body PushToken dataToRegister);

    /**
     * Errors from this path are not rewritten by ApiErrorInterceptor's "status"/"error" branch.
     */
    @POST("notification/send")
    d_2<Void> sendPushTest(@Body HttpPushTestRequest httpPushTestRequest);
    //endregion

    //region CallForwarding
    @GET("res/preferences/call_forwarding")
    d_2<CallforwardingListModel> getCallForwarding();

    /**
     * The raw body is returned, leaving the caller to read it. It can be read only once.
     */
    @PUT("res/preferences/call_forwarding")
    d_2<e0_2> updateCallForwarding(@Body CallforwardingListModel model);
    //endregion
}
