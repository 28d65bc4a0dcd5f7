package com.dortevik.hm.core.managers.net;

import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm.core.models.CanAddDevice;
import com.dortevik.hm.core.models.OptionOfferings;
import com.dortevik.hm.core.models.UserServiceUpgrade;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * This interface contains services related to HMS endpoints:
 * upgrade service
 * canAddSensor
 * assert service
 */
public interface HmsActivationServices {

    /**
     * Upgrades the service.
     *
     * @param requestObject the {@link OptionOfferings} used to create the request
     * @return the request
     */
    @POST("/v2/hms/upgrade")
    Call<UserServiceUpgrade> upgradeService(@Body final OptionOfferings requestObject);

    /**
     * Make the ability check to add a sensor.
     *
     * @param type the type of the device to be checked
     * @return the request
     */
    @GET("/v2/hms/can_add_sensor")
    Call<CanAddDevice> canAddSensor(@Query("type") final String type);

    /**
     * Asserts that the account has an active service
     *
     * @return the request
     */
    @GET("/v2/hms/assert_service")
    Call<BaseModel> assertService();
}
