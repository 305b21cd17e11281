/*
 * Decides, for each error a retryWhen chain emits, whether to resubscribe after a delay or to pass
 * the error on. A rate-limited Retrofit error waits for the expiration read from the error and
 * resets the count. Other retryable Retrofit errors get a delay from the generator, up to three
 * times in a row. Anything else, or a fourth such error, ends the chain with the error. The retry
 * count and generator state belong to the instance, so every error that instance sees draws on the
 * same budget.
 */
package com.renrivik.http.action;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.http.util.BackoffDelayGenerator;
import com.renrivik.http.util.RetrofitErrorUtility;

import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BackoffRetry implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private static final String TAG = BackoffRetry.class.getSimpleName();

    private final static int INVALID_DELAY = -1;

    private final static int INITIAL_RETRY_INTERVAL = 1000;

    /**
     * Five minutes if read as milliseconds, which is how call() hands generator delays to the
     * timer.
     */
    private final static int MAX_RETRY_INTERVAL = 1000 * 60 * 5;

    private final static int MAX_RETRY_COUNT = 3;

    private final BackoffDelayGenerator generator;

    /**
     * Package-visible and non-final, so same-package code can replace the computation scheduler
     * that the delay timers run on.
     */
    Scheduler timerScheduler;

    RetrofitErrorUtility errorUtility;

    /**
     * Counts jittered retries since the last reset; a readable rate-limit delay or giving up sets
     * it back to zero.
     */
    private int retryCount = 0;

    public BackoffRetry(int initialRetryInterval, int maxRetryInterval) {
        generator = new BackoffDelayGenerator(initialRetryInterval, maxRetryInterval);
        timerScheduler = Schedulers.computation();
        errorUtility = new RetrofitErrorUtility();
    }

    public BackoffRetry() {
        this(INITIAL_RETRY_INTERVAL, MAX_RETRY_INTERVAL);
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> observable) {
        // NOTE - Observable DOES NOT execute the onError() (not the .doOnError()) part of the chain,
        // but instead repeats the original chain of subscribes
        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                long nextDelay = INVALID_DELAY;
                if (throwable instanceof RetrofitError) {
                    RetrofitError error = (RetrofitError) throwable;
                    if (errorUtility.isRateLimited(error)) {
                        // read backoff seconds from the error header and retry
                        long expirationInMillis = errorUtility.getRateLimitExpirationInMillis(error);
                        // toMillis(0) is simply 0 ms, so a negative expiration from the utility is
                        // the case where the header could not be read.
                        if (expirationInMillis < TimeUnit.SECONDS.toMillis(0)) {
                            // if we couldn't read the retry header properly we retry
                            // but use our own jitter policy
                            nextDelay = getNextJitterDelay();
                        } else {
                            // use the HTTP rate limit policy and reset the retry count
                            nextDelay = expirationInMillis;
                            resetRetry();
                        }
                    } else if (errorUtility.shouldRetry(error)) {
                        nextDelay = getNextJitterDelay();
                    }
                }

                // INVALID_DELAY (-1) is the only value below zero that can reach here, so it is
                // the give-up path; for example, a non-Retrofit throwable keeps -1 and is
                // re-emitted.
                if (nextDelay >= TimeUnit.SECONDS.toMillis(0)) {
                    Sawyer.d(TAG, "Retrying again in: %d", nextDelay);
                    // The timer's single emission is what makes retryWhen resubscribe to the
                    // source; the emitted value itself is ignored.
                    return Observable.timer(nextDelay, TimeUnit.MILLISECONDS, timerScheduler);
                } else {
                    // Clearing the state on give-up means a later error on the same instance
                    // starts again from the initial interval and a zero count.
                    resetRetry();
                    return Observable.error(throwable);
                }
            }
        });
    }

    private long getNextJitterDelay() {
        // Trace: calls one to three raise retryCount to 1, 2 and 3 and return generator delays;
        // the fourth call finds 3 and returns -1, which ends the chain.
        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            return generator.getNextDelay();
        } else {
            return INVALID_DELAY;
        }
    }

    private void resetRetry() {
        retryCount = 0;
        generator.reset();
    }
}
