package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsContext;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;

/**
 * Factory class for {@link AnalyticsEvent} objects.
 * <p>
 * This is useful for creating {@link AnalyticsEvent} objects without having to provide the {@link AnalyticsContext} with each individual event (or group of events).
 * The factory will usually supply all fields of the {@link AnalyticsEvent} object, the name param is usually provided by you.
 * Example Implementation:
 * 
 * <pre>
 * <code>
 *      public AnalyticsEventFactory<CommitAnalyticsContext> getEventFactory = new AnalyticsEventFactory<CommitAnalyticsContext>() {
 *              public AnalyticsEvent getEventInstance(String name, CommitAnalyticsContext context) {
 *                  return new AnalyticsEvent.Builder(context)
 *                      .name(name)
 *                      .data(context.getCommit())
 *                      .serverTime(System.currentTimeMillis())
 *                      .build();
 *         }
 *  </code>
 * </pre>
 * 
 * Once instantiated you can then use this {@link AnalyticsEventFactory} as the source of events for an {@link AnalyticsManager}.
 * 
 * @param <S> The type of {@link AnalyticsContext} to use when creating the events.
 */
public interface AnalyticsEventFactory<S extends AnalyticsContext> {

    /**
     * Create an instance of {@link AnalyticsEvent} using the provided event name.
     * @param eventName The name of the event to log.
     * @param context The {@link AnalyticsContext} for which it occurred.
     * @return The {@link AnalyticsEvent} object.
     */
    AnalyticsEvent getEventInstance(String eventName, S context);
}
