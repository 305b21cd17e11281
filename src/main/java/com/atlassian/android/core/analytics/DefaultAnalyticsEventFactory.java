package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsContext;
import com.atlassian.android.core.analytics.model.AnalyticsEvent;

/**
 * {@link AnalyticsEventFactory} created to allow developers to use their own context.
 * <p>
 * This is for use when a developer wants to use an {@link AnalyticsContext} without a supplied factory.
 * For this reason it simply creates an {@link AnalyticsEvent} object using the given {@link AnalyticsContext} and event name.
 * 
 * @see AnalyticsEventFactory
 */
public class DefaultAnalyticsEventFactory implements AnalyticsEventFactory<AnalyticsContext> {

    @Override
    public AnalyticsEvent getEventInstance(String eventName, AnalyticsContext context) {
        // serverTime is the device clock when the event is created, not when it is dispatched. No
        // data payload is attached.
        return new AnalyticsEvent.Builder(context).name(eventName).serverTime(System.currentTimeMillis()).build();
    }
}
