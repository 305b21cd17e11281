/*
 * Sends one batch of events and returns the outcome; the manager calls it from a worker thread.
 */
package com.atlassian.analytics;

import com.atlassian.analytics.model.AnalyticsDispatchEventsRequest;
import com.atlassian.analytics.model.AnalyticsDispatchEventsResult;

public interface IAnalyticsDispatcher {
    AnalyticsDispatchEventsResult dispatchEvent(AnalyticsDispatchEventsRequest request);
}
