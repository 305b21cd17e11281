/*
 * Fetches flags and dismisses one by posting a request body.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.FlagDismissRequest;
import com.renrivik.http.model.FlagResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

import rx.Observable;

public interface FlagService {

    /**
     * Void means only completion or error matters to callers.
     */
    @POST("/v2/flag/dismiss")
    Observable<Void> dismiss(@Body FlagDismissRequest flagDismissRequest);

    @GET("/v2/flag")
    Observable<FlagResponse> get();

}
