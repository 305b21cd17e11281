/*
 * Each create() returns a new BackoffRetry with default intervals, so callers never share a retry
 * count.
 */
package com.renrivik.http.action;

import rx.Observable;
import rx.functions.Func1;

/**
 * Backoff and retry factory
 */
public class BackoffRetryFactory implements RetryWhenFactory {


    @Override
    public Func1<Observable<? extends Throwable>, Observable<?>> create() {
        return new BackoffRetry();
    }
}
