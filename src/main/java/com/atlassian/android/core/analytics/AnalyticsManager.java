package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.job.HashEmailRunnableFactory;
import com.atlassian.android.core.analytics.model.AnalyticsContext;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsRequest;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsResult;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;
import com.atlassian.android.core.analytics.storage.AnalyticsEventQueue;
import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Analytics Manager class.
 * 
 * @param <T> The type of {@link AnalyticsContext} to use.
 */
public class AnalyticsManager<T extends AnalyticsContext> implements IAnalyticsManager, HashEmailRunnableFactory.HashJobListener {

    private final String LOGTAG = getClass().getName();

    /**
     * A value of 0 means no eyeball event has been sent yet, so the first check passes as soon as
     * the clock is past the configured delay.
     */
    private long lastEyeballEventSent = 0;

    private final IAnalyticsDispatcher analyticsDispatcher;
    private final AnalyticsEventQueue eventQueue;
    /**
     * While this is null, dispatchEvents returns early and queued events stay queued. It is null
     * after stop() or after an executor shutdown is detected.
     */
    private Timer timer;
    private final T context;
    private final AnalyticsEventFactory<T> eventFactory;
    private final AnalyticsConfig config;
    private ExecutorService executorService;
    private HashEmailRunnableFactory hashFactory;
    private HttpClient client;

    /** 
     * Build Analytics Manager. For more configuration options see 
     * {@link AnalyticsManager#AnalyticsManager(AnalyticsEventFactory, AnalyticsContext, IAnalyticsDispatcher, ExecutorService, AnalyticsConfig)}.
     * <p>
     * By default this will use the default analytics configuration.
     * @param eventFactory The {@link AnalyticsEventFactory} to use.
     * @param context This {@link AnalyticsContext}.
     */
    public AnalyticsManager(AnalyticsEventFactory<T> eventFactory, T context) {
        this(eventFactory, context, null, null, new AnalyticsConfig.Builder().build());
    }

    /** 
     * Build Analytics Manager. This is a more advanced constructor that requires more configuration parameters.
     * <p>
     * It is intended to use one instance of this per {@link AnalyticsContext}.
     * 
     * @param eventFactory The {@link AnalyticsEventFactory} to use.
     * @param context The {@link AnalyticsContext} to use.
     * @param dispatcher The {@link IAnalyticsDispatcher} that will be used to send events. Supply null to use the default {@link AnalyticsDispatcher}.
     * @param executorService The {@link ExecutorService} that will asynchronously dispatch events. Using null will create a single threaded executor service.
     * @param config The {@link AnalyticsConfig}.
     */
    public AnalyticsManager(AnalyticsEventFactory<T> eventFactory, T context, IAnalyticsDispatcher dispatcher, ExecutorService executorService, AnalyticsConfig config) {
        // Config is not checked here, but it must be non-null because startDispatchTimer reads it
        // during construction.
        if (eventFactory == null || context == null) {
            throw new IllegalArgumentException("Factory or context cannot be null!");
        }
        this.eventFactory = eventFactory;
        this.context = context;
        eventQueue = new AnalyticsEventQueue();
        this.config = config;
        // One client is shared by the default dispatcher and the email hashing jobs.
        client = new HttpClient();
        analyticsDispatcher = dispatcher == null ? new AnalyticsDispatcher(config, client) : dispatcher;
        this.executorService = executorService == null ? Executors.newSingleThreadExecutor() : executorService;
        // The first timer run comes after the delay interval, then one runs every dispatch
        // interval.
        startDispatchTimer(false);
        hashFactory = new HashEmailRunnableFactory(this);
    }

    public T getContext() {
        return context;
    }

    @Override
    public void trackEvent(String eventName) {
        trackEvent(eventFactory.getEventInstance(eventName, context));
    }

    /**
     * Tracks an eyeball event using the supplied userId.
     * <p>
     * This wraps the usual call to 'trackEyeballEvent(userId, userId)', this method exists to allow you to only pass one parameter to the method.
     * The userId supplied will also be used as the email to hash.
     * 
     * @param userId the id of the user that is logged in.
     */
    public void trackEyeballEvent(String userId) {
        trackEyeballEvent(userId, userId);
    }

    /**
     * Tracks an eyeball event from the given userId using the supplied email to link it to a user.
     * <p>
     * This allows for a lightweight mechanism for tying events back to users.
     * <p>
     * As the hashing performed here is expensive, it is run asynchronously on the executor service.
     * <p>
     * This will not send an Eyeball event if there was one created too recently (the delay interval can be set when creating {@link AnalyticsConfig}).
     * 
     * @param userId the id of the user that is logged in.
     * @param email The email of the person that will be hashed and stored as an eyeball event.
     */
    public void trackEyeballEvent(String userId, String email) {
        // Blank ids or emails are skipped silently. The delay gate is checked again in
        // onHashComplete because hashing runs asynchronously.
        if (shouldSendEyeball() && StringUtils.isNotBlank(email) && StringUtils.isNotBlank(userId)) {
            Runnable hashThread = hashFactory.getHashEmailRunnable(userId, email, config.getHashStore(), client);
            executorService.submit(hashThread);
        }
    }

