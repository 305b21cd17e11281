/*
 * Wraps a token-related AuthService so every call passes through the shared transform, and adds
 * refreshAuthToken, which hands out a usable OAuth token from UpdatingCoralTokenStorage. A refresh
 * token must be stored, or the result is a TokenExpiredException. The stored OAuth token is reused
 * while the clock is at or before its expiration time. Otherwise, or when a refresh is forced,
 * doRefresh asks the server for a new one through the blocking getOAuthTokenWithRefreshToken path.
 * A static lock plus a re-check of the stored token keeps concurrent callers from refreshing more
 * than once, and the outcome is written back to storage.
 */
package com.renrivik.http.service;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.http.RenriVikClient;
import com.renrivik.http.UpdatingCoralTokenStorage;
import com.renrivik.http.model.auth.OauthRefreshRequest;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.http.model.auth.TokenCreationResponse;

import retrofit.http.Body;
import retrofit.http.Path;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class SmartAuthService implements AuthService {
    public final static String TAG = SmartAuthService.class.getSimpleName();
    /**
     * Static, so it serializes refreshes across every instance of this class, not only within one.
     */
    private static final Object LOCK = new Object();

    /**
     * Underlying service that each method delegates to; the transform is applied to its results.
     */
    AuthService retrofitService;

    private final TransformGenerator transformGenerator;
    private final UpdatingCoralTokenStorage coralTokenStorage;
    private final Scopes scopes;

    private SmartAuthService(final AuthService retrofitService,
                             final TransformGenerator transformGenerator,
                             final UpdatingCoralTokenStorage coralTokenStorage,
                             final Scopes scopes) {
        this.transformGenerator = transformGenerator;
        this.retrofitService = retrofitService;
        this.coralTokenStorage = coralTokenStorage;
        this.scopes = scopes;
    }

    public static SmartAuthService from(final AuthService retrofitService,
                                        final TransformGenerator transformGenerator,
                                        final UpdatingCoralTokenStorage coralTokenStorage,
                                        final Scopes scopes) {
        return new SmartAuthService(retrofitService, transformGenerator, coralTokenStorage, scopes);
    }

    @Override public Observable<Void> revokeToken(@Path("id") String id) {
        return retrofitService.revokeToken(id)
                .compose(transformGenerator.<Void>getTransform());
    }

    /**
     * Wraps the synchronous underlying call in an Observable so nothing is sent until
     * subscription; it emits whatever that call returns, null included, then completes.
     */
    public Observable<TokenCreationResponse> getTokenWithRefreshToken(@Body final OauthRefreshRequest request) {
        return Observable.create(new Observable.OnSubscribe<TokenCreationResponse>() {
            @Override public void call(final Subscriber<? super TokenCreationResponse> subscriber) {
                subscriber.onNext(retrofitService.getOAuthTokenWithRefreshToken(request));
                subscriber.onCompleted();
            }
        }).compose(transformGenerator.<TokenCreationResponse>getTransform());
    }

    @Override public TokenCreationResponse getOAuthTokenWithRefreshToken(@Body final OauthRefreshRequest request) {
        // Blocks the calling thread until the wrapped call emits, so the transform still runs on
        // this synchronous path.
        return getTokenWithRefreshToken(request).toBlocking().first();
    }

    @Override public Observable<TokenCreationResponse> getOAuthTokenWithRefreshTokenAsync(@Body final OauthRefreshRequest request) {
        return retrofitService.getOAuthTokenWithRefreshTokenAsync(request)
                .compose(transformGenerator.<TokenCreationResponse>getTransform());
    }

    public Observable<String> refreshAuthToken(final boolean forceRefresh) {
        // getRefreshToken() is read once here, when refreshAuthToken is called, not when the
        // result is subscribed to.
        return Observable.just(coralTokenStorage.getRefreshToken())
                .flatMap(new Func1<String, Observable<String>>() {
            @Override public Observable<String> call(final String token) {
                // No refresh token means nothing can be renewed, so the chain ends with
                // TokenExpiredException and the second step never runs.
                if (token == null) {
                    Sawyer.d(TAG, "No refresh token!");
                    return Observable.error(new RenriVikClient.TokenExpiredException());
                } else {
                    Sawyer.d(TAG, "Returning refresh token!");
                    return Observable.just(coralTokenStorage.getRefreshToken());
                }
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override public Observable<String> call(final String token) {
                // forceRefresh skips the expiry test; otherwise the stored OAuth token is returned
                // as is while it is still valid.
                if (isTokenTimeExpired(coralTokenStorage) || forceRefresh) {
                    return doRefresh();
                } else {
                    Sawyer.d(TAG, "didn't need a refresh!");
                    return Observable.just(coralTokenStorage.getOAuthToken());
                }
            }
        });
    }

    /**
     * Counts a missing token as expired; otherwise the token is valid up to and including
     * expirationTime(), compared against System.currentTimeMillis(). With an expiration of 1000, a
     * clock of 1000 gives false and 1001 gives true.
     */
    private boolean isTokenTimeExpired(final UpdatingCoralTokenStorage coralTokenStorage) {
        final String oAuthToken = coralTokenStorage.getOAuthToken();
        if (oAuthToken == null) {
            Sawyer.d(TAG, "Auth token was null!");
            return true;
        }
        if (System.currentTimeMillis() <= coralTokenStorage.expirationTime()) {
            return false;
        }
        return true;
    }

    private Observable<String> doRefresh() {
        final OauthRefreshRequest refreshTokenRequest = OauthRefreshRequest.getRefreshTokenRequest(coralTokenStorage, scopes);
        // Captured before taking the lock; if another thread refreshes while this one waits, the
        // stored token will differ from this value.
        final String currentToken = coralTokenStorage.getOAuthToken();
        // Re-check for the need of a refresh within a synchronized block so that only one refresh is done.
        synchronized (LOCK) {
            Sawyer.d(TAG, "In sync block on thread! %s CurrentToken was %s ACUTAL is ", Thread.currentThread().getName(), currentToken, coralTokenStorage.getOAuthToken());
            // A null or unchanged token means no other thread replaced it, so this thread performs
            // the refresh; a different token means one already did, and that token is reused.
            if (coralTokenStorage.getOAuthToken() == null || coralTokenStorage.getOAuthToken().equals(currentToken)) {
                Sawyer.d(TAG, "Check was still needed a new token!");
                // The call to getOAuthTokenWithRefreshToken can return null
                final TokenCreationResponse response = getOAuthTokenWithRefreshToken(refreshTokenRequest);
                if (response == null || response.accessToken == null) {
                    // The refresh failed; clear the stored token.
                    Sawyer.d(TAG, "Response token was null! %s", Thread.currentThread().getName());
                    coralTokenStorage.updateAuthToken(null, 0);
                    return Observable.error(new RenriVikClient.TokenExpiredException());
                } else {
                    // Stores the new token together with the response's expiresIn.
                    coralTokenStorage.updateAuthToken(response.accessToken, response.expiresIn);
                    Sawyer.d(TAG, "Exit sync block %s", Thread.currentThread().getName());
                    return Observable.just(response.accessToken);
                }
            } else {
                if (coralTokenStorage.getOAuthToken() == null) {
                    return Observable.error(new RenriVikClient.TokenExpiredException());
                }
                Sawyer.d(TAG, "Exit sync block %s", Thread.currentThread().getName());
            }
        }
        // Reached when another thread has already refreshed; returns the token it stored.
        return Observable.just(coralTokenStorage.getOAuthToken());
    }

}
