package com.atlassian.android.core.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsRequest;
import com.atlassian.android.core.analytics.model.AnalyticsDispatchEventsResult;

/**
 * Interface for Analytics Dispatcher.
 * 
 * @see IAnalyticsManager
 */
public interface IAnalyticsDispatcher {

    /**
     * Dispatch the analytics events to the remote server.
     * @param request The event request.
     * @return The response from the server.
     */
    public AnalyticsDispatchEventsResult dispatchEvent(AnalyticsDispatchEventsRequest request);
}
