/*
 * Wraps an AuthMechanismsService and forwards both calls, composing a freshly built transform from
 * the TransformGenerator onto each result. Retry or auth behaviour therefore comes entirely from
 * the supplied generator. The factory returns the interface type, so callers cannot tell this
 * wrapper from a plain client.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.auth.AuthMechanism;
import com.renrivik.http.model.auth.IDPTransactionResult;

import java.util.List;

import retrofit.http.Query;

import rx.Observable;

/**
 * A smart client for auth mechanisms endpoints.
 */
public class SmartAuthMechanismsService implements AuthMechanismsService {

    private final TransformGenerator transformGenerator;
    /**
     * The wrapped client; each request goes out through it.
     */
    private final AuthMechanismsService passthroughService;

    private SmartAuthMechanismsService(final AuthMechanismsService authMechanismsService,
                                       final TransformGenerator transformGenerator) {
        this.passthroughService = authMechanismsService;
        this.transformGenerator = transformGenerator;
    }

    /**
     * The constructor is private, so this is the only entry point. The return type hides the
     * wrapper behind the interface.
     */
    public static AuthMechanismsService from(final AuthMechanismsService authMechanismsService,
                                             final TransformGenerator transformGenerator) {
        return new SmartAuthMechanismsService(authMechanismsService, transformGenerator);
    }

    @Override
    public Observable<List<List<AuthMechanism>>> getMechanisms(@Query("email") String email) {
        // The explicit type argument makes getTransform produce a transformer matching the nested
        // list type. Without it, inference in this argument position would not match.
        return passthroughService.getMechanisms(email).compose(transformGenerator.<List<List<AuthMechanism>>>getTransform());
    }

    @Override
    public Observable<IDPTransactionResult> finishIDPTransaction(@Query("private_key") String privateKey) {
        // Same pattern, typed to IDPTransactionResult.
        return passthroughService.finishIDPTransaction(privateKey).compose(transformGenerator.<IDPTransactionResult>getTransform());
    }
}
