/*
 * Declares the professional home monitoring HTTP routes as a Retrofit interface, from which
 * Retrofit generates the implementation that turns each method into one request under the
 * home_monitoring/pro prefix. Several paths are shared by different verbs: call_list is read with
 * GET, added to with POST, edited with PATCH and removed with DELETE, while alert and safeword
 * each pair a read with a cancel or a write. Paths have no leading slash, so Retrofit resolves
 * them relative to the configured base URL.
 */
package com.dortevik.hm.core.promonitoring.net;

import com.dortevik.hm.core.models.CommonArray;
import com.dortevik.hm.core.models.ModeTriggers;
import com.dortevik.hm.core.models.Trigger;
import com.dortevik.hm.core.promonitoring.models.Agency;
import com.dortevik.hm.core.promonitoring.models.Agreement;
import com.dortevik.hm.core.promonitoring.models.Availability;
import com.dortevik.hm.core.promonitoring.models.Distress;
import com.dortevik.hm.core.promonitoring.models.EmergencyContact;
import com.dortevik.hm.core.promonitoring.models.EmergencyContactList;
import com.dortevik.hm.core.promonitoring.models.HomeLocationConfirmed;
import com.dortevik.hm.core.promonitoring.models.HomeLocationEntered;
import com.dortevik.hm.core.promonitoring.models.HomeLocationIn;
import com.dortevik.hm.core.promonitoring.models.HomeLocationOut;
import com.dortevik.hm.core.promonitoring.models.HomeLocationValidation;
import com.dortevik.hm.core.promonitoring.models.Permit;
import com.dortevik.hm.core.promonitoring.models.PracticeModeIn;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringEnabled;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringStatus;
import com.dortevik.hm.core.promonitoring.models.Safeword;
import com.dortevik.hm.core.promonitoring.models.TokenDTO;

import java.util.List;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface for the professional monitoring endpoints; every call returns a Call wrapper
 * whose behaviour is defined elsewhere.
 */
public interface HmsProMonitoringService {

    @GET("home_monitoring/pro")
    Call<ProMonitoringStatus> getProMonitoringStatus();

    /**
     * A Void result discards the response body, so callers can judge the outcome only from the
     * HTTP status.
     */
    @POST("home_monitoring/pro/switch")
    Call<Void> setEnabledProMonitoring(@Body ProMonitoringEnabled monitoringEnabled);

    /**
     * The region argument is substituted into the path segment and URL-encoded by Retrofit.
     */
    @GET("home_monitoring/pro/availability/{region}")
    Call<Availability> getRegionAvailability(@Path("region") String region);

    @POST("home_monitoring/pro/address/validate")
    Call<HomeLocationValidation> validateHomeLocation(@Body HomeLocationIn address);

    /**
     * Both save routes answer with a TokenDTO and differ only in path and in the address model
     * they send.
     */
    @POST("home_monitoring/pro/address/save/confirmed")
    Call<TokenDTO> saveConfirmedHomeLocation(@Body HomeLocationConfirmed address);

    @POST("home_monitoring/pro/address/save/entered")
    Call<TokenDTO> saveEnteredHomeLocation(@Body HomeLocationEntered address);

    @POST("home_monitoring/pro/agreement")
    Call<Agreement> saveAgreement(@Body Agreement agreement);

    @GET("home_monitoring/pro/agencies")
    Call<List<Agency>> getAgencies();

    /**
     * The agency id fills the path while the permit goes in the request body through the
     * configured converter.
     */
    @PUT("home_monitoring/pro/agencies/{agencyId}/permits")
    Call<Void> addPermit(@Path("agencyId") long agencyId, @Body Permit permit);

    @GET("home_monitoring/pro/triggers")
    Call<java.util.List<ModeTriggers>> getEmergencyTriggers();

    /**
     * Triggers for one mode are sent wrapped in CommonArray rather than as a bare list, so the
     * body takes whatever shape that wrapper serializes to.
     */
    @PUT("home_monitoring/pro/triggers/{modeId}")
    Call<Void> saveEmergencyTriggers(@Path("modeId") long modeId,
                                    @Body CommonArray<Trigger> triggers);

    /**
     * Sends the whole contact list in one PUT, unlike the single-contact PATCH and POST on
     * call_list.
     */
    @PUT("home_monitoring/pro/call_list_batch")
    Call<Void> updateEmergencyContactList(@Body EmergencyContactList contactList);

    @PATCH("home_monitoring/pro/call_list")
    Call<Void> updateEmergencyContact(@Body EmergencyContact contact);

    /**
     * mobileName becomes a query parameter, and Retrofit leaves it out of the URL when the
     * argument is null.
     */
    @DELETE("home_monitoring/pro/alert")
    Call<Void> cancelAlert(@Query("mobileName") String mobileName);

    @GET("home_monitoring/pro/call_list")
    Call<List<EmergencyContact>> getEmergencyContacts();

    @POST("home_monitoring/pro/call_list")
    Call<Void> addEmergencyContact(@Body EmergencyContact contact);

    @HTTP(method = "DELETE", path = "home_monitoring/pro/call_list", hasBody = true)
    Call<Void> deleteEmergencyContact(@Body EmergencyContact contact);

    @POST("home_monitoring/pro/distress")
    Call<Void> sendDistressSignal(@Body Distress squad);

    @GET("home_monitoring/pro/safeword")
    Call<Safeword> getSafeword();

    @POST("home_monitoring/pro/safeword")
    Call<Void> saveSafeword(@Body Safeword safeword);

    @GET("home_monitoring/pro/alert")
    Call<ProMonitoringAlertStatus> getAlertStatus();

    @GET("home_monitoring/pro/address")
    Call<HomeLocationOut> getHomeLocation();

    /**
     * Practice mode is changed through the status route rather than a route of its own.
     */
    @POST("home_monitoring/pro/status")
    Call<Void> updatePracticeMode(@Body PracticeModeIn status);
}
