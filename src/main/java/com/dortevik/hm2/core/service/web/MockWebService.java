/*
 * Stands in for WebApiService with fixed data. Each method ignores its arguments and returns a
 * successful Response it has already built, so no request is sent and the coroutine never
 * suspends. The results are constant, so writes made through the update methods never show up in
 * later reads.
 */
package com.dortevik.hm2.core.service.web;

import com.dortevik.hm.core.models.internal.ProfileRequest;
import com.dortevik.hm2.core.model.CallforwardingListModel;
import com.dortevik.hm2.core.model.Profile;
import com.dortevik.hm2.core.model.UserAddress;
import com.dortevik.hm.core.models.internal.TimezoneModel;
import com.dortevik.hm2.core.model.internal.UserAddressRequest;

import kotlin.coroutines.Continuation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

import retrofit2.mock.BehaviorDelegate;

import kotlin.jvm.internal.Intrinsics;

public final class MockWebService implements WebApiService {
    private final BehaviorDelegate<WebApiService> delegate;

    public MockWebService(BehaviorDelegate<WebApiService> delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public Object getTimezone(Continuation<? super Response<TimezoneModel>> continuation) {
        // Always returns the same time zone ID, whatever updateTimezone was given.
        Response<TimezoneModel> response = Response.success(new TimezoneModel("America/Adak"));
        Intrinsics.checkNotNullExpressionValue(response, "success(...)");
        return response;
    }

    @Override
    public Object updateProfile(ProfileRequest profileRequest, Continuation<? super Response<ProfileRequest>> continuation) {
        // Ignores the request; the reply is the same canned profile that getProfile returns.
        Response<ProfileRequest> response = Response.success(new ProfileRequest(new Profile("tester@mail.example", "test first", "test last", "15550100123")));
        Intrinsics.checkNotNullExpressionValue(response, "success(...)");
        return response;
    }

    @Override
    public Object getCallForwarding(Continuation<? super Response<CallforwardingListModel>> continuation) {
        // Returns a list model built with its no-argument constructor.
        Response<CallforwardingListModel> response = Response.success(new CallforwardingListModel());
        Intrinsics.checkNotNullExpressionValue(response, "success(...)");
        return response;
    }

    @Override
    public Object updateTimezone(TimezoneModel timezoneModel, Continuation<? super Response<ResponseBody>> continuation) {
        // Returns an empty body typed as application/json, which stands for a success with no
        // content.
        Response<ResponseBody> response = Response.success(ResponseBody.Companion.create(MediaType.Companion.get("application/json"), ""));
        Intrinsics.checkNotNullExpressionValue(response, "success(...)");
        return response;
    }

    @Override
    public Object getProfile(Continuation<? super Response<ProfileRequest>> continuation) {
        // Returns the same canned profile as updateProfile, so a screen that saves and then
        // reloads sees matching data.
        Response<ProfileRequest> response = Response.success(new ProfileRequest(new Profile("tester@mail.example", "test first", "test last", "15550100123")));
        Intrinsics.checkNotNullExpressionValue(response, "success(...)");
        return response;
    }

    @Override
    public Object getAddress(Continuation<? super Response<UserAddressRequest>> continuation) {
        // The address has every field at its default, with status 0.
        Response<UserAddressRequest> response = Response.success(new UserAddressRequest(new UserAddress(), 0));
        Intrinsics.checkNotNullExpressionValue(response, "success(...)");
        return response;
    }
}
