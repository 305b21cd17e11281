package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsEvent;

/**
 * Interface for {@link AnalyticsManager}.
 */
public interface IAnalyticsManager {

    /**
     * Needs to be invoked to send off all analytics events - even ones that currently don't meet the criteria for being dispatched.
     * The most obvious use case is when events are expected to be sent in short bursts, at which point this is the best method to use to ensure all outstanding events are sent.
     * The method should also be called when the application should not dispatch any more events - the best example of this is on {@link Activity#onPause()} methods.
     */
    public void flushEvents();

    /**
     * Log an analytics event.
     * <p>
     * This method takes only the name of the event, this is so that the code is a lot less verbose and to reduce code overheads.
     * <p>
     * The event object will be queued and saved for the next batch of events to be posted to the analytics service.
     * <p>
     * For more complex event versions see other method overloads.
     * @param eventName The name of this event, make this the same regardless of application version.
     */
    public void trackEvent(String eventName);

    /**
     * Tracks a simple event like {@link IAnalyticsManager#trackEvent(String)} but immediately dispatches all queued events.
     * @param eventName The name of this event, make this the same regardless of application version.
     */
    public void forceTrackEvent(String eventName);

    /**
     * Log an analytics event with given {@link AnalyticsEvent}.
     * @param event The event to be queued.
     */
    public void trackEvent(AnalyticsEvent event);

    /**
     * Log an analytics event and immediately dispatch all queued events.
     * @param event The event to be queued.
     */
    public void forceTrackEvent(AnalyticsEvent event);

    /**
     * Stop the given {@link IAnalyticsManager}.
     * Cancels the dispatch timer.
     * Shuts down the executor service and clears the hash store.
     * Once you stop this analytics manager you cannot start it again, a new one will need to be created using {@link AnalyticsManager}.
     */
    public void stop();
}
