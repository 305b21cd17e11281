/*
 * Okhttp callback that turns one HTTP call into exactly one final outcome: a parsed result through
 * onResultReceived or a CoralApiError through onCoralError. A network failure, a 408 or a 5xx
 * response is re-sent after a delay while retryCount is below Constants.CORAL_RETRY_COUNT. The
 * same callback instance is enqueued again, so its count carries across attempts. Any status in
 * successCodes is parsed into the class passed in. Every other status becomes an error. The delay
 * generator and the retry scheduler are static, so all callbacks share them.
 */
package com.renrivik.api;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrivik.Constants;
import com.renrivik.http.util.BackoffDelayGenerator;
import com.renrivik.model.CoralApiError;
import com.renrivik.util.DebugLog;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class CoralApiCallback<T> implements com.squareup.okhttp.Callback {
    private static final String TAG = "CoralApiCallback";

    // Shared object mapper, created lazily
    private static ObjectMapper _objectMapper;

    /**
     * Static, so every callback draws its delays from the same generator.
     */
    protected static BackoffDelayGenerator delayGenerator = new BackoffDelayGenerator(1000, 500);
    /**
     * All callbacks share one single-thread scheduler used only to delay retries.
     */
    private static ScheduledThreadPoolExecutor _retryScheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * Per-instance count of retries already scheduled. It is compared against
     * Constants.CORAL_RETRY_COUNT before each new retry.
     */
    private int retryCount = 0;

    private final OkHttpClient _client;
    Class<T> _clazz;
    private final List<Integer> successCodes;

    public CoralApiCallback(OkHttpClient client, Class<T> clazz, Integer... successCodes) {
        _client = client;
        _clazz = clazz;
        // With no success codes given the list is empty, so every response that is not retried
        // goes to the error path.
        this.successCodes = Arrays.asList(successCodes);
    }

    static ObjectMapper getMapper() {
        if (_objectMapper == null)
            _objectMapper = new ObjectMapper();
        return _objectMapper;
    }

    /**
     * Example: a 503 with retryCount 0 returns true. The same 503 once retryCount has reached the
     * limit returns false and falls through to the success and error checks in onResponse.
     */
    private boolean shouldRetry(Response response) {
        boolean retry = false;
        int responseCode = response.code();
        if (retryCount < Constants.CORAL_RETRY_COUNT) {
            if (responseCode == 408) {
                retry = true;
            } else if (responseCode >= 500 && responseCode < 600) {
                retry = true;
            }
        }
        return retry;
    }

    private void retryRequest(final Request req) {
        DebugLog.d(TAG, "Retrying request: %s", req.url());
        // Incremented before scheduling, so onRetry receives the 1-based number of this attempt.
        retryCount++;
        _retryScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                final Call call = !(_client instanceof OkHttpClient) ? _client.newCall(req)
                        : OkHttp2Instrumentation.newCall((OkHttpClient) _client, req);

                // Re-enqueues this same callback, so its response comes back through onResponse or
                // onFailure with the updated retryCount.
                call.enqueue(CoralApiCallback.this);
            }
        }, delayGenerator.getNextDelay(), TimeUnit.MILLISECONDS);
        // Runs right after scheduling, before the delayed request is actually sent.
        onRetry(retryCount, req);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        Log.e(TAG, String.format("HttpAPI request failed: %s", e.getMessage()), e);

        // Any IOException is retried while attempts remain. After that, the error carries code 0
        // because no HTTP status exists.
        if (retryCount < Constants.CORAL_RETRY_COUNT) {
            retryRequest(request);
        } else {
            CoralApiError error = new CoralApiError(0, e.getMessage(), "Failure");
            onCoralError(error);
        }
    }

    @Override
    public void onResponse(Response response) throws IOException {
        DebugLog.i(TAG, "HttpAPI response received: %d - %s", response.code(), response.toString());

        // Retry if needed.
        if (shouldRetry(response)) {
            // The body is closed before re-sending so the discarded response does not hold its
            // connection.
            response.body().close();
            retryRequest(response.request());
        } else if (successCodes.contains(response.code())) {
            // Parsing is optional, Void class means we are not interested in response body.
            T obj = null;
            // For Void.class the body is only closed. Otherwise it is read fully as a string. If
            // parsing throws, obj stays null and onResultReceived still receives null.
            if (!_clazz.equals(Void.class)) {
                try {
                    obj = getMapper().readValue(response.body().string(), _clazz);
                } catch (Exception ex) {
                    Log.e(TAG, String.format("Failed to parse API response for request %s", response.request()
                            .toString()), ex);
                }
            } else {
                response.body().close();
            }
            onResultReceived(obj);
        } else {
            // Not a success code and should not retry.
            CoralApiError error = null;
            // A 404 is mapped directly without reading the body. For other codes, fromResponse
            // builds the error from the response. If that yields null, a generic error with the
            // status code is used.
            if (response.code() == 404) {
                response.body().close();
                error = new CoralApiError(404, "Not Found", "Not Found");
            }
            if (null == error) {
                error = CoralApiError.fromResponse(response);
            }
            if (null == error) {
                error = new CoralApiError(response.code(), "Received an unexpected server response.",
                        "Unexpected Error");
            }
            onCoralError(error);
        }
    }

    /**
     * Called when the Coral API call ends in a terminal failure.
     *
     * @param error Detailed information about the failure.
     */
    public abstract void onCoralError(CoralApiError error);

    /**
     * Called when the Coral API call succeeds and there is a result to receive.
     *
     * @param result Result to receive.
     */
    public abstract void onResultReceived(T result);

    /**
     * Hook called after each retry is scheduled. By default it only logs; subclasses can override
     * it.
     */
    public void onRetry(final int retryCount, final Request req) {
        DebugLog.d(TAG, "Retry attempt #%d of %s", retryCount, req);
    }
}
