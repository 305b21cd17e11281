/*
 * Fetches the server's feature set from /api/features.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.ServerFeatures;

import retrofit.http.GET;

import rx.Observable;

public interface ServerFeaturesService {
    @GET("/api/features")
    Observable<ServerFeatures> getFeatures();
}
