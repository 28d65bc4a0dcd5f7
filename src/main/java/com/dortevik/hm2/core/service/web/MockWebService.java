package com.dortevik.hm2.core.service.web;

import com.dortevik.hm.core.models.internal.ProfileRequest;
import com.dortevik.hm2.core.model.CallforwardingListModel;
import com.dortevik.hm2.core.model.Profile;
import com.dortevik.hm2.core.model.UserAddress;
import com.dortevik.hm2.core.model.internal.TimezoneModel;
import com.dortevik.hm2.core.model.internal.UserAddressRequest;

import l9.Continuation;

import qa.MediaType;
import qa.ResponseBody;

import qc.Response;

import sc.a_2;

import v9.Intrinsics;

/**
 * Returns fixed responses for every call and never calls the delegate, so no network traffic
 * happens.
 */
public final class MockWebService implements WebApiService {
    private final a_2<WebApiService> delegate;

    public MockWebService(a_2<WebApiService> delegate) {
        Intrinsics.e(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public Object getTimezone(Continuation<? super Response<TimezoneModel>> continuation) {
        // Always reports the same time zone regardless of the account.
        Response<TimezoneModel> response = Response.i(new TimezoneModel("America/Adak"));
        Intrinsics.d(response, "success(...)");
        return response;
    }

    @Override
    public Object updateProfile(ProfileRequest profileRequest, Continuation<? super Response<ProfileRequest>> continuation) {
        Response<ProfileRequest> response = Response.i(new ProfileRequest(new Profile("tester@mail.example", "test first", "test last", "15550100123")));
        Intrinsics.d(response, "success(...)");
        return response;
    }

    @Override
    public Object getCallForwarding(Continuation<? super Response<CallforwardingListModel>> continuation) {
        Response<CallforwardingListModel> response = Response.i(new CallforwardingListModel(false, null, 3, null));
        Intrinsics.d(response, "success(...)");
        return response;
    }

    /**
     * The update is discarded; the reply is a successful empty JSON body.
     */
    @Override
    public Object updateTimezone(TimezoneModel timezoneModel, Continuation<? super Response<ResponseBody>> continuation) {
        Response<ResponseBody> response = Response.i(ResponseBody.Companion.d(MediaType.Companion.b("application/json"), ""));
        Intrinsics.d(response, "success(...)");
        return response;
    }

    @Override
    public Object getProfile(Continuation<? super Response<ProfileRequest>> continuation) {
        Response<ProfileRequest> response = Response.i(new ProfileRequest(new Profile("tester@mail.example", "test first", "test last", "15550100123")));
        Intrinsics.d(response, "success(...)");
        return response;
    }

    @Override
    public Object getAddress(Continuation<? super Response<UserAddressRequest>> continuation) {
        // The address has all fields null with status 0; the 1023 and trailing null go to the
        // model's extra constructor parameters.
        Response<UserAddressRequest> response = Response.i(new UserAddressRequest(new UserAddress(null, null, null, null, null, null, null, null, null, null, 1023, null), 0));
        Intrinsics.d(response, "success(...)");
        return response;
    }
}
