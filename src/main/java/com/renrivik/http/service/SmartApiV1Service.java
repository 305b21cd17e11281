/*
 * A decorator that forwards each v1apiCall to a wrapped ApiV1Service. It composes a transform from
 * the TransformGenerator onto the result, so retries and auth apply without callers wiring them.
 */
package com.renrivik.http.service;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.Path;

import rx.Observable;

/**
 * A smart client for making V1 API Calls, hooking up logic for auth, backoff etc. via our transform generator
 */
public class SmartApiV1Service implements ApiV1Service {

    private final TransformGenerator transformGenerator;
    /**
     * Holds whatever ApiV1Service was passed to from, and every call is forwarded to it.
     */
    private final ApiV1Service smartApiV1Service;

    private SmartApiV1Service(final ApiV1Service smartApiV1Service, final TransformGenerator transformGenerator) {
        this.transformGenerator = transformGenerator;
        this.smartApiV1Service = smartApiV1Service;
    }

    /**
     * The constructor is private, so this factory is the only way to build an instance.
     */
    public static SmartApiV1Service from(final ApiV1Service smartApiV1Service, final TransformGenerator transformGenerator) {
        return new SmartApiV1Service(smartApiV1Service, transformGenerator);
    }

    public Observable<Response> v1apiCall(@Path("func") final String api, @FieldMap Map<String, String> entity) {

        // A fresh transform is built per call. With ReAuthTransformGenerator, compose can throw
        // IllegalArgumentException here if the storage lacks refresh support.
        return smartApiV1Service.v1apiCall(api, entity).
                compose(transformGenerator.<Response>getTransform());
    }
}
