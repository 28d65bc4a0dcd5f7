/*
 * Retrofit description of the account and preference endpoints. Each method is a Kotlin suspend
 * function, as its trailing Continuation shows, and returns the whole Response so callers can
 * check the status and pass failures to ParseErrorResponse. Paths are relative to the client's
 * base URL, and profile and time zone each use the same path for GET and PUT.
 */
package com.dortevik.hm2.core.service.web;

import com.dortevik.hm.core.models.internal.ProfileRequest;
import com.dortevik.hm2.core.model.CallforwardingListModel;
import com.dortevik.hm.core.models.internal.TimezoneModel;
import com.dortevik.hm2.core.model.internal.UserAddressRequest;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import retrofit2.Response;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface WebApiService {
    @GET("account/address")
    Object getAddress(Continuation<? super Response<UserAddressRequest>> continuation);

    @GET("res/preferences/call_forwarding")
    Object getCallForwarding(Continuation<? super Response<CallforwardingListModel>> continuation);

    @GET("account/profile")
    Object getProfile(Continuation<? super Response<ProfileRequest>> continuation);

    @GET("res/preferences/system/time_zone")
    Object getTimezone(Continuation<? super Response<TimezoneModel>> continuation);

    @PUT("account/profile")
    Object updateProfile(@Body ProfileRequest profileRequest, Continuation<? super Response<ProfileRequest>> continuation);

    /**
     * Returns an unparsed ResponseBody rather than a model.
     */
    @PUT("res/preferences/system/time_zone")
    Object updateTimezone(@Body TimezoneModel timezoneModel, Continuation<? super Response<ResponseBody>> continuation);
}
