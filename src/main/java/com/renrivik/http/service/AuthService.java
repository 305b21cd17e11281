package com.renrivik.http.service;

import com.renrivik.http.model.auth.OauthRefreshRequest;
import com.renrivik.http.model.auth.TokenCreationResponse;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface AuthService {

    /**
     * Shared by both refresh calls and, with /{id} appended, by revoke.
     */
    String V2_OAUTH_TOKEN = "/v2/oauth/token";

    @POST(V2_OAUTH_TOKEN)
    Observable<TokenCreationResponse> getOAuthTokenWithRefreshTokenAsync(@Body OauthRefreshRequest request);

    /**
     * Blocking form of the call above, run on the calling thread. It returns the parsed body
     * directly instead of an Observable.
     */
    @POST(V2_OAUTH_TOKEN)
    TokenCreationResponse getOAuthTokenWithRefreshToken(@Body OauthRefreshRequest request);

    /**
     * The response body should be expected to be NULL on success. The http status code will inform the app on
     * whether token was successfully revoked or not.
     * @param tokenId the access token
     */
    @DELETE(V2_OAUTH_TOKEN + "/{id}")
    Observable<Void> revokeToken(@Path("id") final String tokenId);
}
