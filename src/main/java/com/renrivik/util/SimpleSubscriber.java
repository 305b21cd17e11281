package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;

import rx.Subscriber;

/**
 * A subscriber for callers that only want the items: completion is ignored and an error is
 * logged instead of being thrown on.
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "SimpleSubscriber";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Sawyer.e(TAG, e, "Error in subscription");
    }
}
