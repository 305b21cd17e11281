/*
 * Retrofit declarations for reading and patching read state. The variants with
 * expand=items.unreadCount fill the unreadCount object of each ReadStateItem.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.ReadStateRequest;
import com.renrivik.http.model.readstate.ReadStateItems;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PATCH;

import rx.Observable;

public interface ReadStateService {

    /**
     * JSON Patch media type; the body is sent as an array of patch operations.
     */
    String CONTENT_TYPE_JSON_PATCH = "Content-Type: application/json-patch+json";

    @GET("/v2/readstate")
    Observable<ReadStateItems> getReadState();

    @GET("/v2/readstate?expand=items.unreadCount")
    Observable<ReadStateItems> getReadStateWithExpandedCounts();

    /**
     * Returns the raw Response, so callers read the status and parse any body themselves.
     */
    @Headers(CONTENT_TYPE_JSON_PATCH)
    @PATCH("/v2/readstate")
    Observable<Response> updateReadState(@Body List<ReadStateRequest.ReadStateOperation> operations);

    /**
     * The same patch as updateReadState, but the server is asked to include expanded unread counts
     * in the reply body.
     */
    @Headers(CONTENT_TYPE_JSON_PATCH)
    @PATCH("/v2/readstate?expand=items.unreadCount")
    Observable<Response> updateAndGetReadState(@Body List<ReadStateRequest.ReadStateOperation> operations);
}
