/*
 * Queues tracked events and sends them in batches through a dispatcher on a worker thread.
 * trackEvent adds an event and sends a batch once the queue reaches the configured batch size, and
 * forceTrackEvent sends everything that is queued. A java.util.Timer started by startTracking
 * sends a batch every dispatch interval after an initial delay. Each send resets that timer, and
 * stopTracking cancels it. The queue, the context and the timer are all touched under the
 * manager's own lock, including from the timer thread.
 */
package com.atlassian.analytics;

import com.atlassian.analytics.model.AnalyticsContext;
import com.atlassian.analytics.model.AnalyticsDispatchEventsRequest;
import com.atlassian.analytics.model.AnalyticsDispatchEventsResult;
import com.atlassian.analytics.model.AnalyticsEvent;
import com.atlassian.analytics.storage.AnalyticsEventQueue;
import com.atlassian.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnalyticsManager implements IAnalyticsManager {

    private final String LOGTAG = getClass().getName();

    private final AnalyticsEventFactory _eventFactory;
    private final AnalyticsEventQueue _eventQueue;
    private final AnalyticsConfig _config;
    private Logger _log;
    private ExecutorService _executorService;
    private IAnalyticsDispatcher _analyticsDispatcher;
    private AnalyticsContext _context;
    private Timer _timer;

    public AnalyticsManager(AnalyticsEventFactory eventFactory,
                            AnalyticsContext context,
                            IAnalyticsDispatcher analyticsDispatcher,
                            ExecutorService executorService,
                            Logger log,
                            AnalyticsConfig config
    ) {
        _eventFactory = eventFactory;
        _context = context;
        _eventQueue = new AnalyticsEventQueue();
        _log = log;
        _config = config;
        // Missing collaborators fall back to an HTTP dispatcher built from this config and a
        // cached thread pool.
        _analyticsDispatcher = (analyticsDispatcher != null) ? analyticsDispatcher : new AnalyticsDispatcher(_log, _config);
        _executorService = (executorService != null) ? executorService : Executors.newCachedThreadPool();
    }

    public AnalyticsManager(AnalyticsEventFactory eventFactory, AnalyticsContext context, Logger log) {
        this(eventFactory, context, null, null, log, new AnalyticsConfig.Builder().build());
    }

    synchronized public void updateAnalyticsContext(AnalyticsContext context)
    {
       _context = context;
    }

    synchronized public void trackEvent(String eventName) {
        // The event is built from whichever context was last set, so updateAnalyticsContext
        // affects only events tracked after it.
        trackEvent(_eventFactory.getEventInstance(eventName, _context));
    }

    synchronized public void forceTrackEvent(String eventName) {
        forceTrackEvent(_eventFactory.getEventInstance(eventName, _context));
    }

    synchronized public void trackEvent(AnalyticsEvent event) {
        _eventQueue.addEvent(event);
        if (this.shouldDispatchEvents()) {
            dispatchEvents(false);
        }
    }

    synchronized public void forceTrackEvent(AnalyticsEvent event) {
        _eventQueue.addEvent(event);
        dispatchEvents(true);
    }

    /**
     * With the default batch size of 30, the 30th queued event triggers a dispatch of 30 events.
     * Fewer events wait for a timer tick or a forced dispatch.
     */
    private boolean shouldDispatchEvents() {
        return (_eventQueue.storedEventCount() >= _config.getDispatchBatchSize());
    }

    synchronized private void dispatchEvents(boolean forceDispatch) {
        List<AnalyticsEvent> batch;

        if (forceDispatch)
        {
            // A forced dispatch drains everything queued, however many events that is.
            batch = _eventQueue.dequeueNextEvents(_eventQueue.storedEventCount());
        }
        else {
            batch = _eventQueue.dequeueNextEvents(_config.getDispatchBatchSize());
        }
        // A timer tick on an empty queue sends nothing and leaves the timer running.
        if (!batch.isEmpty()) {
            this.dispatchEvents(batch);
        }
    }

    /**
     * Every dispatch cancels and reschedules the timer, so a dispatch also starts the timer even
     * if startTracking was never called.
     */
    synchronized private void dispatchEvents(List<AnalyticsEvent> events) {
        _log.debug(LOGTAG, "dispatchEvents");
        AnalyticsDispatchEventsRequest request = new AnalyticsDispatchEventsRequest(events);
        // Call the dispatcher in a separate thread so it does not block this one
        _executorService.submit(new CallDispatcher(request));

        // Restart the timer so the next periodic dispatch is counted from this request.
        startDispatchTimer(true);
    }

    synchronized public void startTracking() {
        _log.debug(LOGTAG, "startTracking");
        // Passing false keeps an existing timer, so repeated calls do not reset its schedule.
        startDispatchTimer(false);
    }

    synchronized public void stopTracking() {
        _log.debug(LOGTAG, "stopTracking");
        stopDispatchTimer();
    }

    ///// inner classes

    private class CallDispatcher implements Callable<AnalyticsDispatchEventsResult> {
        AnalyticsDispatchEventsRequest request;

        public CallDispatcher(AnalyticsDispatchEventsRequest request) {
            this.request = request;
        }

        /**
         * Runs on an executor thread. The future returned by submit is discarded, so the result is
         * never read, whether it is null or an error result.
         */
        public AnalyticsDispatchEventsResult call() throws Exception {
            return AnalyticsManager.this._analyticsDispatcher.dispatchEvent(request);
        }
    }

    /**
     * A restarted timer waits the full delay interval again before its next tick.
     */
    synchronized private void startDispatchTimer(boolean restart) {
        // If restart is true, then stop the timer.
        if (restart) {
            stopDispatchTimer();
        }

        if (_timer == null) {
            // The null check is safe since we're holding the lock for this operation.
            _timer = new Timer();
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread and takes the manager's lock, so it waits for
                    // any tracking call already in progress.
                    dispatchEvents(false);
                }
            }, _config.getDelayInterval(), _config.getDispatchInterval());
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and the next start
     * creates a new Timer.
     */
    synchronized private void stopDispatchTimer() {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }
}
