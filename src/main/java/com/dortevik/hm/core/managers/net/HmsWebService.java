package com.dortevik.hm.core.managers.net;

import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm.core.models.ActionCenterStatus;
import com.dortevik.hm.core.models.ActionCenterUpdate;
import com.dortevik.hm.core.models.CommonArray;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.core.models.DeviceNotification;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.GpsDeviceInfo;
import com.dortevik.hm.core.models.GpsDeviceName;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.ModeTriggers;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.core.models.PinItem;
import com.dortevik.hm.core.models.PinNew;
import com.dortevik.hm.core.models.SchedulingEnabled;
import com.dortevik.hm.core.models.ServiceStatus;
import com.dortevik.hm.core.models.SirenNotifications;
import com.dortevik.hm.core.models.SirenTriggerState;
import com.dortevik.hm.core.models.SwitchBackMode;
import com.dortevik.hm.core.models.SwitchBackStatus;
import com.dortevik.hm.core.models.SystemNotifications;
import com.dortevik.hm.core.models.TamperNotifications;
import com.dortevik.hm.core.models.TeloStatus;
import com.dortevik.hm.core.models.internal.AddNotificationContactRequest;
import com.dortevik.hm.core.models.internal.DeleteNotificationContactRequest;
import com.dortevik.hm.core.models.internal.DeviceRegistrationRequest;
import com.dortevik.hm.core.models.internal.EmergencyCallRequest;
import com.dortevik.hm.core.models.internal.PairingRequest;
import com.dortevik.hm.core.models.internal.PauseAllNotificationsRequest;
import com.dortevik.hm.core.models.internal.PinCodeRequest;
import com.dortevik.hm2.core.model.AccountInfo;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HmsWebService {

    /**
     * Returns all {@link Mode}s for the account.
     */
    @GET("modes")
    Call<List<Mode>> getModes();

    /**
     * Returns all {@link Device}s for the account.
     */
    @GET("devices")
    Call<List<Device>> getDevices(@Query("mobileUdid") final String mobileUdid);

    /**
     * Returns a specific {@link Mode}.
     *
     * @param modeId The identifier of the requested {@link Mode}.
     */
    @GET("modes/{mode_id}")
    Call<Mode> getMode(
            @Path("mode_id") final long modeId
    );

    /**
     * Creates a new {@link Mode} based on the parameters.
     *
     * @param mode The parameters to use for creating the new {@link Mode}
     */
    @POST("modes")
    Call<Mode> createMode(
            @Body final Mode mode
    );

    /**
     * Updates a {@link Mode}.
     *
     * @param modeId The identifier of the {@link Mode} to update.
     * @param newMode The new parameters of the mode.
     */
    @POST("modes/{mode_id}")
    Call<Mode> updateMode(
            @Path("mode_id") final long modeId,
            @Body final Mode newMode
    );

    /**
     * Sets the current {@link Mode} based on the parameter.
     *
     * @param newMode The parameters to use for setting the current {@link Mode}
     */
    @POST("modes/current")
    Call<Mode> setCurrentMode(
            @Body final Mode newMode
    );

    /**
     * Deletes a {@link Mode}.
     *
     * @param modeId The ID of the {@link Mode} to delete.
     */
    @DELETE("modes/{mode_id}")
    Call<ResponseBody> deleteMode(
            @Path("mode_id") final long modeId
    );

    /**
     * Returns all {@link Device}s grouped by {@link Mode}
     *
     * @param modeId The ID of the {@link Mode} to get the {@link Device}s for.
     */
    @GET("modes/{mode_id}/devices")
    Call<List<Device>> getModeDevices(
            @Path("mode_id") final long modeId
    );

    /**
     * Returns the {@link Mode}s of a {@link Device}.
     *
     * @param deviceId The ID of the {@link Device} to get the {@link Mode}s for.
     */
    @GET("modes/device/{device_id}")
    Call<List<Mode>> getDeviceModes(
            @Path("device_id") final long deviceId
    );

    /**
     * Returns a request that when executed returns the current {@link TeloStatus}
     */
    @GET("base/status")
    Call<TeloStatus> getTeloStatus();

    /**
     * Returns a request that when executed returns all configured {@link ModeTriggers}
     */
    @GET("devices/0/siren_triggers")
    Call<List<ModeTriggers>> getSirenTriggers();

    /**
     * Returns a request that when executed reports the result of a modification of the siren triggers
     */
    @POST("devices/0/siren_triggers/all")
    Call<ResponseBody> setSirenTriggers(
            @Body final CommonArray<SirenTriggerState> sirenTriggerItems
    );

    /**
     * Returns a request that when executed returns the device's notification settings.
     *
     * @param deviceId The ID of the {@link Device} to get the notification settings for.
     */
    @GET("devices/{device_id}/notification_settings")
    Call<NotificationSettings> getDeviceNotificationSettings(
            @Path("device_id") final long deviceId
    );

    /**
     * Returns a request that when executed reports the result of the update to the device's notification settings.
     *
     * @param deviceId   The ID of the {@link Device} to get the notification settings for.
     * @param deviceNotificationSettings The new {@link NotificationSettings} for the {@link Device}.
     */
    @POST("devices/{device_id}/notification_settings")
    Call<BaseModel> setDeviceNotificationSettings(
            @Path("device_id") final long deviceId,
            @Body final NotificationSettings deviceNotificationSettings
    );

    /**
     * Returns a request that when executed reports the result of the update to the device's notification settings.
     *
     * @param deviceId   The ID of the {@link Device} to get the notification settings for.
     * @param mode The ID of the {@link Mode} to get the notification settings for.
     * @param deviceNotificationSettings The new {@link NotificationSettings} for the {@link Device}.
     */
    @POST("devices/{device_id}/notification_settings/{mode_id}")
    Call<BaseModel> setModeNotificationSettings(
            @Path("device_id") final long deviceId,
            @Path("mode_id") final long mode,
            @Body final NotificationSettings deviceNotificationSettings
    );

    /**
     * Returns a request that when executed reports the result of the update to the device's all notification settings.
     *
     * @param deviceId   The ID of the {@link Device} to get the notification settings for.
     * @param deviceNotification The new {@link DeviceNotification} for the {@link Device}.
     */
    @POST("devices/{device_id}/notification_settings/all")
    Call<BaseModel> setAllDeviceNotifications(
            @Path("device_id") final long deviceId,
            @Body final DeviceNotification deviceNotification
    );

    /**
     * Returns a request that when executed reports the result of the request to associate a base with the currently logged in account
     *
     * @param body The request containing the required information
     */
    @POST("base/status")
    Call<BaseModel> pairBase(
            @Body final PairingRequest body
    );

    /**
     * Returns a request that when executed reports the result of the request to pause all notifications
     *
     * @param body The request containing the required information
     */
    @POST("base/status")
    Call<BaseModel> pauseAllNotifications(
            @Body final PauseAllNotificationsRequest body
    );

    /**
     * Returns a request that when executed reports the result of the request to register a new {@link Device}
     *
     * @param body The request containing the new {@link Device} parameters
     */
    @POST("devices/register")
    Call<Device> registerDevice(
            @Body final DeviceRegistrationRequest body
    );

    /**
     * Returns a request that when executed reports the result of the request to set the pin code
     *
     * @param body The request containing the new pin code
     */
    @POST("actioncenter/pin")
    Call<ResponseBody> setPinCode(
            @Body final PinCodeRequest body
    );

    /**
     * Get service status for the base station.
     */
    @GET("service/status")
    Call<ServiceStatus> getServiceStatus();


    /**
     * Sets if automatic {@link Mode} switching is enabled
     *
     * @param schedulingEnabled data about state of scheduling
     */
    @POST("modes/settings")
    Call<SchedulingEnabled> setSchedulingEnabled(@Body final SchedulingEnabled schedulingEnabled);

    /**
     * Returns the state of automatic {@link Mode} switching
     */
    @GET("modes/settings")
    Call<SchedulingEnabled> getSchedulingEnabled();


    /**
     * Updates a {@link Device}
     *
     * @param deviceId The ID of the {@link Device} to update
     * @param device   The {@link Device} with updated values
     */
    @POST("devices/{device_id}")
    Call<BaseModel> updateDevice(
            @Path("device_id") final long deviceId,
            @Body final Device device
    );

    /**
     * Returns the info of a {@link Device}
     *
     * @param deviceId The ID of the {@link Device}
     */
    @GET("devices/{device_id}/info")
    Call<ResponseBody> getDeviceInfo(
            @Path("device_id") final long deviceId
    );

    /**
     * Updates the state of the siren
     *
     * @param params the state to set
     */
    @PUT("actioncenter/siren")
    Call<ResponseBody> updateSirenStatus(
            @Body final ActionCenterUpdate params
    );

    /**
     * Returns the status of the siren
     */
    @GET("actioncenter/siren")
    Call<ActionCenterStatus> getSirenStatus();

    /**
     * Returns siren notification settings
     */
    @GET("base/siren_notifications")
    Call<SirenNotifications> getSirenNotifications();

    /**
     * Sets the siren notification settings
     */
    @POST("base/siren_notifications")
    Call<SirenNotifications> setSirenNotifications(
            @Body final SirenNotifications data
    );

    /**
     * Returns system notification settings
     */
    @GET("base/system_notifications")
    Call<SystemNotifications> getSystemNotifications();

    /**
     * Sets the system notification settings
     */
    @POST("base/system_notifications")
    Call<BaseModel> setSystemNotifications(
            @Body final SystemNotifications data
    );

    /**
     * Returns tamper notification settings
     */
    @GET("devices/{device_id}/device_notifications")
    Call<TamperNotifications> getTamperNotifications(
            @Path("device_id") final long deviceId
    );

    /**
     * Sets the tamper notification settings
     */
    @POST("devices/{device_id}/device_notifications")
    Call<TamperNotifications> setTamperNotifications(
            @Path("device_id") final long deviceId,
            @Body TamperNotifications tamperNotifications
    );

    /**
     * Deletes a {@link Device}
     *
     * @param deviceId The ID of the {@link Device} to delete
     */
    @DELETE("devices/{device_id}")
    Call<BaseModel> deleteDevice(
            @Path("device_id") final long deviceId
    );

    /**
     * Returns the account's information
     */
    @GET("base/account_info")
    Call<AccountInfo> getAccountInfo();

    /**
     * Returns the Base events log entries
     */
    @GET("base/event_log")
    Call<List<DeviceLog>> getBaseEventLog(
            @Query("startTime") final Long startTime,
            @Query("time") final Long endTime,
            @Query("count") final int maxLogCount,
            @Query("filterByName") final String filterString);

    /**
     * Returns the Device events log entries
     */
    @GET("devices/{device_id}/event_log")
    Call<List<DeviceLog>> getDeviceEventLog(
            @Path("device_id") final long deviceId,
            @Query("startTime") final Long startTime,
            @Query("time") final Long endTime,
            @Query("count") final int maxLogCount);

    /**
     * Sends a {@link PinNew} to the backend where it is stored
     *
     * @param pinRequest The pin to save
     */
    @POST("pins")
    Call<PinItem> createPin(
            @Body final PinNew pinRequest
    );

    /**
     * Retrieves a list of the pins stored in the backend
     */
    @GET("pins")
    Call<List<PinItem>> getPins();

    /**
     * Requests a pin to be deleted in the backend
     *
     * @param pinId The id of the pin to delete
     */
    @DELETE("pins/{pinId}")
    @Headers("Connection:close")
    Call<ResponseBody> deletePin(
            @Path("pinId") final int pinId
    );

    /**
     * Updates an existing pin in the backend
     *
     * @param pinId      The id of the pin to update
     * @param pinRequest The {@link PinNew} with the updated values
     */
    @PUT("pins/{pinId}")
    Call<PinItem> updatePin(
            @Path("pinId") final int pinId,
            @Body final PinNew pinRequest
    );

    /**
     * Get gps devices by account.
     *
     * @return Returns all defined {@link GpsDevice}s for the account.
     */
    @GET("geo/gpsdevices")
    Call<List<GpsDevice>> getGpsDevices();

    /**
     * Deletes a {@link GpsDevice}
     *
     * @param deviceIdentificatorParam The identificator of the {@link GpsDevice} to delete
     */
    @DELETE("geo/gpsdevices/{deviceIdentificator}")
    Call<ResponseBody> deleteGpsDevice(
            @Path("deviceIdentificator") final String deviceIdentificatorParam
    );

    /**
     * Updates the name of a {@link GpsDevice}
     *
     * @param deviceIdentificatorParam The identificator of the {@link GpsDevice} to rename
     * @param newGpsDeviceNameParam    The name to set for the {@link GpsDevice}
     */
    @PUT("geo/gpsdevices/{deviceIdentificator}")
    Call<GpsDevice> renameGpsDevice(
            @Path("deviceIdentificator") final String deviceIdentificatorParam,
            @Body final GpsDeviceName newGpsDeviceNameParam
    );

    /**
     * Updates a {@link GpsDevice}
     *
     * @param deviceIdentificatorParam The identificator of the {@link GpsDevice} to update
     * @param newGpsDeviceInfoParam    The new/updated {@link GpsDeviceInfo}
     */
    @PUT("geo/gpsdevices/{deviceIdentificator}")
    Call<GpsDevice> updateGpsDevice(
            @Path("deviceIdentificator") final String deviceIdentificatorParam,
            @Body final GpsDeviceInfo newGpsDeviceInfoParam
    );

    /**
     * Updates a {@link Mode.ModeSchedule} of a specific {@link Mode}
     *
     * @param modeId       The ID of the {@link Mode} the schedule belongs to
     * @param modeSchedule The updated schedule
     */
    @POST("modes/{mode_id}/schedules/update")
    Call<Mode.ModeSchedule> updateModeSchedule(
            @Path("mode_id") final long modeId,
            @Body final Mode.ModeSchedule modeSchedule
    );

    /**
     * Create new mode schedule
     *
     * @param modeId        The ID of the {@link Mode} to create the schedule for
     * @param modeSchedules data for new schedule
     */
    @POST("modes/{mode_id}/schedules")
    Call<Mode.ModeSchedule> createModeSchedule(
            @Path("mode_id") final long modeId,
            @Body final Mode.ModeSchedule modeSchedules
    );


    /**
     * Delete a mode schedule.
     *
     * @param modeId     The ID of the {@link Mode} whose schedule to delete.
     * @param scheduleId The ID of the schedule to delete.
     */
    @DELETE("modes/{mode_id}/schedules/{schedule_id}")
    Call<ResponseBody> deleteModeSchedule(
            @Path("mode_id") long modeId,
            @Path("schedule_id") long scheduleId
    );


    /**
     * Toggle mode back status
     *
     * @param switchBackMode data about switch back mode info
     */
    @POST("modes/switchback")
    Call<SwitchBackStatus> switchBackMode(@Body final SwitchBackMode switchBackMode);

    /**
     * Adds contact for SMS or Email notification
     */
    @POST("base/notification/{contact_type}")
    Call<ResponseBody> addNotificationContact(
            @Path("contact_type") final String contactType,
            @Body final AddNotificationContactRequest body
    );

    /**
     * Returns contacts for SMS or email notification
     *
     * @param contactType contact type.
     */
    @GET("base/notification/{contact_type}")
    Call<List<String>> getNotificationContacts(
            @Path("contact_type") final String contactType
    );

    /**
     * Remove contact from SMS or email notification
     */
    @POST("base/notification/{contact_type}")
    Call<ResponseBody> removeNotificationContact(
            @Path("contact_type") final String contactType,
            @Body final DeleteNotificationContactRequest body
    );

    /**
     * Tests SMS or email notification
     */
    @GET("notification/test/{contact_type}")
    Call<ResponseBody> testNotificationContact(
            @Path("contact_type") final String contactType
    );

    /**
     * Returns the geofencing settings
     */
    @GET("geo/settings")
    Call<GeofencingInfo> getGeofencingSettings();

    /**
     * Sets the geofencing settings
     */
    @POST("geo/settings")
    Call<GeofencingInfo> setGeofencingSettings(@Body GeofencingInfo geofencingInfo);

    @POST("actioncenter/911")
    Call<ResponseBody> callEmergency(@Body EmergencyCallRequest emergencyCallRequest);
}
