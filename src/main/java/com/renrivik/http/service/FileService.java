/*
 * Fetches a signed URL for a stored file, optionally for its thumbnail.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.SignedFileResponse;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface FileService {

    String ACCEPT_APPLICATION_JSON = "Accept: application/json";

    @GET("/v2/file/{id}")
    @Headers(ACCEPT_APPLICATION_JSON)
    Observable<SignedFileResponse> getSignedFileUrl(@Path("id") String permUrlId,
                                                    @Query("thumbnail") boolean thumbnail);

}
