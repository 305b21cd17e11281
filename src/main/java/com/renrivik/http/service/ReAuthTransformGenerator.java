/*
 * Builds RxJava transformers that run a token refresh before a request and allow one more attempt
 * after a TokenExpiredException. getTransform only composes applyAuth. applyAuth subscribes to
 * refreshAuthToken(false) and starts the source request for each emitted token.
 * getRetryWhenFunction answers a first expiry error with refreshAuthToken(true), and that emission
 * resubscribes the request. The refresh capability is captured once from the token storage when
 * the generator is built.
 */
package com.renrivik.http.service;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.http.CoralTokenStorage;
import com.renrivik.http.RenriVikClient;

import rx.Observable;
import rx.functions.Func1;

public class ReAuthTransformGenerator implements TransformGenerator {

    public static final String TAG = "ReAuthTransformGenerator";
    /**
     * It is read once here, so later changes in the storage's refresh support go unseen.
     */
    private final boolean supportsRefresh;
    private final SmartAuthService authService;

    public ReAuthTransformGenerator(final CoralTokenStorage tokenStorage, final SmartAuthService smartAuthService) {
        supportsRefresh = tokenStorage.supportsRefresh();
        authService = smartAuthService;
    }

    public <T> Observable.Transformer<T, T> getTransform() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(final Observable<T> observable) {
                return observable.compose(applyAuth());
            }
        };
    }

    public <T> Observable.Transformer<T, T> applyAuth() {
        // This check runs when the transformer is built, for example inside compose, not when the
        // request is subscribed.
        if (!supportsRefresh) {
            throw new IllegalArgumentException("applyAuth was called with a token storage that did not support refresh!");
        }
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(final Observable<T> observable) {
                // The emitted token string is ignored. If this refresh completes without emitting,
                // flatMap never subscribes to the request. If it errors, the request never runs
                // and that error reaches the subscriber.
                return authService.refreshAuthToken(false)
                        .flatMap(new Func1<String, Observable<T>>() {
                            @Override
                            public Observable<T> call(final String s) {
                                return observable.retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                                    @Override
                                    public Observable<?> call(final Observable<? extends Throwable> errors) {
                                        return getRetryWhenFunction(errors);
                                    }
                                });
                            }
                        });
            }
        };
    }

    public Observable<?> getRetryWhenFunction(final Observable<? extends Throwable> errors) {
        return errors.flatMap(new Func1<Throwable, Observable<?>>() {
            // A new counter exists for each subscription of the retried chain and is shared by its
            // resubscriptions. For example, a first expiry error makes it 1 and triggers a
            // refresh, and a second expiry error makes it 2, so the error is passed on.
            public int retryCount = 0;

            @Override
            public Observable<?> call(final Throwable error) {
                Sawyer.d(TAG, "Retrying!");
                retryCount++;
                // Any other error also bumps the counter, but it ends the stream at once anyway.
                if (retryCount <= 1 && error instanceof RenriVikClient.TokenExpiredException) {
                    // Each emission from this refresh makes retryWhen resubscribe the original
                    // request. If the refresh errors, the chain ends with that error.
                    return authService.refreshAuthToken(true);
                }

                Sawyer.d(TAG, "out of retries or not a correct error");
                return Observable.error(error);
            }
        });
    }
}
