/*
 * Builds an event from a name and a context; the manager uses it when tracking by name.
 */
package com.atlassian.analytics;

import com.atlassian.analytics.model.AnalyticsContext;
import com.atlassian.analytics.model.AnalyticsEvent;

public interface AnalyticsEventFactory {
    AnalyticsEvent getEventInstance(String name, AnalyticsContext context);
}
