/*
 * Retrofit declarations of the HTTP endpoints under home_monitoring, covering account and device
 * sync, simple auth, livestream recording and playback, service settings, timelines and video URL
 * reset. Each method returns an unexecuted Call that the caller must enqueue or execute. Most
 * calls yield a raw ResponseBody that the caller interprets. The livestream, settings, timeline
 * and reset calls are bound to typed models. Each {name} placeholder in a path is filled from the
 * @Path parameter with the same name, and @Query values are appended to the query string.
 */
package com.dortevik.hm.core.butterfleye.net;

import com.dortevik.hm.core.models.LiveStreamResponse;
import com.dortevik.hm.core.models.ServiceSettings;
import com.dortevik.hm.core.models.VideoList;
import com.dortevik.hm.core.models.VideoResetEntry;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HmsButterfleyeService {

    /**
     * The device id fills the path and the udid goes into the query string. For example,
     * keepAlive(42, "abc") requests PUT home_monitoring/devices/42/keep_alive?device_udid=abc.
     */
    @PUT("home_monitoring/devices/{deviceId}/keep_alive")
    public abstract Call<ResponseBody> keepAlive(@Path("deviceId") long deviceId,
        @Query("device_udid") String deviceUdid);

    @POST("home_monitoring/service/sync/butterfleye")
    public abstract Call<ResponseBody> syncAccount();

    @POST("home_monitoring/devices/{deviceId}/butterfleye/sync")
    public abstract Call<ResponseBody> syncDevice(@Path("deviceId") long deviceId);

    @POST("home_monitoring/service/simple_auth/butterfleye")
    public abstract Call<ResponseBody> postSimpleAuth(@Body ButterfleyeAuthRequest authRequest);

    /**
     * Unlike postSimpleAuth, the new username and the password travel as query parameters rather
     * than in a JSON body.
     */
    @PUT("home_monitoring/service/simple_auth/butterfleye")
    public abstract Call<ResponseBody> updateSimpleAuth(@Query("newUsername") String newUsername,
        @Query("password") String password);

    @DELETE("home_monitoring/service/simple_auth/butterfleye")
    public abstract Call<ResponseBody> deleteSimpleAuth();

    @PUT("home_monitoring/devices/{deviceId}/start_livestream_recording")
    public abstract Call<ResponseBody> startLivestreamRecording(@Path("deviceId") long deviceId);

    @DELETE("home_monitoring/devices/{deviceId}/stop_livestream_recording")
    public abstract Call<ResponseBody> stopLivestreamRecording(@Path("deviceId") long deviceId);

    @GET("home_monitoring/devices/{deviceId}/butterfleye/livestream")
    public abstract Call<LiveStreamResponse> getLivestream(@Path("deviceId") long deviceId);

    @GET("home_monitoring/service/settings/butterfleye")
    public abstract Call<ServiceSettings> getServiceSettings();

    /**
     * Sends the whole ServiceSettings object as the body. It is the same model that
     * getServiceSettings returns, so a read-modify-write round trip uses one type.
     */
    @PUT("home_monitoring/service/settings/butterfleye")
    public abstract Call<ResponseBody> saveServiceSettings(@Body ServiceSettings serviceSettings);

    @DELETE("home_monitoring/devices/{deviceId}/stop_livestream")
    public abstract Call<ResponseBody> stopLivestream(@Path("deviceId") long deviceId);

    @GET("home_monitoring/service/timeline")
    public abstract Call<VideoList> getTimeline(@Query("startTime") long startTime, @Query("endTime") long endTime, 
        @Query("count") int count);

    @GET("home_monitoring/devices/{device_id}/timeline")
    public abstract Call<VideoList> getDeviceTimeline(@Path("device_id") long deviceId,
        @Query("startTime") long startTime,
        @Query("endTime") long endTime, @Query("count") int count);

    /**
     * Fresh presigned URLs for one recorded video, whose old ones have expired. This version names no
     * endpoint for it; the path is this build's.
     */
    @PUT("home_monitoring/devices/{deviceId}/videos/{videoId}/reset_url")
    public abstract Call<VideoResetEntry> resetVideoUrl(@Path("deviceId") String deviceId,
        @Path("videoId") String videoId, @Query("autoPlay") boolean autoPlay);
}
