/*
 * Retrofit endpoint, called as a Kotlin suspend function, that fetches the device list for the
 * phone identified by the mobileUdid query parameter.
 */
package com.dortevik.hm2.core.service.web;

import com.dortevik.hm.core.models.Device;

import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.Response;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HmsWebService {
    @GET("home_monitoring/devices")
    Object getDevices(@Query("mobileUdid") String mobileUdid, Continuation<? super Response<List<Device>>> continuation);
}
