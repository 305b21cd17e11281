package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;

import rx.Observable;
import rx.functions.Func1;

/**
 * This class can be used to log errors, and provide a safe default value to recover and
 * continue pushing values up your Observable.
 */
public class CrashlyticsErrorLogger<T> implements Func1<Throwable, Observable<T>> {

    public static final String TAG = "CrashlyticsErrorLogger";
    final T value;

    public CrashlyticsErrorLogger(T value) {
        this.value = value;
    }

    /**
     * Swallows the error: logs it as wtf, then emits the stored value once and completes. That
     * value may be null.
     */
    @Override public Observable<T> call(Throwable t) {
        Sawyer.wtf(TAG, t, "Error in CrashlyticsErrorLogger");

        return Observable.just(value);
    }
}
