package com.atlassian.android.core.analytics.model;

import java.util.List;

/**
 * This is serialised and used as the post body send to the BTF ingest server
 */
public class AnalyticsDispatchEventsRequest {

    public final List<AnalyticsEvent> events;

    /**
     * Keeps the given list itself, so later changes to it alter the body.
     */
    public AnalyticsDispatchEventsRequest(List<AnalyticsEvent> events) {
        this.events = events;
    }
}
