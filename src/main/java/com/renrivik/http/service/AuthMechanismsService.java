/*
 * Retrofit declarations for looking up authentication mechanisms by email and for finishing an IDP
 * transaction with a private key, each returned as an RxJava observable.
 */
package com.renrivik.http.service;

import com.renrivik.http.model.auth.AuthMechanism;
import com.renrivik.http.model.auth.IDPTransactionResult;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface AuthMechanismsService {

    /**
     * The body is read as a list of lists of mechanisms.
     */
    @GET("/v2/authenticate/mechanisms")
    Observable<List<List<AuthMechanism>>> getMechanisms(@Query("email") String email);

    @GET("/v2/authenticate/finish_idp_transaction")
    Observable<IDPTransactionResult> finishIDPTransaction(@Query("private_key") String privateKey);
}
