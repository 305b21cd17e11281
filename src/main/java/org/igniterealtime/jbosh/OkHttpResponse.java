/*
 * Sends one BOSH request body as an XML POST through OkHttp as soon as it is constructed, and
 * exposes the result through blocking getters. The OkHttp callback stores the status code, parsed
 * body or error under a lock, then signals waiting getters. On network failure, when session
 * parameters supply an inactivity period, the request is resent after a delay from a lazily
 * created single-thread scheduler until that window, counted from construction, runs out. After
 * the first success or final failure, waiters are woken and the scheduler is shut down.
 */
package org.igniterealtime.jbosh;

import com.atlassian.android.core.logging.Sawyer;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpResponse implements HTTPResponse {

    private static final String TAG = OkHttpResponse.class.getSimpleName();

    private static final MediaType CONTENT_TYPE = MediaType.parse("text/xml; charset=utf-8");

    private final Lock lock = new ReentrantLock();
    private final Condition responseReceivedLockCondition = lock.newCondition();
    /**
     * Set to true once, on the final success or failure. Getters loop on it to tolerate spurious
     * wakeups.
     */
    private boolean responseWasReceived = false;
    /**
     * Remains -1 if no HTTP response was ever received.
     */
    private int statusCode = -1;
    private AbstractBody body;
    private BOSHException error;

    private final Request request;
    private final OkHttpClient client;

    private Call call;

    /**
     * Volatile because abort may be called from any thread, and its value is read by the scheduled
     * retry runnable.
     */
    private volatile boolean aborted = false;

    private final boolean attemptReconnects;
    /**
     * Set once in the constructor and never reset by retries, so the inactivity window covers all
     * attempts together.
     */
    private long timeOfOriginalRequest;

    /** Max inactivity time (connection can be retried in this time window). */
    private final int maxInactivity;

    /**
     * Keep track of our current "wait" time.
     */
    private int retryWaitInterval = 0;

    /**
     * Random number generator
     */
    private final Random random = new Random();


    private ScheduledExecutorService scheduler;

    public OkHttpResponse(OkHttpClient client, BOSHClientConfig config, CMSessionParams cmParams, AbstractBody body) {
        request = new Request.Builder()
                .url(config.getURI().toString())
                .post(RequestBody.create(CONTENT_TYPE, body.toXML()))
                .build();
        this.client = client;

        timeOfOriginalRequest = System.currentTimeMillis();
        // Retries are enabled only when session parameters carry an inactivity period. A period of
        // 30 seconds becomes 30000 ms.
        attemptReconnects = cmParams != null && cmParams.getInactivityPeriod() != null;
        if (attemptReconnects) {
            maxInactivity = cmParams.getInactivityPeriod().getValue() * 1000;
        } else {
            maxInactivity = -1;
        }
        // Enqueuing here means the request is already in flight when the constructor returns.
        createAndEnqueueCall();
    }

    private void createAndEnqueueCall() {
        // A new Call is needed for every attempt. Replacing the field lets abort cancel the latest
        // attempt.
        call = client.newCall(request);
        call.enqueue(responseCallback);
    }

    public void abort() {
        aborted = true;
        if (call != null) {
            call.cancel();
            error = new BOSHException("HTTP request aborted");
        }
    }

    @Override
    public int getHTTPStatus() throws InterruptedException, BOSHException {
        lock.lock();
        try {
            while (!responseWasReceived) {
                responseReceivedLockCondition.await();
            }
        } finally {
            lock.unlock();
        }

        // The error is read after the lock is released. If it is set, it wins over any stored
        // status code.
        if (error != null) {
            throw error;
        }

        return statusCode;
    }

    @Override
    public AbstractBody getBody() throws InterruptedException, BOSHException {
        lock.lock();
        try {
            while (!responseWasReceived) {
                responseReceivedLockCondition.await();
            }
        } finally {
            lock.unlock();
        }

        if (error != null) {
            throw error;
        }

        return body;
    }

    /**
     * Failures and responses run on OkHttp threads. Every write to the shared result fields
     * happens under the lock.
     */
    private final Callback responseCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            lock.lock();
            long currentTime = System.currentTimeMillis();
            try {
                // Gives up when the request was aborted, retries are off or the window since the
                // first attempt has run out.
                // It marks the response as received so that blocked getters wake and throw.
                if (aborted || !attemptReconnects
                        || currentTime - timeOfOriginalRequest >= maxInactivity) {
                    Sawyer.w(TAG, e, "BOSH request failed . Not retrying.");

                    // Setting aborted also makes any pending scheduled retry take the give-up path
                    // instead of enqueuing again.
                    abort();

                    Sawyer.e(
                            TAG,
                            e,
                            "Could not obtain BOSH response");
                    error = new BOSHException(
                            "Could not obtain response", e);
                    responseWasReceived = true;
                    responseReceivedLockCondition.signalAll();
                    shutdownScheduler();
                    return;
                }

                // The first retry waits one second; later ones wait a random time,
                // capped by what is left of the inactivity window.
                int timeTillInactive = (int) ((timeOfOriginalRequest + maxInactivity) - currentTime - 1000);
                if (timeTillInactive < 0)
                    timeTillInactive = 0;
                if (retryWaitInterval == 0) {
                    retryWaitInterval = 1000;
                } else {
                    // retry within this time window.
                    retryWaitInterval = Math.min(
                            timeTillInactive,
                            random.nextInt(retryWaitInterval * 3) + 1000);
                }


                Sawyer.w(
                        TAG, e,
                        "BOSH request failed . Retrying in %d ms.",
                        retryWaitInterval);
                getScheduler().schedule(
                        new Runnable() {
                            public void run() {
                                // An abort during the wait is routed back through onFailure, which
                                // now takes the give-up path and wakes blocked getters.
                                if (aborted) {
                                    onFailure(OkHttpResponse.this.call, new IOException("HTTP request aborted"));
                                } else {
                                    createAndEnqueueCall();
                                }
                            }
                        }, retryWaitInterval, TimeUnit.MILLISECONDS);

            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            lock.lock();
            try {
                statusCode = response.code();
                // Parse failures from StaticBody arrive as BOSHException and are stored for the
                // getters. Other runtime exceptions are stored and then rethrown to OkHttp.
                String messageBody = response.body().string();
                body = StaticBody.fromString(messageBody);
            } catch (RuntimeException ex) {
                abort();
                Sawyer.e(TAG, ex, "Exception during BOSH request");
                error = new BOSHException("Could not obtain response", ex);
                throw ex;
            } catch (BOSHException ex) {
                error = ex;
                Sawyer.e(TAG, ex, "Exception during BOSH request");
            } finally {
                // Runs on every outcome, so getters always wake after a response arrives, even
                // when parsing failed.
                responseWasReceived = true;
                responseReceivedLockCondition.signalAll();
                shutdownScheduler();
                lock.unlock();
            }
        }
    };

    /**
     * Synchronized so concurrent callers share a single scheduler, created only on the first
     * retry.
     */
    private synchronized ScheduledExecutorService getScheduler() {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
        }

        return scheduler;
    }

    /**
     * Does nothing if no retry was ever scheduled.
     */
    private synchronized void shutdownScheduler() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }
}
