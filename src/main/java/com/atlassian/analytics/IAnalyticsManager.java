/*
 * Tracking operations: queue events by name or object, dispatch at once with the force variants,
 * change the context for later events, and start or stop periodic dispatch.
 */
package com.atlassian.analytics;

import com.atlassian.analytics.model.AnalyticsContext;
import com.atlassian.analytics.model.AnalyticsEvent;

public interface IAnalyticsManager {
    void trackEvent(String name);
    void forceTrackEvent(String name);
    void trackEvent(AnalyticsEvent event);
    void forceTrackEvent(AnalyticsEvent event);
    void updateAnalyticsContext(AnalyticsContext context);
    void startTracking();
    void stopTracking();
}
