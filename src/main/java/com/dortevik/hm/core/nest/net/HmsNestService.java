/*
 * Retrofit interface for the Nest HTTP endpoints: auth info, auth callback, auth deletion,
 * structure fetch, saving chosen structures and a sync trigger. Each method returns a Call that
 * does nothing until the caller executes or enqueues it. Typed bodies such as NestAuthInfo and
 * Structures are converted by the Retrofit instance's converter.
 */
package com.dortevik.hm.core.nest.net;

import com.dortevik.hm.core.nest.models.NestAuthInfo;
import com.dortevik.hm.core.nest.models.Structures;
import com.dortevik.hm.core.nest.models.UserStructures;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HmsNestService
{
    @GET("nest_protect/auth/info")
    Call<NestAuthInfo> getAuthInfo();

    /**
     * The three arguments go out as the query parameters state, authCode and code, named by the
     * annotations and not by the Java parameter names.
     */
    @GET("nest_protect/auth/callback")
    Call<ResponseBody> authCallback(
            @Query("state") String googleUserId,
            @Query("authCode") String accessTokeCode,
            @Query("code") String base64Key);

    @DELETE("nest_protect/auth")
    Call<ResponseBody> deleteAuth();

    /**
     * Asks the server for an unencoded body by setting Accept-Encoding to identity.
     */
    @GET("nest_protect/structures")
    @Headers("Accept-Encoding: identity")
    Call<Structures> getStructures();

    @POST("nest_protect/structures/user")
    Call<ResponseBody> saveUserStructures(@Body UserStructures userStructures);

    @POST("home_monitoring/service/sync/nest")
    Call<ResponseBody> syncNest();

}
