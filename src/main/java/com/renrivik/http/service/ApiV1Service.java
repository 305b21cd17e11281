package com.renrivik.http.service;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

/**
 * Thin client to actually make the V1 API Call
 * <p>
 * This interface will have its functionality wrapped by {@link com.renrivik.http.service.SmartApiV1Service} so that it works
 * sensibly with our access tokens.
 * <p>
 * Code should always talk to the smart service, and never directly with this client to avoid manually having to
 * handle: reauth, exponential backoff etc.
 */
public interface ApiV1Service {

    /**
     * Makes a V1 API Call
     *
     * @param api    the api CallName
     * @param entity the form entity
     * @return the response from RenriVik
     */
    @FormUrlEncoded
    @POST("/api/{func}")
    Observable<Response> v1apiCall(@Path("func") String api, @FieldMap() final Map<String, String> entity);

}