    private boolean shouldSendEyeball() {
        // The comparison is strict. For example, with last = 1,000,000 and delay = 43,200,000, the
        // next event is allowed only when now > 44,200,000.
        return (lastEyeballEventSent + config.getEyeballEventDelay()) < System.currentTimeMillis();
    }

    private void createEyeballEvent(String hashedUserName) {
        trackEvent(AnalyticsEvent.getEyeballEvent(hashedUserName, context));
    }

    @Override
    public void forceTrackEvent(String eventName) {
        forceTrackEvent(eventFactory.getEventInstance(eventName, context));
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {
        // The event is queued first, so a full batch that triggers a dispatch includes it.
        eventQueue.addEvent(event);
        if (shouldDispatchEvents()) {
            dispatchEvents(false);
        }
    }

    @Override
    public void forceTrackEvent(AnalyticsEvent event) {
        // All queued events are sent in one request, including this one, whatever the batch size.
        eventQueue.addEvent(event);
        dispatchEvents(true);
    }

    /**
     * Needs to be invoked to send off all analytics events - even ones that currently don't meet the criteria for being dispatched.
     * The most obvious use case is when events are expected to be sent in short bursts, at which point this is the best method to use to ensure all outstanding events are sent.
     * The method should also be called when the application should not dispatch any more events - the best example of this is on activity OnPaused methods.
     */
    @Override
    public void flushEvents() {
        dispatchEvents(true);
    }

    private boolean shouldDispatchEvents() {
        return eventQueue.storedEventCount() >= config.getDispatchBatchSize();
    }

    /**
     * With includeAllEvents the whole queue is drained into one request. Otherwise at most one
     * batch is sent and the rest waits for the next trigger.
     */
    private void dispatchEvents(boolean includeAllEvents) {
        if (timer == null) {
            Sawyer.d(LOGTAG, "Timer wasn't set - analytics not configured yet!");
            return;
        }

        List<AnalyticsEvent> eventsToDispatch;
        if (includeAllEvents) {
            // Return all events.
            int numEvents = eventQueue.storedEventCount();
            eventsToDispatch = eventQueue.dequeueNextEvents(numEvents);
        } else {
            // Return the dispatch batch size only.
            eventsToDispatch = eventQueue.dequeueNextEvents(config.getDispatchBatchSize());
        }

        // Empty requests are never submitted.
        if (!eventsToDispatch.isEmpty()) {
            dispatchEvents(eventsToDispatch);
        }
    }

    private void dispatchEvents(List<AnalyticsEvent> events) {
        Sawyer.d(LOGTAG, "dispatchEvents");
        AnalyticsDispatchEventsRequest request = new AnalyticsDispatchEventsRequest(events);

        // Events dequeued in this call are not put back when the executor is shut down or rejects
        // the task.
        if (executorService.isShutdown()) {
            Sawyer.e(LOGTAG, "Failed to dispatch analytics because the Executor was shutdown!");
            // Executor was shutdown, so stop the dispatch timer.
            stopDispatchTimer();
        } else {
            try {
                executorService.submit(new CallDispatcher(request));
                // Each submitted dispatch restarts the timer, so the next periodic run is a full
                // delay interval after the latest dispatch.
                startDispatchTimer(true);
            } catch (RejectedExecutionException e) {
                Sawyer.e(LOGTAG, e, "Failed to dispatch analytics due to being rejected!");
            }
        }
    }

    /**
     * Stops the given {@link AnalyticsManager}.
     * <p>
     * Cancels the timer, shuts down the executor service and clears the hash store.
     * Once you stop this analytics manager you cannot start it again, a new one will need to be created.
     */
    @Override
    public void stop() {
        Sawyer.d(LOGTAG, "stop");
        // The timer is cancelled first so no periodic run starts while the executor shuts down.
        // shutdownNow interrupts a dispatch or hash job already running.
        stopDispatchTimer();
        executorService.shutdownNow();
        config.getHashStore().clear();
    }

    /**
     * This is synchronized because the constructor, caller threads and the timer thread (through
     * dispatchEvents) all start or stop the timer. With newTimer true, any running timer is
     * cancelled and replaced.
     */
    private synchronized void startDispatchTimer(boolean newTimer) {
        if (newTimer) {
            stopDispatchTimer();
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // This runs on the Timer thread and dequeues at most one batch.
                    dispatchEvents(false);
                }
            }, config.getDelayInterval(), config.getDispatchInterval());
        }
    }

    private synchronized void stopDispatchTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onHashComplete(String hashedEmail) {
        if (shouldSendEyeball()) {
            createEyeballEvent(hashedEmail);
            lastEyeballEventSent = System.currentTimeMillis();
        }
    }

    /**
     * The Future returned by submit is not kept, so the dispatch result is never read.
     */
    private class CallDispatcher implements Callable<AnalyticsDispatchEventsResult> {

        AnalyticsDispatchEventsRequest request;

        public CallDispatcher(AnalyticsDispatchEventsRequest request) {
            this.request = request;
        }

        @Override
        public AnalyticsDispatchEventsResult call() throws Exception {
            return analyticsDispatcher.dispatchEvent(request);
        }
    }
}
