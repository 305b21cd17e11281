/*
 * Adds a retry policy in front of the parent's auth handling. Each wrapped observable is first
 * given the retryWhen handler from the injected RetryWhenFactory, and then the whole retried chain
 * goes through applyAuth.
 */
package com.renrivik.http.service;

import com.renrivik.http.CoralTokenStorage;
import com.renrivik.http.action.RetryWhenFactory;

import rx.Observable;

public class BackOffAndReAuthTransformGenerator extends ReAuthTransformGenerator {

    public static final String TAG = "BackOffAndReAuthTransformGenerator";
    private final RetryWhenFactory retryFactory;

    public BackOffAndReAuthTransformGenerator(final CoralTokenStorage tokenStorage,
                                              final SmartAuthService smartAuthService,
                                              final RetryWhenFactory retryFactory) {
        super(tokenStorage, smartAuthService);
        this.retryFactory = retryFactory;
    }

    @Override
    public <T> Observable.Transformer<T, T> getTransform() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(final Observable<T> observable) {
                // Order matters here: the backoff retries resubscribe only the raw request.
                // applyAuth then wraps that chain, so a token is refreshed before the first
                // subscription. It throws IllegalArgumentException at compose time if the token
                // storage lacks refresh.
                return observable.retryWhen(retryFactory.create())
                        .compose(applyAuth());
            }
        };
    }
}
