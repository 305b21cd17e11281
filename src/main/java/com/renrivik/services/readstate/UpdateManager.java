/*
 * Batches read-state operations and sends them to the server one request at a time. Operations
 * collect in a ReadStateOperationBuffer. tryToSendEvent stages and sends them only when in sync,
 * not ignored, non-empty, and no request, batching window or retry timer is pending. A success
 * merges the staged operations into the listener's map and may pass returned read state back. It
 * then opens a batching window whose length comes from an x-backoff header. A RetrofitError
 * failure rolls the buffer back and, depending on its kind, schedules a retry, waits out a rate
 * limit, stops until the next event or ignores sends for the session.
 */
package com.renrivik.services.readstate;

import com.atlassian.android.core.logging.Sawyer;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.renrivik.api.HttpApi;
import com.renrivik.http.model.ReadStateRequest;
import com.renrivik.http.model.readstate.ReadStateItems;
import com.renrivik.http.service.ReadStateService;
import com.renrivik.http.util.BackoffDelayGenerator;
import com.renrivik.http.util.RetrofitErrorUtility;
import com.renrivik.model.unreadtracking.MessageValue;
import com.renrivik.model.unreadtracking.ReadStateOperationBuffer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateManager {

    private final HttpApi api;
    private static final String X_BACKOFF_HEADER_KEY = "x-backoff";
    /**
     * 300_000 ms, the cap handed to the delay generator.
     */
    private static final int MAX_RETRY_TIME_MS = 5 * 60 * 1000;
    private static final int NUM_MS_IN_A_SEC = 1000;
    /**
     * 6000 ms, used both as the default batching window and as the generator's base delay.
     */
    private static final long BACKOFF_DEFAULT_MS = 6 * NUM_MS_IN_A_SEC;
    private static final String TAG = "UpdateManager";
    private static final int INVALID = -1;

    private Listener listener;

    private boolean ignoreForThisSession;
    /**
     * Starts false, so nothing is sent until onReadStateSynchronized.
     */
    private boolean inSyncWithServer;

    private long backoffValueMs = BACKOFF_DEFAULT_MS;
    ReadStateOperationBuffer readStateBuffer;
    RetrofitErrorUtility errorUtility = new RetrofitErrorUtility();
    BackoffDelayGenerator retryDelayGenerator;
    /**
     * When true, the next send uses updateAndGetReadState and its response body is parsed into
     * read state.
     */
    private boolean nextRequestShouldIncludeReadStateData;

    //region RX
    Subscription updateSubscription, batchSubscription, retrySubscription;
    Scheduler ioScheduler = Schedulers.io();
    Scheduler mainThreadScheduler = AndroidSchedulers.mainThread();
    /**
     * Timer callbacks and responses are delivered on the main thread, where ReadStateManager
     * checks its threading.
     */
    Scheduler delayActionScheduler = AndroidSchedulers.mainThread();

    Action1<Response> updateSuccessAction = new Action1<Response>() {
        @Override public void call(Response response) {
            // A null response is treated as a failure, so the staged operations are rolled back.
            if (response != null) {
                onSuccessfulReadStateUpdate(response);
            } else {
                onFailedReadStateUpdate(
                    new IllegalArgumentException("Response from read state update was null")
                );
            }
        }
    };

    Action1<Throwable> updateFailureAction = new Action1<Throwable>() {
        @Override public void call(Throwable throwable) {
            UpdateManager.this.onFailedReadStateUpdate(throwable);
        }
    };

    /**
     * Error handler for the timers: the error is logged to Crashlytics and then handled like a
     * failed update.
     */
    Action1<Throwable> updateFailureLoggingAction = new Action1<Throwable>() {
        @Override public void call(Throwable throwable) {
            Crashlytics.logException(throwable);
            UpdateManager.this.onFailedReadStateUpdate(throwable);
        }
    };

    private Action1<Long> updateRetryAction = new Action1<Long>() {
        @Override public void call(Long aLong) {
            // Cleared before retrying; otherwise isRetryInProgress would block the send.
            retrySubscription = null;
            tryToSendEvent();
        }
    };

    private Action1<Long> batchDelayAction = new Action1<Long>() {
        @Override public void call(Long aLong) {
            batchSubscription = null;
            tryToSendEvent();
        }
    };
    //endregion


    public UpdateManager(HttpApi api) {
        this.api = api;
        init();
    }

    void init() {
        readStateBuffer = new ReadStateOperationBuffer();
        generateRetryDelayGenerator();
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void generateRetryDelayGenerator() {
        // Base delay is the current backoff cast to int, e.g. 6000, with a 300_000 ms cap.
        retryDelayGenerator = new BackoffDelayGenerator((int) backoffValueMs, MAX_RETRY_TIME_MS);
    }

    public void addReadOperation(String bare, String mid, long microsEpoch) {
        readStateBuffer.addMarkAsReadOperation(bare, mid, microsEpoch);
        // If sending is blocked, the operation stays buffered until a timer, a sync or another add
        // retries.
        tryToSendEvent();
    }

    public void addRemoveOperation(String jid) {
        readStateBuffer.addRemoveOperation(jid);
        tryToSendEvent();
    }

    public void onReadStateSynchronized(boolean countsSynchronized) {
        Sawyer.d(TAG, "Read state synchronized! Counts synchronized: %s", countsSynchronized);
        inSyncWithServer = true;
        // Uncounted sync, i.e. countsSynchronized false, sets this to true so the next request
        // fetches read state with it.
        nextRequestShouldIncludeReadStateData = !countsSynchronized;
        tryToSendEvent();
    }

    public void setInSync(boolean synced) {
        inSyncWithServer = synced;
    }

    public void setIgnoreForThisSession(boolean ignoreForThisSession) {
        this.ignoreForThisSession = ignoreForThisSession;
    }

    private void tryToSendEvent() {
        Sawyer.d(TAG, "Contemplating sending...");
        if (shouldSendReadState()) {
            // Staging must come first because getRequest reads the staged operations, which
            // complete or rollback later settles.
            readStateBuffer.stage();
            sendStagedReadState();
        } else {
            Sawyer.d(TAG, "Not sending (either empty, in flight, in the batching window, " +
                "or feature disabled.");
        }
    }

    private void sendStagedReadState() {
        Sawyer.d(TAG, "Sending (includeReadStateData: %s) - %s",
                nextRequestShouldIncludeReadStateData, readStateBuffer.toString());

        ReadStateService readStateService = api.readStateService();
        List<ReadStateRequest.ReadStateOperation> requestItems = readStateBuffer.getRequest();

        Observable<Response> updateReadState = nextRequestShouldIncludeReadStateData
                ? readStateService.updateAndGetReadState(requestItems)
                : readStateService.updateReadState(requestItems);

        // Storing the subscription makes requestInProgress true until a callback clears it.
        updateSubscription = updateReadState.
            subscribeOn(ioScheduler).
            observeOn(mainThreadScheduler).
            subscribe(updateSuccessAction, updateFailureAction);
    }

    private boolean shouldSendReadState() {
        return !isInBatchingWindow()
            && !isRetryInProgress()
            && !requestInProgress()
            && !ignoreForThisSession
            && !readStateBuffer.isEmpty()
            && inSyncWithServer;
    }

    private boolean isInBatchingWindow() {
        return batchSubscription != null;
    }

    private boolean isRetryInProgress() {
        return retrySubscription != null;
    }

    private boolean requestInProgress() {
        return updateSubscription != null;
    }

    private void onSuccessfulReadStateUpdate(Response response) {
        Sawyer.d(TAG, "ReadState successfully updated");
        // Cleared first so sends triggered by the listener below are not held back as in flight.
        commonReadStateSendCleanup();
        // Needs a listener; the staged operations are merged into its current map.
        Map<String, MessageValue> updated = readStateBuffer
                .complete(listener.getReadState());
        listener.setReadState(updated);

        if (nextRequestShouldIncludeReadStateData) {
            // The listener's callback runs before the batching timer starts, so a send it triggers
            // is not held by a batching window.
            updateReadState(response.getBody());
            nextRequestShouldIncludeReadStateData = false;
        }
        kickoffBufferTimer(response.getHeaders());
    }

    private void updateReadState(TypedInput body) {
        TypedByteArray convert = (TypedByteArray) body;
        // Decodes the body with the platform default charset and assumes it is a TypedByteArray.
        String jsonResponse = new String(convert.getBytes());
        Gson gson = new Gson();

        ReadStateItems items = gson.fromJson(jsonResponse, ReadStateItems.class);
        listener.onUpdatedReadState(items, true);
    }

    private void onFailedReadStateUpdate(Throwable e) {
        Sawyer.e(TAG, e, "ReadState request failed");
        commonReadStateSendCleanup();
        handleUpdateReadStateError(e);
    }

    private void commonReadStateSendCleanup() {
        updateSubscription = null;
    }

    private void handleUpdateReadStateError(Throwable e) {
        // Returns staged operations to the buffer so a later send includes them.
        readStateBuffer.rollback();

        // Non-Retrofit throwables skip handleRetryState, so they only roll back: no timer starts
        // and sends are not ignored.
        ErrorType handleType = ErrorType.UNRECOVERABLE_ERROR;
        long retryDelay = INVALID;
        if (e instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) e;

            if (errorUtility.isRateLimited(error)) {
                retryDelay = errorUtility.getRateLimitExpirationInMillis(error);
                // A negative expiry falls back to the generator's delay as an ordinary retry.
                if (retryDelay < 0) {
                    Sawyer.w(TAG, "Rate limited but invalid reset date... jitter fallback");
                    handleType = ErrorType.RETRYABLE;
                } else {
                    handleType = ErrorType.RATE_LIMITED;
                }
            } else if (errorUtility.shouldRetry(error)) {
                handleType = ErrorType.RETRYABLE;
            }

            if (handleType == ErrorType.RETRYABLE) {
                retryDelay = retryDelayGenerator.getNextDelay();
                // Once the next delay reaches the 300_000 ms cap, retrying stops.
                if (retryDelay >= retryDelayGenerator.getMaxInterval()) {
                    handleType = ErrorType.MAX_RETRY_REACHED;
                }
            }
            handleRetryState(handleType, retryDelay);
        }
    }

    private void handleRetryState(ErrorType handleType, long retryDelay) {
        switch (handleType) {
            // Falls through after resetting the generator, so the timer uses the rate-limit delay.
            case RATE_LIMITED:
                Sawyer.w(TAG, "Rate limited: resetting retryDelayGenerator");
                retryDelayGenerator.reset();
                //noinspection fallthrough
            case RETRYABLE:
                Sawyer.d(TAG , "Next update retry in %d millis", retryDelay);
                retrySubscription = Observable.timer(retryDelay, TimeUnit.MILLISECONDS,
                        delayActionScheduler).subscribe(updateRetryAction, updateFailureLoggingAction);
                break;
            case MAX_RETRY_REACHED:
                // No timer is set, so buffered operations wait for the next add or sync.
                Sawyer.w(TAG, "MAX retry time reached. Stopping until another event occurs");
                retryDelayGenerator.reset();
                break;
            default:
                Sawyer.w(TAG, "Failed to update readstate. Ignoring until re-init'ed");
                // Sends stay blocked until setIgnoreForThisSession(false) or reset().
                ignoreForThisSession = true;
                retryDelayGenerator.reset();
        }
    }

    private void kickoffBufferTimer(List<Header> ignore) {
        updateBackoffFromHeader(ignore);
        // Opens the batching window after every success; sends resume when it fires.
        batchSubscription = Observable.timer(backoffValueMs, TimeUnit.MILLISECONDS,
                delayActionScheduler).subscribe(batchDelayAction, updateFailureLoggingAction);
    }

    private void updateBackoffFromHeader(List<Header> headers) {
        long newBackoffMs = getBackoffHeaderValue(headers);
        // The generator is rebuilt only when the value changes, which also restarts its delay
        // sequence.
        if (backoffValueMs != newBackoffMs) {
            backoffValueMs = newBackoffMs;
            Sawyer.d(TAG, "New backoff value: %d", backoffValueMs);
            generateRetryDelayGenerator();
        } else {
            Sawyer.d(TAG, "Same backoff value (%d) no need to update", backoffValueMs);
        }
    }

    private long getBackoffHeaderValue(List<Header> headers) {
        if (headers != null) {
            for (Header h : headers) {
                if (X_BACKOFF_HEADER_KEY.equalsIgnoreCase(h.getName())) {
                    // The header is read as seconds, possibly fractional, e.g. "1.5" gives 1500
                    // ms. The name match is case-insensitive and the first match wins.
                    return (long) (Double.parseDouble(h.getValue()) * NUM_MS_IN_A_SEC);
                }
            }
        }
        Sawyer.w(TAG, "Backoff header not found... using default.");
        return BACKOFF_DEFAULT_MS;
    }

    public void cancelAll() {
        if (retrySubscription != null) {
            retrySubscription.unsubscribe();
            retrySubscription = null;
        }

        if (batchSubscription != null) {
            batchSubscription.unsubscribe();
            batchSubscription = null;
        }

        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
            updateSubscription = null;
        }

        // Rebuilding restarts the retry delay sequence from the current backoff.
        generateRetryDelayGenerator();
    }

    public void removeStaleReadStateItems(ReadStateItems items) {
        readStateBuffer.clearStaleOperations(items);
    }

    public void reset() {
        // Also drops the ignore flag and all buffered operations; inSyncWithServer and
        // backoffValueMs keep their values.
        cancelAll();
        ignoreForThisSession = false;
        readStateBuffer = new ReadStateOperationBuffer();
    }

    public boolean hasQueuedOperations() {
        return readStateBuffer.hasCurrentOperations();
    }

    /**
     * Implemented by ReadStateManager, which owns the map that completed operations are merged
     * into.
     */
    public interface Listener {
        Map<String, MessageValue> getReadState();

        void setReadState(Map<String, MessageValue> newReadState);

        void onUpdatedReadState(ReadStateItems items, boolean includesReadStateItems);
    }

    private enum ErrorType {
        RETRYABLE,
        MAX_RETRY_REACHED,
        RATE_LIMITED,
        UNRECOVERABLE_ERROR
    }

    @Override
    public String toString() {
        return "UpdateManager{" +
                "ignoreForThisSession=" + ignoreForThisSession +
                ", inSyncWithServer=" + inSyncWithServer +
                ", backoffValueMs=" + backoffValueMs +
                ", readStateBuffer=" + readStateBuffer +
                ", retryDelayGenerator=" + retryDelayGenerator +
                ", nextRequestShouldIncludeReadStateData=" + nextRequestShouldIncludeReadStateData +
                '}';
    }

    // visible for testing!
    long getBackoffValueMs() {
        return backoffValueMs;
    }

    BackoffDelayGenerator getRetryDelayGenerator() {
        return retryDelayGenerator;
    }

    boolean shouldIgnoreForThisSession() {
        return ignoreForThisSession;
    }
}
