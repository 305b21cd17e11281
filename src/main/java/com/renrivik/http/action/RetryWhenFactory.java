/*
 * Produces the function that retryWhen takes, mapping an error stream to a retry-trigger stream.
 */
package com.renrivik.http.action;

import rx.Observable;
import rx.functions.Func1;

public interface RetryWhenFactory {

    Func1<Observable<? extends Throwable>, Observable<?>> create();
}
