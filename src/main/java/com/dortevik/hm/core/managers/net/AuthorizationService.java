package com.dortevik.hm.core.managers.net;

import com.dortevik.hm.core.managers.net.models.AuthOneResponse;
import com.dortevik.hm.core.managers.net.models.AuthTwoResponse;

import retrofit2.Call;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AuthorizationService {
    /**
     * Creates a session.
     *
     * @param appId        the ID of the application
     * @param requestToken the result received from request_token
     * @param expireIn     expiration parameter
     * @param login        user login
     * @param password     user password
     * @param signature    signature
     * @return the request
     */
    @GET("sessions")
    Call<AuthTwoResponse> getSession(
            @Query("request_token") final String requestToken,
            @Query("username") final String login,
            @Query(value = "password", encoded = true) final String password,
            @Query("app_id") final String appId,
            @Query("signature") final String signature,
            @Query("expire_in") final int expireIn);

    /**
     * Deletes a session.
     *
     * @param requestToken the result received from request_token
     * @param signature    signature
     * @return the request
     */
    @DELETE("sessions")
    Call<String> deleteSession(@Query("request_token") final String requestToken,
                               @Query("signature") final String signature);

    /**
     * Requests an OAuth token.
     *
     * @param time      request time
     * @param hardId    device hardId
     * @param appId     the ID of the application
     * @param signature signature
     * @param versionId version
     * @return the request
     */
    @GET("ooauth/request_token")
    Call<AuthOneResponse> requestOAuthToken(@Query("time") final String time,
                                            @Query("hard_id") final String hardId,
                                            @Query("app_id") final String appId,
                                            @Query("signature") final String signature,
                                            @Query("version_id") final String versionId);
}
