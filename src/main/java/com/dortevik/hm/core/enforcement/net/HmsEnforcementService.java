/*
 * Declares five Retrofit calls to the home monitoring backend: two POSTs that update or log out a
 * device, identified by the mobileUdid query parameter; a POST and a GET that share the
 * upgrade-options path; and a GET for the feature list.
 */
package com.dortevik.hm.core.enforcement.net;

import com.dortevik.hm.core.enforcement.models.FeatureList;
import com.dortevik.hm.core.enforcement.models.Offer;
import com.dortevik.hm.core.enforcement.models.UpgradeOptions;
import com.dortevik.hm.core.managers.net.models.BaseModel;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints relative to the client's base URL, each returning a Call wrapper of the parsed
 * body.
 */
public interface HmsEnforcementService {
    @POST("home_monitoring/base/mobile/update")
    Call<BaseModel> updateMobileDevice(@Query("mobileUdid") String uniqueDeviceId);

    @POST("home_monitoring/base/mobile/logout")
    Call<BaseModel> logoutMobileDevice(@Query("mobileUdid") String uniqueDeviceId);

    /**
     * This uses the same path as getUpgradeOptions, with POST in place of GET, and the Void type
     * means no response body is parsed.
     */
    @POST("home_monitoring/ossemu/upgrade_options")
    Call<Void> submitOffer(@Body Offer offer);

    @GET("home_monitoring/ossemu/upgrade_options")
    Call<UpgradeOptions> getUpgradeOptions();

    @GET("home_monitoring/base/feature/list")
    Call<FeatureList> getFeatureList();
}
