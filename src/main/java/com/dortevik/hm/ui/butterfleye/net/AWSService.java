package com.dortevik.hm.ui.butterfleye.net;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface AWSService {
    @GET
    Call<ResponseBody> fetchUrl(@Url String url);
}
