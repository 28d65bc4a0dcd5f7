package com.dortevik.hm.ui.butterfleye.net;

import h.d0;

import k.b_2;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface AWSService {
    @GET
    b_2<d0> fetchUrl(@Url String url);
}
